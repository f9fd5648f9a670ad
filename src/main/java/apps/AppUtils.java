package apps;

import handler.ShellHandler;
import shell.ShellSession;

public final class AppUtils {
    private static ShellHandler shellHandler;

    /** The one handler that shell callbacks are posted through. */
    public static synchronized ShellHandler getShellHandler() {
        if (shellHandler == null) {
            shellHandler = new ShellHandler();
        }
        return shellHandler;
    }

    /** Closes a session that is still connecting. */
    public static void releaseSession(ShellSession session) {
        if (session != null) {
            session.close();
        }
    }
}
