/*
 * Opens readers reached over a socket through
 * ReaderNetworkController.openNetworkReaderSynchronous, which returns whether the opening
 * succeeded. NetworkDoorReader plays the door reader: it is started with the commands to send and
 * records the answers it gets. The three tests cover a reader that answers, a reader whose port
 * was closed before the attempt, and a server that accepts the connection but never sends
 * anything.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seosreader.NetworkDoorReader;

/** Opening a reader that the phone reaches over the network (ReaderNetworkController). */
@RunWith(RobolectricTestRunner.class)
public class NetworkReaderOpeningTest {
    private static final byte[] SELECT_SEOS = HexUtils.toBytes("00A404000AA000000440000101000100");
    private static final byte[] SELECT_OTHER = HexUtils.toBytes("00A4040008F04D4F42494C450100");

    private ReaderNetworkController controller;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        MobileKeysApi.getInstance().initialize(context);
        // Built fresh for each test, after the SDK is initialized, on its event bus.
        controller = new ReaderNetworkController(new NetworkParameters(2000, 2000), EventBus.getInstance(context));
    }

    @Test
    public void theReaderGetsTheAppletsAnswerToEachOfItsCommands() throws Exception {
        // The reader sends its commands in this order, and the answers are checked in the same
        // order.
        NetworkDoorReader reader = NetworkDoorReader.start(SELECT_SEOS, SELECT_OTHER);

        assertTrue(controller.openNetworkReaderSynchronous(Uri.parse(reader.url())));

        List<String> answers = new ArrayList<>();
        for (byte[] answer : reader.answers()) answers.add(HexUtils.toHex(answer));
        // One answer per command: 9000 for the key's SELECT and 6A82 for the other AID.
        assertEquals(List.of("9000", "6A82"), answers);
    }

    @Test
    public void aReaderThatCannotBeReachedFailsTheOpening() throws Exception {
        NetworkDoorReader reader = NetworkDoorReader.start();
        String url = reader.url();
        // Closing the reader first leaves its URL pointing at a port where nothing listens.
        reader.close();

        assertFalse(controller.openNetworkReaderSynchronous(Uri.parse(url)));
    }

    @Test
    public void aReaderThatFallsSilentFailsTheOpening() throws Exception {
        // Port 0 picks a free loopback port; with a backlog of one the client's connect can
        // complete, but accept is never called, so no byte ever comes back.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertFalse(controller.openNetworkReaderSynchronous(Uri.parse(
                    "seosreader://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/door")));
        }
    }
}
