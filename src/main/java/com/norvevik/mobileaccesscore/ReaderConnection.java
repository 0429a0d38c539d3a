/*
 * Manages one reader over BLE: it creates a TlsBleManager on connect, runs a TLS 1.2 client
 * SSLEngine over that link, sends HTTP requests through the tunnel and hands the responses to a
 * ScheduledTask callback. Incoming bytes arrive through deliverTlsData, collect in a byte list and
 * are unwrapped until the engine stops consuming. During the handshake, any wrap output goes back
 * over BLE; afterwards, the decrypted bytes are read as an HTTP response. Only one request can be
 * pending at a time; requestPending and pendingRequestId track it, and a timeout task on the
 * shared handler bounds it. It also smooths RSSI readings and, when auto unlock is enabled, asks
 * the callback to unlock after the signal stays strong. setHandler must run before connect, the
 * handshake or any request, because all of them post to the handler or pass it on.
 */
package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import no.nordicsemi.android.ble.callback.FailCallback;

class ReaderConnection {

    private Context context;
    /**
     * Supplies the SSLContext, the reader host name used for both the engine and the Host header,
     * and the user agent.
     */
    ReaderTls.TlsConfig tlsConfig;
    Handler handler;
    /**
     * Passed as the request id to every bleManager.sendData call, so it fills the two id bytes of
     * each outgoing chunk; resetTls sets it back to -1.
     */
    int handle = -1;
    TlsBleManager bleManager;
    private SSLEngine sslEngine;
    /**
     * Received bytes that the SSLEngine has not yet consumed. Each startTlsHandshake creates a new
     * list, so appendIncoming has no list until the first handshake has started.
     */
    private ArrayList<Byte> incomingBuffer;
    private int lastRssi = 0;
    /**
     * An exponentially weighted average of the nonzero RSSI values passed to onRssiReceived.
     */
    private double smoothedRssi = 0;
    private int rssiReading = -1;
    /**
     * Set by setRssiReading; -1 means no reading yet, and getMillisSinceRssi then returns -1.
     */
    private long lastRssiTime = -1;
    private boolean unlockRequested = false;
    int lastStatus = -1;
    private FailCallback connectCallback;
    private boolean inRange = false;
    boolean disconnected = false;
    /**
     * Updated by both onRssiReceived and incoming TLS data.
     */
    private long lastActivityTime = 0;
    private boolean autoUnlockEnabled = false;
    private int unlockRssiThreshold = 0;
    private boolean autoUnlocked = false;
    /**
     * Counts consecutive readings on one side of the auto-unlock threshold. It is shared by the
     * unlock and re-arm checks and resets whenever the range state changes.
     */
    private int rssiCounter = 0;
    private int chunkSize = 0;

    int readerId;
    ScheduledTask readerCallback;
    LogSyncManager metrics;

    boolean busy = false;
    boolean ready = false;
    boolean tlsReady = false;
    boolean requestPending = false;
    int pendingRequestId = -1;
    private boolean addOne = false;
    int attempts = 0;
    boolean connected = false;
    boolean connectPending = false;

    TlsBleManager.BleListener bleListener = new ReaderBleListener(this);

    ReaderConnection(Context context, ScheduledTask readerCallback, ReaderTls.TlsConfig tlsConfig, int readerId) {
        this.context = context;
        this.readerId = readerId;
        this.readerCallback = readerCallback;
        this.tlsConfig = tlsConfig;
        this.metrics = LogSyncManager.getInstance();
    }

    /**
     * The tasks are kept as fields so that handler.removeCallbacks can find the same Runnable
     * instance that was posted.
     */
    Runnable startTask = new StartTask(this);

    private Runnable requestTimeoutTask = new RequestTimeoutTask(this);
    private Runnable failureTask = new FailureTask(this);

    double getSmoothedRssi() {
        return smoothedRssi;
    }

    boolean isAddOne() {
        return addOne;
    }

    /**
     * A new request can be sent only when the reader is connected, ready, TLS-ready and has no
     * request pending; the log line prints all four inputs.
     */
    boolean isAvailable() {
        OpenpathLogging.v("reader " + readerId + " isAvailable = " + isConnected() + " && " + ready + " && "
                + tlsReady + " && !" + requestPending);
        return isConnected() && ready && tlsReady && !requestPending;
    }

    boolean isConnected() {
        boolean connected = this.connected;

        if(this.connected && bleManager != null) {
            connected = true;
        }

        return connected;
    }

    /**
     * A pending connect counts only while the connection is not busy.
     */
    boolean isConnectPending() {
        return connectPending && !busy;
    }

