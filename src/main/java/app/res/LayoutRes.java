/*
 * Copies four layout ids from the generated R class into static fields, so code can name layouts
 * through this class; the fields are not final.
 */
package app.res;

import com.rockettv.rockettvbox.R;

// Layout ids, taken from R.
public abstract class LayoutRes
{
    public static int stream_options_tv = R.layout.stream_options_tv;
    public static int stream_options = R.layout.stream_options;
    public static int vod_category_row = R.layout.vod_category_row;
    public static int credentials_popup = R.layout.credentials_popup;
}
