// Stand-in for a door reader that a phone reaches over the network (a device, which the tests
// have none of): it listens on loopback, sends its command APDUs to the phone one by one, each
// as a frame of two length bytes (high byte first) and the APDU, keeps the phone's answers and
// then closes the connection.
package seosreader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NetworkDoorReader implements AutoCloseable {
    private final ServerSocket server;
    private final List<byte[]> commands;
    private final List<byte[]> answers = Collections.synchronizedList(new ArrayList<>());
    private final Thread thread;

    private NetworkDoorReader(List<byte[]> commands) throws IOException {
        this.commands = commands;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serveOnePhone, "network-door-reader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts a reader that will send these commands to the first phone that connects. */
    public static NetworkDoorReader start(byte[]... commands) throws IOException {
        return new NetworkDoorReader(Arrays.asList(commands));
    }

    /** Where the phone reaches this reader. */
    public String url() {
        return "seosreader://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/door";
    }

    /** The phone's answers, in the order of the commands (waits until the exchange is over). */
    public List<byte[]> answers() throws InterruptedException {
        thread.join(10_000);
        return new ArrayList<>(answers);
    }

    private void serveOnePhone() {
        try (Socket phone = server.accept()) {
            DataOutputStream out = new DataOutputStream(phone.getOutputStream());
            DataInputStream in = new DataInputStream(phone.getInputStream());
            for (byte[] command : commands) {
                out.writeShort(command.length);
                out.write(command);
                out.flush();
                byte[] answer = new byte[in.readUnsignedShort()];
                in.readFully(answer);
                answers.add(answer);
            }
        } catch (IOException e) {
            // The phone went away: the answers so far are all there is.
        } finally {
            close();
        }
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }
}
