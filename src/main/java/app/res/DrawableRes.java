/*
 * Copies three drawable ids from the generated R class into static fields that other code reads.
 */
package app.res;

import com.rockettv.rockettvbox.R;

// Drawable ids, taken from R.
public abstract class DrawableRes
{
    public static int tab_focused = R.drawable.tab_focused;
    public static int tab_unfocused = R.drawable.tab_unfocused;
    public static int row_unselected = R.drawable.row_unselected;
}
