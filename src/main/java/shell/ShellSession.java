/*
 * Runs one ADB shell connection on the calling thread and reports each stage through the
 * ListenerRegistry. run connects a socket to localhost port 5555 and authenticates with a freshly
 * generated key pair. It then opens a shell stream and blocks reading its output, while a second
 * thread writes whatever byte arrays are taken from commandQueue. Other threads send input by
 * queueing it, and end the session with close.
 */
package shell;

import android.util.Base64;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import registry.ListenerRegistry;

/** One shell over the device's own ADB (localhost:5555). */
public class ShellSession {
    /** Written to the shell in order. */
    public final LinkedBlockingQueue<byte[]> commandQueue = new LinkedBlockingQueue<>();
    public boolean showsNotification;
    private final ListenerRegistry registry;
    /**
     * The socket is created with the session, so close can reach it from another thread while run
     * is still connecting.
     */
    private final Socket socket = new Socket();

    public ShellSession(ListenerRegistry registry) {
        this.registry = registry;
    }

    /** Connects, opens "shell:" and pumps its output to the listeners until it closes. */
    public void run() {
        // try-with-resources closes the socket on every path out of run, the early returns
        // included.
        try (Socket socket = this.socket) {
            try {
                socket.connect(new InetSocketAddress("localhost", 5555));
            } catch (ConnectException refused) {
                // Only a refused connection, such as nothing listening on the port, counts as a
                // connection failure. Other errors, such as connecting after close has already
                // run, reach onSessionFailed.
                registry.tell(this, listener -> listener.onConnectionFailed(this));
                return;
            }
            // A new key pair is made on every run, so no key is kept between sessions.
            AdbCrypto crypto = AdbCrypto.generateAdbKeyPair(data -> Base64.encodeToString(data, Base64.NO_WRAP));
            AdbConnection connection = AdbConnection.create(socket, crypto);
            // A device that has not authorised this key does not finish the handshake.
            if (!connection.connect(5, TimeUnit.SECONDS, false)) {
                // A handshake that does not complete within five seconds ends in onShellBusy
                // rather than onSessionFailed.
                registry.tell(this, listener -> listener.onShellBusy(this));
                return;
            }
            AdbStream stream = connection.open("shell:");
            registry.tell(this, listener -> listener.onSessionConnected(this));
            // The writer blocks on take, so commands queued before or during the session are
            // written in queue order once the stream is open.
            Thread writer = new Thread(() -> {
                try {
                    while (true) {
                        stream.write(commandQueue.take());
                    }
                } catch (Exception closed) {
                    // the shell or the session ended
                }
            });
            writer.start();
            try {
                while (true) {
                    byte[] data = stream.read();
                    registry.tell(this, listener -> listener.onDataReceived(this, data, 0, data.length));
                }
            } catch (IOException closed) {
                // The interrupt wakes the writer from take, so its thread ends once output has
                // stopped.
                writer.interrupt();
            }
            // This is reached only after the read loop ends with an IOException, and it is
            // reported before the socket is closed.
            registry.tell(this, listener -> listener.onSessionClosed(this));
        } catch (Exception exception) {
            // Any other exception, for example from the handshake or from opening the stream, is
            // reported together with its cause.
            registry.tell(this, listener -> listener.onSessionFailed(this, exception));
        }
    }

    /**
     * Closing a socket that is not yet connected makes the pending connect fail with a plain
     * SocketException, which run reports as onSessionFailed.
     */
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
