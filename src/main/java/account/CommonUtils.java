/*
 * Two helpers: showMessage shows a short toast and needs a thread with a Looper, such as the main
 * thread; getCurrentTime formats the device clock as yyyy-MM-dd HH:mm:ss using US-locale digits.
 */
package account;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
