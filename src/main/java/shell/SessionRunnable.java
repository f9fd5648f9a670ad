package shell;

import com.dramerix.lm.utils.AdbShell;

/** Runs a session on its own thread, or sends an AdbShell's command once it is connected. */
public class SessionRunnable implements Runnable {
    private final ShellSession session;
    private final AdbShell shell;

    public SessionRunnable(ShellSession session, int mode) {
        this.session = session;
        this.shell = null;
    }

    public SessionRunnable(AdbShell shell) {
        this.session = null;
        this.shell = shell;
    }

    @Override
    public void run() {
        if (shell != null) {
            shell.sendCommand(shell.commandName);
        } else {
            session.run();
        }
    }
}
