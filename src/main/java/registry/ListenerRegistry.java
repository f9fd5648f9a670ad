/*
 * Maps each ShellSession to its listeners, in the order they were added, and delivers events to
 * them. Adding a listener and taking the snapshot in tell are both synchronized on the registry,
 * so listeners can be added while a session thread is reporting.
 */
package registry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Consumer;

import handler.ShellHandler;
import shell.ShellListener;
import shell.ShellSession;

/** The listeners of each session. */
public class ListenerRegistry {
    public final HashMap<ShellSession, LinkedList<ShellListener>> listenersBySession = new HashMap<>();

    public synchronized void addListener(ShellSession session, ShellListener listener) {
        listenersBySession.computeIfAbsent(session, s -> new LinkedList<>()).add(listener);
    }

    /** Tells each listener of the session, through its handler when it has one. */
    public void tell(ShellSession session, Consumer<ShellListener> call) {
        LinkedList<ShellListener> listeners;
        synchronized (this) {
            // The copy lets listeners run, and new ones be added, without holding the lock. A
            // session with no listeners yields an empty list, so nothing is called.
            listeners = new LinkedList<>(listenersBySession.getOrDefault(session, new LinkedList<>()));
        }
        for (ShellListener listener : listeners) {
            ShellHandler handler = listener.getHandler(session);
            if (handler == null) {
                call.accept(listener);
            } else {
                // The call then runs later on the handler's looper thread instead of the reporting
                // thread.
                handler.post(() -> call.accept(listener));
            }
        }
    }
}
