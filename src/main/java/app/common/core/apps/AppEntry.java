/*
 * Pairs an installed app's ApplicationInfo with its label, loaded once through the package manager
 * when the entry is built, and shows that label through toString.
 */
package app.common.core.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** An installed app, shown by its label. */
public class AppEntry {
    public final ApplicationInfo appInfo;
    public final String label;

    public AppEntry(Context context, ApplicationInfo appInfo) {
        this.appInfo = appInfo;
        this.label = appInfo.loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public String toString() {
        return label;
    }
}