    boolean isInRange() {
        return inRange;
    }

    boolean isUnlockRequested() {
        return unlockRequested;
    }

    boolean isNotDisconnected() {
        return !disconnected;
    }

    int getReaderId() {
        return readerId;
    }

    int getLastRssi() {
        return lastRssi;
    }

    int getChunkSize() {
        return chunkSize;
    }

    void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    long getMillisSinceRssi() {
        if(lastRssiTime != -1) {
            return System.currentTimeMillis() - lastRssiTime;
        } else {
            return -1;
        }
    }

    int getRssiReading() {
        return rssiReading;
    }

    void setAutoUnlock(boolean autoUnlockEnabled, int rssiThreshold) {
        this.autoUnlockEnabled = autoUnlockEnabled;
        this.unlockRssiThreshold = rssiThreshold;
    }

    long getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * Every call counts as activity, but a zero reading changes nothing else. While lastRssi is
     * still 0, the reading seeds smoothedRssi; after that, the new sample is weighted 0.9 and the
     * old average 0.1, so an average of -70 and a new reading of -60 give -61.
     */
    void onRssiReceived(int rssi) {
        lastActivityTime = System.currentTimeMillis();
        if(rssi != 0) {
            if (this.lastRssi == 0) {
                this.smoothedRssi = rssi;
            } else {
                this.smoothedRssi = this.smoothedRssi * 0.1 + rssi * 0.9;
            }
            this.lastRssi = rssi;

            // Auto unlock needs four readings in a row above the threshold, because the counter
            // must go past 3, and any reading at or below the threshold restarts the count. With a
            // threshold of -60, the readings -55, -58, -50 and -52 trigger on the fourth. After
            // that, autoUnlocked blocks further requests until the reader is re-armed.
            if (autoUnlockEnabled) {
                if (!autoUnlocked) {
                    if (lastRssi > unlockRssiThreshold) {
                        rssiCounter++;
                        if (rssiCounter > 3) {
                            OpenpathLogging.d("reader " + readerId + " auto unlock rssi " + lastRssi);
                            rssiCounter = 0;
                            autoUnlocked = true;
                            int requestId = (new Random()).nextInt() & 0x7FFFFFFF;
                            readerCallback.requestAutoUnlock(this, requestId);
                        }
                    } else {
                        rssiCounter = 0;
                    }
                } else {
                    // leaving the range uses a 15 dB hysteresis below the unlock threshold
                    if (lastRssi < unlockRssiThreshold - 15) {
                        // Re-arming also takes four readings in a row under the hysteresis line;
                        // for example, with a threshold of -60 each reading must be below -75.
                        // closeConnection clears autoUnlocked as well.
                        rssiCounter++;
                        if (rssiCounter > 3) {
                            OpenpathLogging.d("reader " + readerId + " left auto unlock range rssi " + lastRssi);
                            rssiCounter = 0;
                            autoUnlocked = false;
                        }
                    } else {
                        rssiCounter = 0;
                    }
                }
            }
        }
    }

    void setUnlockRequested(boolean unlockRequested) {
        this.unlockRequested = unlockRequested;
    }

    /**
     * Stores this reading separately from lastRssi and the smoothed value, and timestamps it for
     * getMillisSinceRssi.
     */
    void setRssiReading(int rssiReading) {
        this.rssiReading = rssiReading;
        this.lastRssiTime = System.currentTimeMillis();
    }

    private void appendIncoming(byte[] bytes) {
        for(byte i: bytes) {
            incomingBuffer.add(i);
        }
    }

    /**
     * Removes bytes from the front of the list; numBytes must not exceed the list size.
     */
    private void consumeBytes(int numBytes) {
        for(int i=0; i<numBytes; i++) {
            incomingBuffer.remove(0);
        }
    }

    /**
     * Copies the bytes not yet consumed into a new array; the list itself is left unchanged.
     */
    private byte[] toByteArray() {
        byte [] b = new byte[incomingBuffer.size()];
        for (int i = 0; i < incomingBuffer.size(); i++) {
            b[i] = incomingBuffer.get(i);
        }
        return b;
    }

