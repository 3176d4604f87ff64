package app.res;

import com.rockettv.rockettvbox.R;

// Layout ids, taken from R.
public abstract class LayoutRes
{
    public static int S1 = R.layout.stream_options_tv;
    public static int R1 = R.layout.stream_options;
    public static int g4 = R.layout.vod_category_row;
    public static int credentials_popup = R.layout.credentials_popup;
}
