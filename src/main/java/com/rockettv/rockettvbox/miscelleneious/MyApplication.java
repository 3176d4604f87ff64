/*
 * Application subclass whose one helper writes debug messages to logcat under the tag
 * MyApplication.
 */
package com.rockettv.rockettvbox.miscelleneious;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {
    public static void log(String message) {
        Log.d("MyApplication", message);
    }
}
