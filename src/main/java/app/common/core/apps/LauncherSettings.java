/*
 * Keeps the chosen launcher package in the app's private shared preferences under a single key,
 * and starts it. Reading falls back to com.dramerix.lm when nothing is stored. launch does nothing
 * when the package has no launch intent, for example when it is no longer installed.
 */
package app.common.core.apps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** The package chosen to open as the launcher. */
public final class LauncherSettings {
    public static final String PREFS_NAME = "launcher_settings";
    private static final String KEY_PACKAGE = "launcher_package";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getLauncherPackage(Context context) {
        return prefs(context).getString(KEY_PACKAGE, "com.dramerix.lm");
    }

    public static void setLauncherPackage(Context context, String packageName) {
        // apply writes to disk in the background, but the in-memory preferences hold the new value
        // at once, so a get right after it returns that value.
        prefs(context).edit().putString(KEY_PACKAGE, packageName).apply();
    }

    /** Starts the chosen package's launch intent as a new task. */
    public static void launch(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(getLauncherPackage(context));
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
