/*
 * Start screen with four public handlers for its layout's buttons, each starting one screen
 * through an explicit intent. Three handlers open LMUHandlerSettings, CustomLauncherHandler and
 * OvercanActivity. The fourth opens AdbShell and passes it a shell command in the CMP_NAME extra.
 */
package com.dramerix.lm.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dramerix.lm.R;
import com.dramerix.lm.customlauncher.CustomLauncherHandler;
import com.dramerix.lm.launcher.LMUHandlerSettings;
import com.dramerix.lm.utils.AdbShell;

/** The start screen: one button for each of the app's screens. */
public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void OpenHandlerSettings(View view) {
        startActivity(new Intent(this, LMUHandlerSettings.class));
    }

    public void OpenLauncherSettings(View view) {
        startActivity(new Intent(this, CustomLauncherHandler.class));
    }

    public void OpenOverscan(View view) {
        startActivity(new Intent(this, OvercanActivity.class));
    }

    /** Grants the permission the overscan screen needs, through the device's own ADB. */
    public void GrantPermission(View view) {
        // WRITE_SECURE_SETTINGS is the permission needed to write Settings.Global values such as
        // overscan_values. pm grant gives it to com.dramerix.lm without user interaction.
        startActivity(new Intent(this, AdbShell.class)
            .putExtra("CMP_NAME", "pm grant com.dramerix.lm android.permission.WRITE_SECURE_SETTINGS"));
    }
}