    /**
     * Starts a fresh client handshake. It clears tlsReady and the receive list, builds an engine
     * for the reader host on port 443 limited to TLSv1.2, and wraps once to produce the first
     * handshake record, which it sends over BLE. onTlsDataReceived drives the rest of the
     * handshake. A null context or an SSLException resets the TLS state and posts the failure
     * task. bleManager must already exist.
     */
    void startTlsHandshake() {
        OpenpathLogging.d("reader " + readerId + " starting tls handshake");
        metrics.onTlsHandshakeStart();
        try {
            tlsReady = false;
            incomingBuffer = new ArrayList<>();
            SSLContext sslContext = tlsConfig.getSslContext();
            if (sslContext != null) {
                // The timeout is in seconds: 24 * 60 * 60 = 86400, which is one day, applied to
                // the context's client session cache.
                sslContext.getClientSessionContext().setSessionTimeout(24 * 60 * 60);
                sslEngine = sslContext.createSSLEngine(tlsConfig.getReaderHost(readerId), 443);
                sslEngine.setEnabledProtocols(new String[]{"TLSv1.2"});
                sslEngine.setUseClientMode(true);
                sslEngine.beginHandshake();
                ByteBuffer sendBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
                ByteBuffer receiveBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
                // Here receiveBuffer is the destination of the wrap; only its first bytesProduced
                // bytes are copied out, using absolute reads.
                SSLEngineResult result = sslEngine.wrap(sendBuffer, receiveBuffer);
                byte[] bytesToSend = new byte[result.bytesProduced()];
                for (int i = 0; i < result.bytesProduced(); i++) {
                    bytesToSend[i] = receiveBuffer.get(i);
                }
                bleManager.sendData(handle, bytesToSend, (bluetoothDevice, bytes, i) -> onHandshakePartSent(bluetoothDevice, bytes, i));
            } else {
                OpenpathLogging.e("ssl context is null");
                resetTls();
                scheduleFailure();
            }
        } catch (SSLException e) {
            OpenpathLogging.e("ssl exception", e);
            resetTls();
            scheduleFailure();
        }
    }

    /**
     * Leaves incomingBuffer and the request state untouched; only the engine, the handle and
     * tlsReady are cleared.
     */
    private void resetTls() {
        sslEngine = null;
        handle = -1;
        tlsReady = false;
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Appends the new bytes, then unwraps again and again from a fresh snapshot of the list and
     * drops whatever the engine consumed. It stops when the list is empty or an unwrap consumes
     * nothing, which leaves a partial record waiting for more data. All unwrap output in one call
     * collects in a single receiveBuffer.
     */
    private void onTlsDataReceived(byte[] bytes) {
        OpenpathLogging.v("reader " + readerId + " received partial data " + bytes.length);
        appendIncoming(bytes);
        lastActivityTime = System.currentTimeMillis();

        if(sslEngine != null) {
            try {
                ByteBuffer sendBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
                ByteBuffer receiveBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());

                SSLEngineResult result;
                do {
                    // This ByteBuffer local hides the field only inside the loop body; the loop
                    // condition reads the field list, which consumeBytes has just shortened.
                    ByteBuffer incomingBuffer = ByteBuffer.wrap(toByteArray());
                    result = sslEngine.unwrap(incomingBuffer, receiveBuffer);

                    OpenpathLogging.v("reader " + readerId + " consumed " + result.bytesConsumed() + " bytes");

                    consumeBytes(result.bytesConsumed());
                } while(incomingBuffer.size() > 0 && result.bytesConsumed() != 0);

                if(sslEngine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                    if (receiveBuffer.position() > 0) {
                        // Only the first position() bytes, summed over all unwraps, hold the
                        // response; the rest of the buffer is zero fill.
                        String response = new String(receiveBuffer.array(), 0, receiveBuffer.position());
                        // The request id header value is parsed as a long and cast to int; if the
                        // header is missing, requestId stays -1, and the check below treats that
                        // as a match for any pending request.
                        int requestId = -1;
                        for (String line : response.split("\r\n")) {
                            if (line.startsWith("X-OP-Request-Id: ")) {
                                requestId = (int) Long.parseLong(line.replace("X-OP-Request-Id: ", ""));
                            }
                        }
                        OpenpathLogging.v("reader " + readerId + " received http response for request " + pendingRequestId + ":");
                        for (String line : response.split("\n")) {
                            OpenpathLogging.v(line);
                        }
                        // A response is delivered only while a request is pending. Delivery clears
                        // the pending flag and the timeout, and the callback receives
                        // pendingRequestId rather than the parsed id. A response that arrives with
                        // nothing pending is logged and dropped.
                        if (requestPending && (requestId == -1 || requestId == pendingRequestId)) {
                            requestPending = false;
                            handler.removeCallbacks(requestTimeoutTask);

                            readerCallback.onApiResponse(this, pendingRequestId, response);
                        }
                    }
                } else {
                    // Each wrap uses an empty source, so it produces only handshake records. Every
                    // non-empty output goes out in its own sendData call until the engine stops
                    // asking to wrap.
                    while (sslEngine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                        sendBuffer = ByteBuffer.allocate(0);
                        receiveBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
                        result = sslEngine.wrap(sendBuffer, receiveBuffer);
                        OpenpathLogging.v("reader " + readerId + " produced " + result.bytesProduced() + " bytes");

                        if (result.bytesProduced() > 0) {
                            byte[] bytesToSend = new byte[result.bytesProduced()];
                            for (int i = 0; i < result.bytesProduced(); i++) {
                                bytesToSend[i] = receiveBuffer.get(i);
                            }
                            bleManager.sendData(handle, bytesToSend, (bluetoothDevice, bytes1, i) -> onTlsPartSent(bluetoothDevice, bytes1, i));
                        }
                    }
                }
                // The tlsReady check makes this run once per handshake, so later application data
                // does not repeat the certificate check.
                if(sslEngine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING && !tlsReady) {
                    // the reader certificate's common name must match the expected reader host
                    String commonName = "";
                    // The last subject component that starts with cn=, in any case, wins; the text
                    // after the first equals sign, up to any further one, is kept. For a subject
                    // of "CN=reader1,O=x", the common name is reader1.
                    for(String split: ((java.security.cert.X509Certificate) sslEngine.getSession().getPeerCertificates()[0]).getSubjectDN().getName().split(",")) {
                        if(split.toLowerCase().startsWith("cn=")) {
                            commonName = split.split("=")[1];
                        }
                    }
                    if(!commonName.equals(sslEngine.getPeerHost())) {
                        OpenpathLogging.e("reader " + readerId + " hostname verification failed got \"" + commonName
                                + "\" expected \"" + sslEngine.getPeerHost() + "\"");
                        // SSLPeerUnverifiedException is an SSLException, so the handler below
                        // catches it: a name mismatch resets TLS and schedules failure like any
                        // other TLS error.
                        throw new SSLPeerUnverifiedException("Hostname Verification Failed");
                    }
                    OpenpathLogging.d("reader " + readerId + " tls handshake complete");
                    tlsReady = true;
                    readerCallback.onTlsReady(this);
                }
            } catch (SSLException e) {
                OpenpathLogging.e("reader " + readerId + " ssl exception", e);
                resetTls();
                scheduleFailure();
            }
        } else {
            OpenpathLogging.e("reader " + readerId +" ssl engine is null");
            resetTls();
            scheduleFailure();
        }
    }

