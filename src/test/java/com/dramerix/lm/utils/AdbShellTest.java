/*
 * Robolectric tests for AdbShell, the screen that runs a single command through ShellService over
 * ADB on localhost port 5555. The service is created directly and its binder is handed to
 * bindService. Each test then opens AdbShell with a command in CMP_NAME and waits in real time for
 * the background threads. One test answers with AdbDaemon and checks that the command ran and that
 * Back ends the session and stops the service. The other two leave the port closed or silent and
 * expect the matching failure dialog.
 */
package com.dramerix.lm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dramerix.lm.service.ShellService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import adbd.AdbDaemon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdbShellTest {
    private ShellService service;

    /** Robolectric, as the host, hands ShellService's binder to bindService. */
    @Before
    public void hostTheService() {
        service = Robolectric.setupService(ShellService.class);
        // This binds the screen to this same service instance, whose sessions map the tests
        // inspect.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(RuntimeEnvironment.getApplication(), ShellService.class), service.onBind(null));
    }

    private static AdbShell open(String command) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdbShell.class).putExtra("CMP_NAME", command);
        return Robolectric.buildActivity(AdbShell.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 seconds in all, idling the main looper in each round
        // so posted callbacks and dialogs get to run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The test fails if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private static void assertFailureDialog(String title) throws InterruptedException {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && title.equals(shadowOf(dialog).getTitle().toString());
        });
        // Both failure dialogs offer a positive button leading to the ADB settings.
        assertEquals("Open ADB Settings", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void runsTheCommandOverAdbAndBackCloses() throws Exception {
        // createTempFile gives a unique path. Deleting the file first means any length above zero
        // can only come from the shell's redirect.
        File out = File.createTempFile("shell", ".txt");
        out.delete();
        // The daemon holds loopback port 5555, where ShellSession connects, and is closed when the
        // test ends.
        try (AdbDaemon daemon = new AdbDaemon(5555)) {
            AdbShell shell = open("echo granted > " + out);
            waitFor(() -> out.length() > 0);
            // The screen's session must be the one the service keeps under the key localhost:5555.
            assertSame(shell.shellSession, service.sessions.get("localhost:5555"));
            shell.onBackPressed();
            assertTrue(shell.isFinishing());
            // After Back, the test waits for the service's sessions to empty and then expects the
            // service to have stopped itself.
            waitFor(service.sessions::isEmpty);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void nothingListeningGivesConnectionFailed() throws Exception {
        // Nothing listens on 5555, so the connection is refused.
        open("true");
        assertFailureDialog("Connection Failed");
    }

    @Test
    public void unansweredHandshakeGivesShellIsBusy() throws Exception {
        // The socket queues connections in its backlog but never accepts or replies, so the ADB
        // handshake times out.
        try (ServerSocket silent = new ServerSocket(5555, 50, InetAddress.getLoopbackAddress())) {
            open("true");
            assertFailureDialog("Shell is Busy");
        }
    }
}
