/*
 * Response with result and message strings, filled by Gson by field name.
 */
package com.rockettv.rockettvbox.model.callback;

public class RegisterDeviceCallback {
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