    /**
     * A static entry point that lets other classes feed received bytes to the private handler.
     */
    static void deliverTlsData(ReaderConnection reader, byte[] bytes) {
        reader.onTlsDataReceived(bytes);
    }

    private void onTlsPartSent(BluetoothDevice bluetoothDevice, byte[] bytes, int i) {
        OpenpathLogging.v("reader " + readerId + " sent partial data " + bytes.length);
    }

    private void onHandshakePartSent(BluetoothDevice bluetoothDevice, byte[] bytes, int i) {
        OpenpathLogging.v("reader " + readerId + " sent partial data " + bytes.length);
    }

    /**
     * Creates a new manager on every call, wired to this connection's listener and handler, and
     * queues a connect with no auto-connect, a 10-second timeout and 3 retries. connected becomes
     * true once the request is queued, before the link is up; a failed attempt goes to
     * onDisconnected.
     */
    void connect(BluetoothDevice bluetoothDevice, FailCallback connectCallback) {
        this.connectCallback = connectCallback;

        bleManager = new TlsBleManager(context, handler);

        bleManager.setListener(bleListener);
        disconnected = false;

        bleManager.connect(bluetoothDevice)
                .useAutoConnect(false)
                .timeout(10000L)
                .retry(3)
                .fail((device, i) -> onDisconnected(device, i))
                .enqueue();
        connected = true;
        connectPending = false;
    }

    /**
     * Reports the failure to the callback stored by connect, then passes it to the listener as a
     * disconnection.
     */
    private void onDisconnected(BluetoothDevice device, int status) {
        connectCallback.onRequestFailed(device, status);
        bleListener.onDeviceDisconnected(device);
    }

    /**
     * Removing the task before posting it keeps at most one failure run in the handler's queue.
     */
    void scheduleFailure() {
        handler.removeCallbacks(failureTask);
        handler.post(failureTask);
    }

