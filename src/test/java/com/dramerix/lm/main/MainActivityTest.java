/*
 * Clicks each of MainActivity's four buttons in turn and checks the class targeted by the started
 * intent; buttons and screens are paired by their position in the two arrays. The last intent, the
 * one for AdbShell, must also carry the pm grant command in its CMP_NAME extra.
 */
package com.dramerix.lm.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dramerix.lm.R;
import com.dramerix.lm.customlauncher.CustomLauncherHandler;
import com.dramerix.lm.launcher.LMUHandlerSettings;
import com.dramerix.lm.utils.AdbShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_handler, R.id.btn_launcher, R.id.btn_overscan, R.id.btn_grant};
        Class<?>[] screens = {LMUHandlerSettings.class, CustomLauncherHandler.class, OvercanActivity.class, AdbShell.class};
        Intent started = null;
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click's intent is taken straight away, so it cannot be mistaken for the intent
            // of another button.
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // started still holds the last intent, the one from btn_grant.
        assertEquals("pm grant com.dramerix.lm android.permission.WRITE_SECURE_SETTINGS", started.getStringExtra("CMP_NAME"));
    }
}
