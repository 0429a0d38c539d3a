// Stand-in for the Openpath-style SDK's reader manager (not in the tree, not served): keeps one
// ReaderConnection per reader, runs each API request on its reader once the TLS link is up (a link
// that fails first answers the request with no response), hands the responses to a listener and
// follows the Bluetooth adapter's state.
package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

class BleService extends ScheduledTask {

    interface ResponseListener {
        /** response is null when the request timed out or the link failed. */
        void onResponse(int readerId, int requestId, String response);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    boolean reenableBluetooth;
    boolean reenableScheduled;

    private final Context context;
    private final ResponseListener listener;
    private final Map<Integer, ReaderConnection> readers = new HashMap<>();
    private final Map<Integer, TaskRequest> pending = new HashMap<>();
    private final Map<Integer, BluetoothDevice> devices = new HashMap<>();

    BleService(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        context.registerReceiver(new BluetoothStateReceiver(this), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    ReaderConnection addReader(int readerId, BluetoothDevice device, ReaderTls.TlsConfig tlsConfig) {
        ReaderConnection reader = new ReaderConnection(context, this, tlsConfig, readerId);
        reader.setHandler(handler);
        readers.put(readerId, reader);
        devices.put(readerId, device);
        return reader;
    }

    /** Sends the request at once when the reader's TLS link is up, else connects and sends it when it is. */
    void sendRequest(TaskRequest request) {
        ReaderConnection reader = readers.get(request.readerId);
        if (reader.isAvailable()) {
            handler.post(new ForwardingTask(this, request));
            return;
        }
        pending.put(request.readerId, request);
        if (!reader.isConnected()) {
            reader.connect(devices.get(request.readerId), (device, status) -> onConnectFailed(request.readerId, status));
        }
    }

    private void onConnectFailed(int readerId, int status) {
        OpenpathLogging.e("reader " + readerId + " connect failed " + status);
        answerHeldRequest(readerId);
    }

    /** A request held for the reader's TLS link is answered with no response. */
    private void answerHeldRequest(int readerId) {
        TaskRequest request = pending.remove(readerId);
        if (request != null) {
            listener.onResponse(readerId, request.requestId, null);
        }
    }

    @Override
    void handle(TaskRequest request) {
        ReaderConnection reader = readers.get(request.readerId);
        reader.sendApiRequest(request.path, request.headers, request.body, request.requestId, request.timeoutMillis);
    }

    @Override
    void onTlsReady(ReaderConnection reader) {
        TaskRequest request = pending.remove(reader.getReaderId());
        if (request != null) {
            handler.post(new ForwardingTask(this, request));
        }
    }

    @Override
    void onLinkFailed(ReaderConnection reader) {
        OpenpathLogging.e("reader " + reader.getReaderId() + " link failed");
        answerHeldRequest(reader.getReaderId());
    }

    @Override
    void onApiResponse(ReaderConnection reader, int requestId, String response) {
        listener.onResponse(reader.getReaderId(), requestId, response);
    }

    @Override
    void requestAutoUnlock(ReaderConnection reader, int requestId) {
        if (reader.bleManager != null) {
            reader.bleManager.sendUnlock(requestId, true);
        }
    }

    @Override
    void onReaderInRange(ReaderConnection reader) {
        OpenpathLogging.v("reader " + reader.getReaderId() + " in range");
    }

    @Override
    void onReaderOutOfRange(ReaderConnection reader) {
        reader.closeConnection();
    }

    void onBluetoothOn() {
        OpenpathLogging.v("bluetooth on, " + readers.size() + " readers");
    }

    void onBluetoothTurningOff() {
        for (ReaderConnection reader : readers.values()) {
            reader.closeConnection();
        }
    }
}
