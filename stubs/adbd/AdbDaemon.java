// Stand-in for the device's ADB daemon, which these machines lack: it listens on loopback,
// answers CNXN without authentication, opens each "shell:" stream on /bin/sh and passes
// WRTE/OKAY/CLSE both ways. Messages are framed with adblib's AdbProtocol.
package adbd;

import com.tananaev.adblib.AdbProtocol;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AdbDaemon implements Closeable {
    private final ServerSocket server;

    public AdbDaemon(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
                // the daemon was closed
            }
        }).start();
    }

    private void serve(Socket socket) {
        Process shell = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[24];
            while (true) {
                in.readFully(header);
                ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int command = fields.getInt();
                int arg0 = fields.getInt();
                byte[] payload = new byte[fields.getInt(12)];
                in.readFully(payload);
                if (command == AdbProtocol.CMD_CNXN) {
                    // The reply banner is fixed and carries none of the device properties the real
                    // daemon adds after device::.
                    send(out, command, AdbProtocol.CONNECT_VERSION, AdbProtocol.CONNECT_MAXDATA,
                        "device::\0".getBytes(StandardCharsets.UTF_8));
                } else if (command == AdbProtocol.CMD_OPEN && shell == null
                    && new String(payload, StandardCharsets.UTF_8).startsWith("shell:")) {
                    shell = new ProcessBuilder("/bin/sh").redirectErrorStream(true).start();
                    // The local stream id is always 1, whereas the real daemon gives each stream
                    // its own id.
                    send(out, AdbProtocol.CMD_OKAY, 1, arg0, null);
                    pump(shell.getInputStream(), out, arg0);
                } else if (command == AdbProtocol.CMD_OPEN) {
                    // Unlike the real daemon, only one shell stream is opened per connection, and
                    // any later OPEN is answered with CLSE.
                    send(out, AdbProtocol.CMD_CLSE, 0, arg0, null);
                } else if (command == AdbProtocol.CMD_WRTE && shell != null) {
                    shell.getOutputStream().write(payload);
                    shell.getOutputStream().flush();
                    send(out, AdbProtocol.CMD_OKAY, 1, arg0, null);
                } else if (command == AdbProtocol.CMD_CLSE && shell != null) {
                    shell.destroy();
                }
            }
        } catch (IOException closed) {
            // the client went away
        } finally {
            if (shell != null) {
                shell.destroy();
            }
        }
    }

    /** Sends the shell's output as WRTE messages, then CLSE when the shell ends. */
    private void pump(InputStream output, OutputStream out, int remoteId) {
        new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = output.read(buffer)) > 0; ) {
                    send(out, AdbProtocol.CMD_WRTE, 1, remoteId, Arrays.copyOf(buffer, n));
                }
                send(out, AdbProtocol.CMD_CLSE, 1, remoteId, null);
            } catch (IOException closed) {
                // the connection is gone
            }
        }).start();
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(AdbProtocol.generateMessage(command, arg0, arg1, payload));
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
