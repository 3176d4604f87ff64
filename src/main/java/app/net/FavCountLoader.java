package app.net;

import android.content.Context;

import interfaces.StalkerInterface;

/** Loads Stalker favourites for the screen that hands in its StalkerInterface. */
public class FavCountLoader {
    public final StalkerInterface view;
    public final Context context;

    public FavCountLoader(StalkerInterface view, Context context) {
        this.view = view;
        this.context = context;
    }
}