    /**
     * Does nothing once bleManager is null. Otherwise it clears the connection, request and
     * auto-unlock state, but leaves tlsReady, sslEngine, inRange and disconnected as they are.
     */
    void closeConnection() {
        OpenpathLogging.d("processing device disconnection manager is available = " + (bleManager != null));
        if(bleManager != null) {
            try {
                bleManager.close();
            } catch(Exception e) {
                OpenpathLogging.e("error while closing reader manager: " + e.getMessage());
            }
            bleManager = null;
            connected = false;
            connectPending = false;
            requestPending = false;
            pendingRequestId = -1;
            handler.removeCallbacks(requestTimeoutTask);
            busy = false;
            ready = false;
            autoUnlocked = false;
            addOne = false;
        }
    }

    /**
     * Returns true only when the range state actually changes. Each change resets the RSSI counter
     * and tells the callback, and leaving range also clears disconnected.
     */
    boolean setInRange(boolean inRange) {
        if (this.inRange != inRange) {
            OpenpathLogging.d("reader " + readerId + ((inRange) ? " came into " : " went out of ") + "range");
            rssiCounter = 0;
            this.inRange = inRange;
            if (inRange) {
                readerCallback.onReaderInRange(this);
            } else {
                disconnected = false;
                readerCallback.onReaderOutOfRange(this);
            }
            return true;
        }
        return false;
    }

    /**
     * Ignored while another request is pending. Builds an HTTP/1.1 POST with the reader host,
     * fixed Accept and JSON content-type lines, a Content-Length counted in bytes of the default
     * charset (a body of "{}" gives 2), any extra headers, a blank line and then the body. A path
     * that contains addOne sets addOne until closeConnection. The timeout is re-armed before
     * sending.
     */
    void sendApiRequest(String path, HashMap<String, String> headers, String body, int requestId, int timeoutMillis) {
        if(!requestPending) {
            metrics.onApiRequest();
            if(path.contains("addOne")) {
                metrics.onAddOneRequest();
                addOne = true;
            }
            pendingRequestId = requestId;
            requestPending = true;
            String payload = "POST " + path + " HTTP/1.1\r\nHost: " + tlsConfig.getReaderHost(readerId) + "\r\nUser-Agent: " + tlsConfig.getUserAgent() + "\r\nAccept: */*\r\nContent-Type: application/json\r\nContent-Length: " + body.getBytes().length + "\r\n";
            if (headers != null) {
                for (String key : headers.keySet()) {
                    payload += key + ": " + headers.get(key) + "\r\n";
                }
            }
            payload += "\r\n" + body;

            handler.removeCallbacks(requestTimeoutTask);
            handler.postDelayed(requestTimeoutTask, timeoutMillis);

            OpenpathLogging.v("reader " + readerId + " api request " + requestId + ":");
            for (String line : payload.split("\n")) {
                OpenpathLogging.v(line);
            }

            sendTlsData(payload);
        }
    }

    /**
     * Wraps the whole request in one wrap call and passes the produced bytes to a single sendData,
     * where ChunkWriter splits them by MTU.
     */
    private void sendTlsData(String body) {
        OpenpathLogging.v("reader " + readerId + " sending tls data");
        if(sslEngine != null) {
            ByteBuffer sendBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
            ByteBuffer receiveBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());

            sendBuffer = ByteBuffer.wrap(body.getBytes());

            try {
                SSLEngineResult result = sslEngine.wrap(sendBuffer, receiveBuffer);
                byte[] bytesToSend = new byte[result.bytesProduced()];
                for (int i = 0; i < result.bytesProduced(); i++) {
                    bytesToSend[i] = receiveBuffer.get(i);
                }
                bleManager.sendData(handle, bytesToSend, (bluetoothDevice, bytes, i) -> onRequestPartSent(bluetoothDevice, bytes, i));
            } catch (SSLException e) {
                OpenpathLogging.e("reader " + readerId + " ssl exception", e);
                resetTls();
                scheduleFailure();
            }
        } else {
            OpenpathLogging.e("reader " + readerId + " ssl engine is null");
            resetTls();
            scheduleFailure();
        }
    }

    private void onRequestPartSent(BluetoothDevice bluetoothDevice, byte[] bytes, int i) {
        OpenpathLogging.v("reader " + readerId + " sent partial data " + bytes.length);
    }

    /**
     * Cancels only if the given id matches the pending request; any other id is ignored.
     */
    void cancelRequest(int requestId) {
        if(requestPending && requestId == pendingRequestId) {
            OpenpathLogging.v("reader " + readerId + " api request " + pendingRequestId + " canceled");
            requestPending = false;
            pendingRequestId = -1;
        }
    }
}
