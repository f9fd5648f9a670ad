/*
 * Routes each launch: an intent whose navigate_node extra is "l_settings" opens the system
 * settings screen, falling back to LauncherSettings.launch if that start throws, and any other
 * intent goes straight to LauncherSettings.launch.
 */
package com.dramerix.lm.customlauncher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.common.core.apps.LauncherSettings;

import com.dramerix.lm.R;

public class LaunchActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        if (getIntent().hasExtra("navigate_node") && getIntent().getStringExtra("navigate_node").equals("l_settings")) {
            try {
                startActivity(new Intent("android.settings.SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception e) {
                LauncherSettings.launch(this);
            }
            finishAffinity();
            finish();
        } else {
            LauncherSettings.launch(this);
        }

        // Finishing runs on both branches, so this activity never stays on screen.
        finishAffinity();
        finish();
    }
}
