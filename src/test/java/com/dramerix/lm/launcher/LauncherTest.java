/*
 * Robolectric tests for the two app-choosing screens, LMUHandlerSettings and
 * CustomLauncherHandler, and for LaunchActivity. Before each test, three apps with launcher
 * activities are installed in the shadow package manager, and one of them is flagged as a system
 * app. Helpers open a screen and wait for its background app loading, pick an app in the sp_apps
 * spinner, and check that leaving started MainActivity. The tests cover preselecting and saving,
 * cancel, the fallback for a missing app, filtering and ordering, launching, and the handler
 * toggle.
 */
package com.dramerix.lm.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import app.common.core.apps.AppListAdapter;
import app.common.core.apps.LauncherSettings;

import com.dramerix.lm.R;
import com.dramerix.lm.customlauncher.CustomLauncherHandler;
import com.dramerix.lm.customlauncher.LaunchActivity;
import com.dramerix.lm.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * A plain activity used only as a context for LauncherSettings. It reads and writes the same
     * application preferences as the screens.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void installApps() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each row holds a package, a label and flags. Flag 1 is ApplicationInfo.FLAG_SYSTEM, so
        // the third app is a system app. Its label sorts first, so any list that kept it would
        // show it ahead of Alpha.
        String[][] apps = {{"com.example.beta", "Beta", "0"}, {"com.example.alpha", "Alpha", "0"},
            {"com.example.system", "Aaa System", "1"}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            // loadLabel returns nonLocalizedLabel when it is set, so AppEntry shows exactly these
            // labels.
            info.applicationInfo.nonLocalizedLabel = app[1];
            info.applicationInfo.flags = Integer.parseInt(app[2]);
            packages.installPackage(info);
            // A MAIN activity with the LAUNCHER category gives each package a launch intent and
            // puts it in launcher queries.
            ComponentName main = new ComponentName(app[0], app[0] + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /** Opens a screen and waits for its app list. */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        // setup runs the lifecycle through resume. The screen's public loadAppsTask field is then
        // read by reflection, and get blocks until its background work is done.
        T activity = Robolectric.buildActivity(screen).setup().get();
        ((AsyncTask<?, ?, ?>) screen.getField("loadAppsTask").get(activity)).get();
        // Idling the main looper runs onPostExecute and any other posted UI work, so the spinner
        // holds its list before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void choose(Activity screen, String packageName) {
        Spinner spinner = screen.findViewById(R.id.sp_apps);
        spinner.setSelection(((AppListAdapter) spinner.getAdapter()).indexOfPackage(packageName));
        // Idling lets the spinner deliver its item-selected callback before the test presses any
        // button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertBackToMain(Activity screen) {
        // Leaving either screen is expected to start MainActivity, which is checked through the
        // intent the shadow recorded.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the screen with alpha stored: alpha is preselected, and beta chosen and saved is stored. */
    private <T extends Activity> T assertSavesTheChosenApp(Class<T> type) throws Exception {
        LauncherSettings.setLauncherPackage(context, "com.example.alpha");
        T screen = open(type);
        // The stored package decides the spinner's first selection.
        assertEquals("Alpha", ((Spinner) screen.findViewById(R.id.sp_apps)).getSelectedItem().toString());
        choose(screen, "com.example.beta");
        // Save must both store the choice and leave for MainActivity.
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("com.example.beta", LauncherSettings.getLauncherPackage(context));
        assertBackToMain(screen);
        // The screen is returned so that each test can check its own layout afterwards.
        return screen;
    }

    @Test
    public void handlerSettingsSavesTheChosenApp() throws Exception {
        LMUHandlerSettings screen = assertSavesTheChosenApp(LMUHandlerSettings.class);
        // Once the list has loaded, LMUHandlerSettings hides its placeholder text.
        assertEquals(View.GONE, screen.findViewById(R.id.settings_placeholder_text).getVisibility());
    }

    @Test
    public void customLauncherSavesTheChosenApp() throws Exception {
        // CustomLauncherHandler's settings layout is visible after loading and saving.
        assertEquals(View.VISIBLE, assertSavesTheChosenApp(CustomLauncherHandler.class).settingsLayout.getVisibility());
    }

    @Test
    public void launchStartsTheStoredApp() {
        LauncherSettings.setLauncherPackage(context, "com.example.beta");
        // With no extra, LaunchActivity starts the stored package and finishes itself.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("com.example.beta", shadowOf(launch).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(launch.isFinishing());

        // A navigate_node extra of l_settings makes it open the system settings screen instead.
        Intent settings = new Intent(context, LaunchActivity.class).putExtra("navigate_node", "l_settings");
        launch = Robolectric.buildActivity(LaunchActivity.class, settings).setup().get();
        assertEquals("android.settings.SETTINGS", shadowOf(launch).getNextStartedActivity().getAction());
    }

    @Test
    public void bothListsLeaveSystemAppsOutInLabelOrder() throws Exception {
        // Both screens are expected to build the same list, so a single loop checks each one.
        for (Class<? extends Activity> type : new Class[] {LMUHandlerSettings.class, CustomLauncherHandler.class}) {
            AppListAdapter adapter = (AppListAdapter) ((Spinner) open(type).findViewById(R.id.sp_apps)).getAdapter();
            // An index of -1 means the system app was left out of the list.
            assertEquals(-1, adapter.indexOfPackage("com.example.system"));
            // Alpha was installed after Beta but must come first, so the order follows the labels,
            // not the install order.
            assertTrue(adapter.indexOfPackage("com.example.alpha") < adapter.indexOfPackage("com.example.beta"));
        }
    }

    @Test
    public void bothScreensFallBackWhenTheStoredAppIsGone() throws Exception {
        for (Class<? extends Activity> type : new Class[] {LMUHandlerSettings.class, CustomLauncherHandler.class}) {
            // The value is stored again for each screen, because opening the first screen
            // overwrites it.
            LauncherSettings.setLauncherPackage(context, "com.example.removed");
            open(type);
            // Opening a screen whose stored app is not installed resets the stored value to the
            // default package.
            assertEquals("com.dramerix.lm", LauncherSettings.getLauncherPackage(context));
        }
    }

    @Test
    public void bothCancelButtonsKeepTheStoredApp() throws Exception {
        // Stored only once before the loop, because a working cancel leaves it as alpha for the
        // second screen too.
        LauncherSettings.setLauncherPackage(context, "com.example.alpha");
        for (Class<? extends Activity> type : new Class[] {LMUHandlerSettings.class, CustomLauncherHandler.class}) {
            Activity screen = open(type);
            choose(screen, "com.example.beta");
            screen.findViewById(R.id.cancelButton).performClick();
            assertEquals("com.example.alpha", LauncherSettings.getLauncherPackage(context));
            assertBackToMain(screen);
        }
    }

    @Test
    public void statusButtonSwitchesTheHandlerBothWays() throws Exception {
        LMUHandlerSettings screen = open(LMUHandlerSettings.class);
        // The handler is not enabled at the start, so the button first offers to enable it.
        assertEquals("Enable LM Handler", screen.statusButton.getText().toString());
        screen.statusButton.performClick();
        assertTrue(screen.isHandlerEnabled());
        assertEquals("Disable LM Handler", screen.statusButton.getText().toString());
        // A second click must switch it back, which shows the state is read again on every click.
        screen.statusButton.performClick();
        assertFalse(screen.isHandlerEnabled());
        assertEquals("Enable LM Handler", screen.statusButton.getText().toString());
    }
}
