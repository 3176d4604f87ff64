package app.res;

import com.rockettv.rockettvbox.R;

// Colour ids, taken from R.
public abstract class ColorRes
{
    public static int row_selected = R.color.row_selected;
}
