/*
 * Performs an over-the-air firmware update of a BLE device by streaming an image file over an
 * L2CAP channel, reporting progress through a BehaviorSubject. The constructor opens a GATT
 * connection with high priority and a larger MTU; runUpdate reads the L2CAP characteristic on that
 * connection to learn the channel PSM, then opens an insecure L2CAP socket to it. writeData sends
 * a 6-byte header, waits for a 4-byte acknowledgement, then writes payloads and advances by each
 * acknowledged byte count until the image is covered. Failures go through
 * notifyAndRetryFromBeginning, which reruns runUpdate after a delay up to five times before
 * emitting an error. The disposable holding the subscriptions is static, so a new updater or
 * cancelUpdate tears down any update already running.
 */
package co.rallaro.sdk.services;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;

import co.rallaro.sdk.api.DeviceType;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class L2CapBleOtaUpdater {
    /**
     * A BehaviorSubject, so a caller that subscribes after runUpdate returns still receives the
     * latest progress, retry, error or completion event.
     */
    private final BehaviorSubject<BleOtaUpdateProgress> updateProgressObservable = BehaviorSubject.create();

    private final RxBleDevice device;
    private final String fixtureId;
    private final DeviceType deviceType;
    private final String currentSwVersion;
    private final File updateImageFile;

    private final BehaviorSubject<RxBleConnection> connectionObservable;
    /**
     * Static and shared by all instances; constructing a new updater or calling cancelUpdate
     * disposes whatever the previous one had subscribed, including its connection.
     */
    private static CompositeDisposable updateDisposable;
    private long updateStartTime;
    /**
     * Counts failures over this instance's whole life; a retry does not reset it.
     */
    private int retryCount = 0;
    /**
     * Highest fraction reported so far, from 0 to 1, used to suppress progress events that do not
     * increase.
     */
    private double progress = 0;

    private static final int HEADER_SIZE = 6;
    private static final int MAX_AUTO_RETRIES = 5;
    private static final int MAX_TRANSMIT_SIZE = 2570;
    private static final short SOFTWARE_UPDATE_CONTENT_FORMAT = 0;

    L2CapBleOtaUpdater(final RxBleDevice device, final String fixtureId, final DeviceType deviceType, final String currentSwVersion, final File updateImageFile) {
        // The old disposable must be cleared and a new one created before
        // prepareConnectionObservable runs, because that method adds its subscription to
        // updateDisposable.
        cancelUpdate();
        updateDisposable = new CompositeDisposable();

        this.device = device;
        this.fixtureId = fixtureId;
        this.deviceType = deviceType;
        this.currentSwVersion = currentSwVersion;
        this.updateImageFile = updateImageFile;

        connectionObservable = prepareConnectionObservable(device);
    }

    private byte[] createUpdateHeader(int imageSize) {
        // Layout is a 4-byte little-endian total size followed by a 2-byte content format.
        // Example: 10006 is written as 16 27 00 00, then 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(imageSize);
        buffer.putShort(SOFTWARE_UPDATE_CONTENT_FORMAT);

        return buffer.array();
    }

    private String formatProgress(double progress) {
        // The percent sign in the pattern multiplies by 100, so 0.25 becomes "25 %" and 1.0
        // becomes "100 %".
        final DecimalFormat df = new DecimalFormat("#.## %");
        return df.format(progress);
    }

    private String calculateElapsedTime(long startTime, long endTime) {
        // Whole seconds, truncated. Example: 125000 ms gives "125 sec (~ 2 min)"; exactly 60 s
        // stays "60 seconds" because the check is strictly greater.
        final long seconds = (endTime - startTime) / 1000;
        if (seconds > 60) {
            final long minutes = seconds / 60;
            return seconds + " sec (~ " + minutes + " min)";
        } else {
            return seconds + " seconds";
        }
    }

    private void notifyProgress(final double progress) {
        final long currentTime = System.currentTimeMillis();

            // Only strictly higher values are emitted, so a zero ack or a retry that restarts the
            // transfer neither moves progress backward nor repeats it.
            if (progress > this.progress) {
                Timber.d("L2CAP progress write success. Progress %s. Elapsed time: %s.", formatProgress(progress), calculateElapsedTime(updateStartTime, currentTime));
                this.progress = progress;
                updateProgressObservable.onNext(BleOtaUpdateProgress.PROGRESS(progress));
            }

    }

    private void notifyFailure(final Throwable e) {
        Timber.e(e, "L2CAP BLE OTA Failed.");
        updateProgressObservable.onNext(BleOtaUpdateProgress.ERROR(e.getMessage()));
    }

    private BehaviorSubject<RxBleConnection> prepareConnectionObservable(RxBleDevice rxBleDevice) {
        BehaviorSubject<RxBleConnection> observable = BehaviorSubject.create();
        Timber.i("L2CAP prepareConnectionObservable");
        // autoConnect false requests a direct connection; the connection is emitted only after
        // both the priority request and the MTU request finish, and it stays open while this
        // subscription lives in updateDisposable.
        updateDisposable.add(rxBleDevice.establishConnection(false)
                .flatMap(rxBleConnection -> rxBleConnection.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 1, TimeUnit.SECONDS)
                        .andThen(rxBleConnection.requestMtu( 517))
                        .toObservable()
                        .map(mtu -> rxBleConnection))
                .subscribe(observable::onNext, throwable -> observable.onError(throwable)));

        return observable;
    }


    @SuppressLint("CheckResult")
    public Observable<BleOtaUpdateProgress> runUpdate() {
        Timber.d("Starting L2CAP BLE OTA update for fixtureId %s to image %s", fixtureId, updateImageFile.getName());
        this.updateStartTime = System.currentTimeMillis();
        // The subject replays its latest connection to each new subscriber, so a retry that calls
        // runUpdate again reuses the open connection instead of reconnecting; a connection error
        // goes to notifyFailure and is not retried.
        updateDisposable.add(connectionObservable
                .subscribe(rxBleConnection -> rxBleConnection.readCharacteristic(AssignedNumbers.Characteristic.L2CAP.uuid)
                        .subscribe(this::handleCharacteristicValue, this::notifyAndRetryFromBeginning),
                        this::notifyFailure)
        );
        return this.updateProgressObservable;
    }

    private void handleCharacteristicValue(byte[] characteristicValue) {
        int psm;

        try {
            // The PSM is the first byte read as unsigned, so 0x80 gives 128 rather than -128; an
            // empty value throws and triggers a retry.
            psm = characteristicValue[0] & 0xff;
        } catch (IndexOutOfBoundsException e) {
            notifyAndRetryFromBeginning(e);
            return;
        }

        Timber.i("L2CAP characteristicValue psm=" + psm);

        handlePsm(psm);
    }

    private void handlePsm(int psm) {
        BluetoothSocket bluetoothSocket;
        boolean connected;

        try {
            // A failure to create or connect the channel triggers a retry, and so does a connect
            // call that returns without the socket reporting connected.
            bluetoothSocket = createChannel(psm);
        } catch (IOException e) {
            notifyAndRetryFromBeginning(e);
            return;
        }

        try {
            connected = connectChannel(bluetoothSocket);
        } catch (IOException e) {
            notifyAndRetryFromBeginning(e);
            return;
        }

        if (connected) {
            // The finally block closes the socket on every exit from writeData, including the
            // early returns after a retry is scheduled.
            try {
                writeData(bluetoothSocket);
            } finally {
                try {
                    bluetoothSocket.close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        } else {
            notifyAndRetryFromBeginning(new Exception("Could not create channel connection"));
        }
    }

    private BluetoothSocket createChannel(int psm) throws IOException {
        return device.getBluetoothDevice().createInsecureL2capChannel(psm);
    }

    private Boolean connectChannel(BluetoothSocket socket) throws IOException {
        socket.connect();
        return socket.isConnected();
    }

    private void writeData(BluetoothSocket bluetoothSocket) {
        int maxTransmitSize = getMaxTransmitSize(bluetoothSocket);
        // The file length is cast to int, and the header announces image plus header size.
        // Example: a 10000-byte file gives maxSize 10006.
        int imageSize = (int) updateImageFile.length();
        int chunkCount = 0;
        int maxSize = imageSize + HEADER_SIZE;

        Timber.i("L2CAP maxSize= " + maxSize);

        byte[] header = createUpdateHeader(maxSize);

        try {
            bluetoothSocket.getOutputStream().write(header);
        } catch (IOException e) {
            notifyAndRetryFromBeginning(e);
            return;
        }

        int headerRead = 0;

        try {
            headerRead = readAckCount(bluetoothSocket);
        } catch (IOException e) {
            notifyAndRetryFromBeginning(e);
            return;
        }

        Timber.i("L2CAP header read= " + headerRead);
        // The device must acknowledge exactly HEADER_SIZE bytes; any other count restarts the
        // whole update.
        if (headerRead != HEADER_SIZE) {
            notifyAndRetryFromBeginning(new Exception("Header was not read back correctly."));
            return;
        }

        // The chunk is read once; each pass asks it for the payload at the current offset, passing
        // maxTransmitSize and imageSize.
        BleOtaFileSplitter.FileChunk chunk = BleOtaFileSplitter.readFileChunk(updateImageFile, 0, imageSize, chunkCount);
        int offset = 0;

        while (offset < imageSize) {
            byte[] l2CapFilePayload = chunk.buildL2CapFilePayload(offset, maxTransmitSize, imageSize);

            Timber.i("L2CAP data being written=" + l2CapFilePayload.length);

            try {
                bluetoothSocket.getOutputStream().write(l2CapFilePayload);
            } catch (IOException e) {
                notifyAndRetryFromBeginning(e);
                return;
            }

            int offsetRead;
            try {
                offsetRead = readAckCount(bluetoothSocket);
            } catch (IOException e) {
                notifyAndRetryFromBeginning(e);
                return;
            }

            // The offset moves only by the acknowledged count. A zero ack leaves it unchanged, so
            // the same payload is written again.
            if (offsetRead > 0) {
                // the firmware acks the number of bytes it received
                offset += offsetRead;
                // Example: with a 10000-byte image, an ack of 2500 moves offset from 0 to 2500 and
                // reports 0.25.
                notifyProgress((double) offset / (double) imageSize);
            }

            Timber.i("L2CAP offset=" + offset);
        }

        // Reached only once the acknowledged offset reaches or passes imageSize.
        onUpdateComplete(bluetoothSocket);
    }

    private int getMaxTransmitSize(BluetoothSocket bluetoothSocket) {
        // Capped at MAX_TRANSMIT_SIZE: a socket reporting 4096 yields 2570, while one reporting
        // 1000 keeps 1000.
        int maxTransmitSize = bluetoothSocket.getMaxTransmitPacketSize();

        if (maxTransmitSize > MAX_TRANSMIT_SIZE) {
            maxTransmitSize = MAX_TRANSMIT_SIZE;
        }

        Timber.i("L2CAP writeData maxTransmitSize=" + maxTransmitSize);
        return maxTransmitSize;
    }

    private int readAckCount(BluetoothSocket bluetoothSocket) throws IOException {
        byte[] returnBytes;
        InputStream il = bluetoothSocket.getInputStream();

        try {
            // Blocks until exactly four bytes arrive; a stream that ends sooner raises
            // IOException.
            returnBytes = IOUtils.toByteArray(il, 4);
        } catch (IOException e) {
            // A read failure is logged and propagated to the caller.
            Timber.e(e);
            throw e;
        }

        // The four bytes form a little-endian int, so 06 00 00 00 reads as 6.
        return ByteBuffer.wrap(returnBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private void onUpdateComplete(BluetoothSocket bluetoothSocket) {
        // COMPLETE is emitted before cleanup; cancelUpdate then disposes the connection
        // subscription, which ends the GATT connection and drops any pending delayed retry.
        updateProgressObservable.onNext(BleOtaUpdateProgress.COMPLETE());
        try {
            bluetoothSocket.close();
        } catch (IOException e) {
            Timber.e(e);
        }
        cancelUpdate();

        Timber.d("L2CAP Update complete! time=" + calculateElapsedTime(updateStartTime, System.currentTimeMillis()));
    }

    /**
     * Static so callers can abort without an instance; once the field is null,
     * notifyAndRetryFromBeginning schedules no new retry.
     */
    public static void cancelUpdate() {
        if (updateDisposable != null) {
            updateDisposable.dispose();
            updateDisposable.clear();
            updateDisposable = null;
        }
    }

    @SuppressLint("CheckResult")
    private void notifyAndRetryFromBeginning(final Throwable e) {
        // With MAX_AUTO_RETRIES at 5, failures one to five each emit AUTO_RETRY and rerun
        // runUpdate after 2 seconds; the sixth emits the final error instead.
        retryCount++;
        if (retryCount > MAX_AUTO_RETRIES) {
            notifyFailure(new RuntimeException("L2CAP BLE OTA error after retrying " + MAX_AUTO_RETRIES + " times.", e));
        } else {
            Timber
                    .e(e, "L2CAP BLE OTA error retrying. Retry count: %s", retryCount);
            updateProgressObservable.onNext(BleOtaUpdateProgress.AUTO_RETRY(retryCount));
            // Read into a local and null-checked because cancelUpdate may have cleared the static
            // field; the delayed rerun is added to it, so cancelling also drops a pending retry.
            final CompositeDisposable disposables = updateDisposable;
            if (disposables != null) {
                disposables.add(Single.just(new Object())
                        .delay(2, TimeUnit.SECONDS)
                        .subscribe(obj -> runUpdate()));
            }
        }
    }


}
