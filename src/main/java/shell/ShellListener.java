package shell;

import handler.ShellHandler;

/** Told what happens to a shell session. */
public interface ShellListener {
    /** The handler to be told through, or null to be told on the session's thread. */
    ShellHandler getHandler(ShellSession session);

    void onConnectionFailed(ShellSession session);

    void onDataReceived(ShellSession session, byte[] data, int offset, int length);

    void onSessionClosed(ShellSession session);

    void onSessionConnected(ShellSession session);

    void onSessionFailed(ShellSession session, Exception exception);

    void onShellBusy(ShellSession session);
}
