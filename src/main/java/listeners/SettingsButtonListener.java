/*
 * One listener class serves several LMUHandlerSettings buttons; the int code given at construction
 * picks the action, and any code other than 0 or 1 acts as the status toggle. The toggle flips the
 * package manager's enabled state for LaunchActivity and relabels statusButton to match.
 */
package listeners;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;

import app.common.core.apps.LauncherSettings;

import com.dramerix.lm.customlauncher.LaunchActivity;
import com.dramerix.lm.launcher.LMUHandlerSettings;

/** LMUHandlerSettings' buttons: 0 save, 1 cancel, 2 switch the handler component on or off. */
public class SettingsButtonListener implements View.OnClickListener {
    private final LMUHandlerSettings settings;
    private final int button;

    public SettingsButtonListener(LMUHandlerSettings settings, int button) {
        this.settings = settings;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if (button == 0) {
            LauncherSettings.setLauncherPackage(settings, settings.selectedPackage);
            settings.onBackPressed();
        } else if (button == 1) {
            settings.onBackPressed();
        } else {
            // isHandlerEnabled is read before the change, to pick the opposite state.
            // DONT_KILL_APP keeps this app's process running while its own component changes.
            settings.getPackageManager().setComponentEnabledSetting(new ComponentName(settings, LaunchActivity.class),
                settings.isHandlerEnabled() ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            // The state is read again after the change, so the label names the action the next
            // click will take.
            settings.statusButton.setText(settings.isHandlerEnabled() ? "Disable LM Handler" : "Enable LM Handler");
        }
    }
}
