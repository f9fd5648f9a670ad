/*
 * Robolectric tests for OvercanActivity, which edits the Settings.Global keys overscan_values and
 * overscan_enabled. Each test seeds overscan_values with one number repeated for all four sides,
 * opens the screen, then sends D-pad keys or clicks buttons and reads the stored strings back. One
 * level step is 0.00125, the same factor OverscanUtils divides by. The cases cover accepting,
 * cancelling or leaving, reset, the 0 to 100 range, and digits under an Arabic default locale.
 */
package com.dramerix.lm.main;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.view.KeyEvent;

import com.dramerix.lm.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OvercanActivityTest {
    private static String values(String side) {
        // The result is four space-separated copies, written with six decimal places as the screen
        // stores them.
        return side + " " + side + " " + side + " " + side;
    }

    private static String stored(String name) {
        return Settings.Global.getString(RuntimeEnvironment.getApplication().getContentResolver(), name);
    }

    /** Opens the screen at the given overscan_values (null: unset). */
    private static ActivityController<OvercanActivity> open(String side) {
        if (side != null) {
            Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "overscan_values", values(side));
        }
        return Robolectric.buildActivity(OvercanActivity.class).setup();
    }

    private static void press(OvercanActivity screen, int keyCode) {
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void dpadStepsAndAcceptKeeps() {
        // 0.05 / 0.00125 gives level 40.
        ActivityController<OvercanActivity> controller = open("0.050000");
        // Down raises the level and up lowers it: 40 → 41 → 42 → 41, and 41 × 0.00125 = 0.051250.
        press(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        press(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        press(controller.get(), KeyEvent.KEYCODE_DPAD_UP);
        controller.get().findViewById(R.id.btn_accept).performClick();
        // Pausing without accepting restores the start level, as the next test shows, so this
        // checks that an accepted level survives the pause.
        controller.pause();
        assertEquals(values("0.051250"), stored("overscan_values"));
        // Accepting a nonzero level also switches overscan on.
        assertEquals("1", stored("overscan_enabled"));
    }

    @Test
    public void cancelOrLeavingRestoresTheStartLevel() {
        ActivityController<OvercanActivity> controller = open("0.050000");
        press(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        // Cancel restores the start level at once, without waiting for a pause.
        controller.get().findViewById(R.id.btn_cancel).performClick();
        assertEquals(values("0.050000"), stored("overscan_values"));

        // A second screen on the same setting checks that leaving without any button, seen here as
        // a pause, also restores the start level.
        controller = open("0.050000");
        press(controller.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        controller.pause();
        assertEquals(values("0.050000"), stored("overscan_values"));
    }

    @Test
    public void resetWritesZeroAndDisables() {
        ActivityController<OvercanActivity> controller = open("0.050000");
        // Reset stores zero and sets overscan_enabled to 0, and the pause afterwards keeps these
        // values rather than restoring 0.05.
        controller.get().findViewById(R.id.btn_reset).performClick();
        controller.pause();
        assertEquals(values("0.000000"), stored("overscan_values"));
        assertEquals("0", stored("overscan_enabled"));
    }

    @Test
    public void levelStaysWithinZeroToHundred() {
        // An unset overscan_values reads as level 0. Pressing up there still writes a value, but
        // it stays at 0.000000.
        OvercanActivity screen = open(null).get();
        press(screen, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(values("0.000000"), stored("overscan_values"));
        // 0.125 / 0.00125 is level 100, the top of the range, so pressing down leaves it
        // unchanged.
        screen = open("0.125000").get();
        press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(values("0.125000"), stored("overscan_values"));
    }

    @Test
    public void arabicLocaleStillWritesWesternDigits() {
        Locale locale = Locale.getDefault();
        // Number formatting for an Arabic locale may produce Arabic-Indic digits, but the stored
        // string must keep ASCII digits such as 0.051250.
        Locale.setDefault(new Locale("ar"));
        try {
            press(open("0.050000").get(), KeyEvent.KEYCODE_DPAD_DOWN);
        } finally {
            // Restoring the locale in finally keeps a failure here from leaving later tests
            // running under Arabic.
            Locale.setDefault(locale);
        }
        assertEquals(values("0.051250"), stored("overscan_values"));
    }
}
