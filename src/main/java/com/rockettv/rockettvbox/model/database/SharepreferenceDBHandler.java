/*
 * Static accessors over the "sharedPrefDB" preferences file. Each call fetches the preferences
 * from the given context, so this class holds no state of its own. Setters use apply(), which
 * updates memory at once and writes to disk in the background, so a getter called right after sees
 * the new value. Defaults when a key is unset are "api" for the app type, -1 for the user id and
 * "" for the login URL.
 */
package com.rockettv.rockettvbox.model.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small app state kept in preferences: app type, logged-in user, login URL, update and VPN flags.
 */
public class SharepreferenceDBHandler {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sharedPrefDB", Context.MODE_PRIVATE);
    }

    public static String getCurrentAPPType(Context context) {
        return prefs(context).getString("currentAPPType", "api");
    }

    public static void setCurrentAPPType(String appType, Context context) {
        prefs(context).edit().putString("currentAPPType", appType).apply();
    }

    /**
     * -1 stands for no logged-in user. RecentWatchDBHandler passes this value straight into its
     * user_id filters.
     */
    public static int getUserID(Context context) {
        return prefs(context).getInt("userID", -1);
    }

    public static void setUserID(int userId, Context context) {
        prefs(context).edit().putInt("userID", userId).apply();
    }

    public static String getLoginUrl(Context context) {
        return prefs(context).getString("loginUrl", "");
    }

    public static void setLoginUrl(Context context, String loginUrl) {
        prefs(context).edit().putString("loginUrl", loginUrl).apply();
    }

    /**
     * All three values go into one editor and one apply, so they are saved together.
     */
    public static void setUpdateVersionCode(Context context, String versionCode, String url, String versionName) {
        prefs(context).edit().putString("updateVersionCode", versionCode).putString("updateUrl", url)
                .putString("updateVersionName", versionName).apply();
    }

    public static void setVPNLastUpdate(boolean updated, Context context) {
        prefs(context).edit().putBoolean("vpnLastUpdate", updated).apply();
    }
}
