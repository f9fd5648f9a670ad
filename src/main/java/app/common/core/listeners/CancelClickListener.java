/*
 * Click handler that leaves the launcher screen through its Back handling and writes nothing to
 * LauncherSettings, so the stored package stays as it was.
 */
package app.common.core.listeners;

import android.view.View;

import com.dramerix.lm.customlauncher.CustomLauncherHandler;

/** Leaves without storing the selection. */
public class CancelClickListener implements View.OnClickListener {
    private final CustomLauncherHandler activity;

    public CancelClickListener(CustomLauncherHandler activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
