/*
 * Shown after login. Its one action, the movies button, opens VodAllDataSingleActivity with no
 * category extra, so that screen starts on Favourites (id "-1").
 */
package com.rockettv.rockettvbox.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rockettv.rockettvbox.R;

/** The screen after login; it opens the movies. */
public class NewDashboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.movies_button).setOnClickListener(v ->
                startActivity(new Intent(this, VodAllDataSingleActivity.class)));
    }
}
