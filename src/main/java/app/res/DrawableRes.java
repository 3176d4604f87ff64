package app.res;

import com.rockettv.rockettvbox.R;

// Drawable ids, taken from R.
public abstract class DrawableRes
{
    public static int r = R.drawable.tab_focused;
    public static int q = R.drawable.tab_unfocused;
    public static int X0 = R.drawable.row_unselected;
}
