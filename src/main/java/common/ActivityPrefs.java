package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the panel's server list, comma separated, with the server to use first.
 */
public class ActivityPrefs {
    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("dnsList", Context.MODE_PRIVATE);
    }

    public static void saveDnsList(Activity activity, String dnsList) {
        prefs(activity).edit().putString("dnsList", dnsList).commit();
    }

    public static String getSelectedServer(Activity activity) {
        return prefs(activity).getString("dnsList", "").split(",")[0].trim();
    }
}
