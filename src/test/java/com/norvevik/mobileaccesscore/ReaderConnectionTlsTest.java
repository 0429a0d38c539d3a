/*
 * Drives ReaderConnection against ReaderPeer, a TLS server engine that replaces the connection's
 * BLE manager. Each sendData call feeds the client's TLS records into the server engine, and the
 * replies are posted to the main looper as onPayloadReceived calls on the connection's listener.
 * The handshake and requests therefore move forward only while the main looper is idled.
 * RecordingTask captures the connection's callbacks into events for the assertions. The last test
 * instead runs the whole core against a Robolectric-shadowed Bluetooth adapter, a DoorReader GATT
 * peer and an OpenpathCloudServer.
 */
package com.norvevik.mobileaccesscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalteza.fusionapplication.feature.openpath.OpenpathEventHandlerBase;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.TrustManagerFactory;

import no.nordicsemi.android.ble.callback.WriteProgressCallback;
import openpathserver.DoorReader;
import openpathserver.OpenpathCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reader connection over BLE with TLS - handshake, reader name check, one API request and its
 * response; an unlock through the core at a reader whose handshake fails is answered with the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderConnectionTlsTest {
    /**
     * The reader id handed to ReaderConnection in connect.
     */
    private static final int READER_ID = 7;

    /**
     * Filled by RecordingTask as the connection reports; read only after the looper has been
     * idled.
     */
    private final List<String> events = new ArrayList<>();
    private KeyStore readerKeys;
    private ReaderConnection reader;

    @Before
    public void setUp() throws Exception {
        // One PKCS12 store serves as the client's trust store and ReaderPeer's key store, so the
        // reader's own certificate is the one the client trusts.
        readerKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("openpath_reader.p12")) {
            readerKeys.load(in, "changeit".toCharArray());
        }
    }

    /**
     * Builds a TLS client context that trusts only the certificates in the reader store, and hands
     * it to a new connection with the host name the certificate is checked against. It then swaps
     * in ReaderPeer and signals link ready.
     */
    private void connect(String domain) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(readerKeys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);

        Context context = RuntimeEnvironment.getApplication();
        reader = new ReaderConnection(context, new RecordingTask(), new ReaderTls.TlsConfig(client, domain, "test-agent"), READER_ID);
        Handler handler = new Handler(Looper.getMainLooper());
        reader.setHandler(handler);
        // The BLE manager is replaced after construction, and the connection's own listener is
        // attached to it so the peer's payloads reach the connection.
        reader.bleManager = new ReaderPeer(context, handler, reader, readerKeys);
        reader.bleManager.setListener(reader.bleListener);
        // Set by hand because no real BLE connection took place.
        reader.connected = true;
        // the link is ready: the listener starts the TLS handshake
        reader.bleListener.onReady(null);
        // Runs the records posted back and forth until none are pending, so the handshake has
        // finished or failed before connect returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void handshakesThenAnswersAnApiRequest() throws Exception {
        connect("readers.test");
        assertTrue(events.toString(), events.contains("tls ready"));
        assertTrue(reader.isAvailable());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer t");
        // Request id 42 is what the peer echoes back in its header and what onApiResponse reports.
        reader.sendApiRequest("/unlock", headers, "{\"entryId\":3}", 42, 5000);
        ShadowLooper.idleMainLooper();

        // onApiResponse adds two entries, the id line and then the response text, so they are the
        // last two events.
        assertEquals("response 42", events.get(events.size() - 2));
        String response = events.get(events.size() - 1);
        assertTrue(response, response.startsWith("HTTP/1.1 200 OK"));
        // The peer answers with its request line minus " HTTP/1.1" plus the body, so this shows a
        // POST to /unlock carrying that body was sent.
        assertTrue(response, response.endsWith("POST /unlock {\"entryId\":3}"));
        // The pending flag is cleared once the response has arrived.
        assertFalse(reader.requestPending);
    }

    @Test
    public void refusesAReaderWhoseCertificateNamesAnotherHost() throws Exception {
        // The reader certificate does not name "other.test", so the client's name check fails the
        // handshake.
        connect("other.test");
        assertFalse(events.contains("tls ready"));
        assertFalse(reader.tlsReady);
        // On failure the connection drops its BLE manager.
        assertNull("the failed link is closed", reader.bleManager);
        assertTrue(events.toString(), events.contains("link failed"));
    }

    @Test
    public void anUnlockAtAReaderWhoseHandshakeFailsIsAnsweredWithTheFailure() throws Exception {
        // Reader 9 presents the certificate of reader 7: the name check of its handshake fails.
        DoorReader door = new DoorReader(9, "C0:FF:EE:00:00:09", readerKeys, "changeit".toCharArray());
        // Port 0 lets the cloud pick a free port; "readers.test" is the reader domain it serves.
        OpenpathCloudServer cloud = new OpenpathCloudServer(0, "readers.test");
        cloud.addEntry(12, "Loading dock", door);
        cloud.start();
        System.setProperty("openpath.api.url", cloud.baseUrl());
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            // Every GATT connection to the door's address is wired to the DoorReader, which
            // exposes its service and allows notifications on each of its characteristics.
            shadowOf(adapter.getRemoteDevice(door.address())).setGattConnectionInterceptor(gatt -> {
                ShadowBluetoothGatt link = shadowOf(gatt);
                link.setGattCallback(door.connect(gatt, link.getGattCallback()));
                BluetoothGattService service = door.service();
                link.addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    link.allowCharacteristicNotification(characteristic);
                }
                // The connection is reported on a later looper turn, after the interceptor has
                // returned.
                new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(door.address()));
            });
            List<OpenpathItem> items = new ArrayList<>();
            AtomicReference<OpenpathRequestResponse> answer = new AtomicReference<>();
            OpenpathMobileAccessCore core = OpenpathMobileAccessCore.getInstance();
            core.init(RuntimeEnvironment.getApplication(), new OpenpathEventHandlerBase() {
                @Override
                public void onItemsSet(ArrayList<OpenpathItem> set) {
                    items.addAll(set);
                }

                @Override
                public void onUnlockResponse(OpenpathRequestResponse response) {
                    answer.set(response);
                }
            });
            core.provision("phone-9");
            // Waits for the items sync so that entry 12 is known to the core before the unlock.
            assertTrue(waitFor(() -> !items.isEmpty()));

            core.unlock("entry", 12);

            assertTrue("the unlock is answered", waitFor(() -> answer.get() != null));
            // A failed handshake gives no state, and the error names the reader that did not
            // answer.
            assertNull(answer.get().getState());
            assertEquals("reader 9 did not answer", answer.get().getError());
            // Zero opens shows the unlock never reached the door.
            assertEquals(0, door.opens(12));
        } finally {
            cloud.stop();
            System.clearProperty("openpath.api.url");
        }
    }

    /** Runs the main looper with its clock following the wait (the BLE stack works on delays). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of the 400 rounds advances the looper clock by 50 ms, up to 20 s of looper time.
        // The 10 ms real sleep lets the cloud and other threads make progress.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Records what the reader connection reports. */
    private final class RecordingTask extends ScheduledTask {
        @Override
        void handle(TaskRequest request) {}

        @Override
        void requestAutoUnlock(ReaderConnection reader, int requestId) {}

        @Override
        void onApiResponse(ReaderConnection reader, int requestId, String response) {
            events.add("response " + requestId);
            events.add(response);
        }

        @Override
        void onTlsReady(ReaderConnection reader) {
            events.add("tls ready");
        }

        @Override
        void onLinkFailed(ReaderConnection reader) {
            events.add("link failed");
        }

        @Override
        void onReaderInRange(ReaderConnection reader) {}

        @Override
        void onReaderOutOfRange(ReaderConnection reader) {}
    }

    /**
     * The door reader at the other end of the BLE link: a TLS server whose records travel in the
     * link's payload notifications; it answers each HTTP request with its request line and body.
     */
    private static final class ReaderPeer extends TlsBleManager {
        private final Handler handler;
        private final ReaderConnection reader;
        private final SSLEngine engine;
        /**
         * Holds bytes the engine has not yet consumed, such as a record split across two writes.
         */
        private ByteBuffer incoming = ByteBuffer.allocate(0);

        /**
         * The server engine uses the reader's key and has no trust managers.
         */
        ReaderPeer(Context context, Handler handler, ReaderConnection reader, KeyStore keys) throws Exception {
            super(context, handler);
            this.handler = handler;
            this.reader = reader;
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);
            engine = server.createSSLEngine();
            engine.setUseClientMode(false);
        }

        @Override
        void sendData(int requestId, byte[] data, WriteProgressCallback callback) {
            try {
                ByteBuffer joined = ByteBuffer.allocate(incoming.remaining() + data.length);
                joined.put(incoming).put(data).flip();
                incoming = joined;
                // One plaintext buffer of the session's application size collects all records
                // decoded from this write.
                ByteBuffer plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
                while (incoming.hasRemaining()) {
                    SSLEngineResult result = engine.unwrap(incoming, plain);
                    runTasks();
                    // Stops on a partial record or when nothing was consumed, so the loop cannot
                    // spin on bytes the engine will not take.
                    if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW || result.bytesConsumed() == 0) {
                        break;
                    }
                }
                // Copies the unread tail into a fresh buffer positioned at zero, ready to be
                // joined with the next write.
                incoming = ByteBuffer.wrap(remaining(incoming));
                // Handshake replies go out before any application answer, matching the order the
                // client expects.
                flush();
                plain.flip();
                if (plain.hasRemaining()) {
                    String request = StandardCharsets.UTF_8.decode(plain).toString();
                    // For "POST /unlock HTTP/1.1\r\n...\r\n\r\n{\"entryId\":3}", line is "POST
                    // /unlock HTTP/1.1" and body is "{\"entryId\":3}".
                    String line = request.substring(0, request.indexOf("\r\n"));
                    String body = request.substring(request.indexOf("\r\n\r\n") + 4);
                    // The id is read from the connection as the request arrives and is echoed in
                    // the X-OP-Request-Id header.
                    int id = reader.pendingRequestId;
                    send(("HTTP/1.1 200 OK\r\nX-OP-Request-Id: " + id + "\r\n\r\n"
                            + line.replace(" HTTP/1.1", "") + " " + body).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // Turns any engine failure into an assertion failure, so a broken exchange fails
                // the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }

        private void flush() throws Exception {
            // Wraps empty plaintext while the engine still needs to send handshake data, so each
            // call emits the next handshake record.
            while (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                send(new byte[0]);
            }
        }

        private void send(byte[] plain) throws Exception {
            // Sized to the session's packet buffer size, room for one record.
            ByteBuffer out = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
            engine.wrap(ByteBuffer.wrap(plain), out);
            runTasks();
            out.flip();
            byte[] record = remaining(out);
            // Wraps that produce no bytes are not delivered.
            if (record.length > 0) {
                // Posted rather than called directly, so the reply arrives on a later looper turn
                // the way a BLE notification would, and not while the connection is still inside
                // sendData.
                handler.post(() -> reader.bleListener.onPayloadReceived(reader.pendingRequestId, record));
            }
        }

        private void runTasks() {
            Runnable task;
            // The engine's delegated tasks run inline, so each unwrap or wrap is complete before
            // the next step.
            while ((task = engine.getDelegatedTask()) != null) {
                task.run();
            }
        }

        /**
         * Copies from position to limit and leaves the buffer's position at its limit.
         */
        private static byte[] remaining(ByteBuffer buffer) {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return bytes;
        }
    }
}
