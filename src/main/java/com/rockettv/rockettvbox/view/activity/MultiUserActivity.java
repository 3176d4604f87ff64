/*
 * Account entry screen. A tap on the login button reads four trimmed fields and saves the server
 * URL to preferences. It then hands everything to a new LoginManager created with app type "api"
 * and starts it.
 */
package com.rockettv.rockettvbox.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.rockettv.rockettvbox.R;

import account.AppConfig;
import account.LoginManager;

/**
 * The account screen: a profile name, the login and the server URL to log in with.
 */
public class MultiUserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_user);
        findViewById(R.id.login_button).setOnClickListener(v -> {
            String serverUrl = text(R.id.server_url);
            // commit() writes synchronously, so the URL is saved before LoginManager starts and
            // login code reading this key sees the new value.
            getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE).edit().putString(AppConfig.serverUrlKey, serverUrl).commit();
            LoginManager loginManager = new LoginManager(this, this, "api");
            loginManager.setLoginInfo(text(R.id.profile_name), text(R.id.username), text(R.id.password), serverUrl, false, false);
            loginManager.start();
        });
    }

    private String text(int id) {
        // Trimming keeps stray spaces out of the login values. An empty field yields "".
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
