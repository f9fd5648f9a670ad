/*
 * Click handler that writes the screen's selectedPackage to LauncherSettings and then leaves
 * through the screen's Back handling.
 */
package app.common.core.listeners;

import android.view.View;

import app.common.core.apps.LauncherSettings;

import com.dramerix.lm.customlauncher.CustomLauncherHandler;

/** Stores the selected package, then leaves as Back does. */
public class SaveClickListener implements View.OnClickListener {
    private final CustomLauncherHandler activity;

    public SaveClickListener(CustomLauncherHandler activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The value is stored before onBackPressed, so it is written before the screen is left.
        LauncherSettings.setLauncherPackage(activity, activity.selectedPackage);
        activity.onBackPressed();
    }
}
