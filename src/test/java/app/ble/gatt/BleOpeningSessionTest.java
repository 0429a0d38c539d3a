/*
 * Feeds a reader's command straight into the GATT session that RetryPolicy.createConnectionConfig
 * builds and checks what comes back, then checks that EngineTransport answers again after it has
 * been closed. The session gets the device's keys through the channel made by
 * SeosTransferKt.createChannel. It reports back through the inner Controller, which stores each
 * outgoing fragment in sent and each received message in ends. The first test's steps must run in
 * this order: open the reader, set the MTU, queue the command, drain the pending reply, then write
 * the byte that ends the transaction.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.internal.StandInMobileKeys;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a reader over BLE, as far as it runs here: the GATT session that BleOpeningController
 * connects with (RetryPolicy.createConnectionConfig) answers a reader's commands with the device's
 * key and ends on the reader's end of transaction. The controller itself can't be set up: its scan
 * session holds a ConnectionResult, whose class reads its descriptor UUID from a hidden string.
 */
@RunWith(RobolectricTestRunner.class)
public class BleOpeningSessionTest {
    /**
     * The reader's command in both tests; each test expects the two-byte answer 9000 to it.
     */
    private static final byte[] SELECT_SEOS = HexUtils.toBytes("00A404000AA000000440000101000100");

    /**
     * Filled by Controller.onFragment, one entry for each fragment the session hands out for
     * writing.
     */
    private final List<byte[]> sent = new ArrayList<>();
    /**
     * Filled by Controller.onDataReceived; after the closing byte it holds the message that
     * EotResponse parses.
     */
    private final List<byte[]> ends = new ArrayList<>();

    @Test
    public void theReadersSelectIsAnsweredInFragmentsAndItsResultCodeEndsTheOpening() {
        Context context = RuntimeEnvironment.getApplication();
        MobileKeysApi api = MobileKeysApi.getInstance();
        api.initialize(context);
        StandInMobileKeys keys = (StandInMobileKeys) api.getMobileKeys();
        keys.installKey(new MobileKey() {});
        MobileKeysReaderSession transport = SeosTransferKt.createChannel(keys,
                new ReaderConnection("00:11:22:33:44:55", EventBus.getInstance(context)), CommandSource.DEFAULT);
        GattSession session = new RetryPolicy(false).createConnectionConfig(
                api.getReaderConnectionController().getScanConfiguration().getReaderConnectionParams(),
                new Controller(), new ReaderSettings(ReaderWorker.forName("test")), transport);

        assertTrue(session.open(new Reader("00:11:22:33:44:55", null, null)));
        // With an MTU of 4 the two-byte answer leaves the session in two fragments, which the size
        // of sent confirms.
        session.updateMtu(4);
        session.queueWrite(SELECT_SEOS);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        while (session.hasPending()) answer.writeBytes(session.nextPending());
        assertEquals("9000", HexUtils.toHex(answer.toByteArray()));
        assertEquals("one byte a fragment at an MTU of 4", 2, sent.size());

        // The reader's one-byte write 0x01 after the answer closes the transaction: the session
        // passes it to onDataReceived, and EotResponse reads status SUCCESS and result code 1 from
        // it.
        session.queueWrite(new byte[] {0x01});
        assertEquals(1, ends.size());
        EotResponse eot = new EotResponse(ends.get(0));
        assertEquals(OpeningStatus.SUCCESS, eot.getStatus());
        assertEquals(1, eot.getResultCode());
    }

    @Test
    public void aReaderConnectingAfterAnEarlierOneLeftIsAnsweredFromANewAppletSession() {
        ApduEngine engine = new ApduEngine(new StandInMobileKeys(RuntimeEnvironment.getApplication()), CommandSource.DEFAULT);
        EngineTransport transport = new EngineTransport(engine, CommandSource.DEFAULT);
        assertEquals("9000", HexUtils.toHex(transport.process(ApduCommand.parse(SELECT_SEOS)).toBytes()));
        // Closing the transport ends the applet session, which isReady reports as false.
        transport.close();
        assertFalse(engine.isReady());

        // The same SELECT after the close must open a new applet session rather than fail, so the
        // answer repeats and the engine is ready again.
        assertEquals("9000", HexUtils.toHex(transport.process(ApduCommand.parse(SELECT_SEOS)).toBytes()));
        assertTrue(engine.isReady());
    }

    /**
     * The session's data callback; onFragmentReceived stays empty because nothing here reads
     * incoming fragments.
     */
    private final class Controller implements GattDataCallback {
        @Override
        public void onFragment(byte[] bytes) {
            sent.add(bytes);
        }

        @Override
        public void onFragmentReceived(byte[] fragment) {
        }

        @Override
        public void onDataReceived(byte[] data) {
            ends.add(data);
        }
    }
}
