/*
 * Drives a BLE firmware update by writing framed file chunks, one at a time, to the admin OTA data
 * characteristic. Two BehaviorSubjects feed the write loop: the connection, opened with high
 * priority and a 517-byte MTU request, and the next file offset. combineLatest runs a
 * read-and-write whenever either emits, and each successful write emits the next offset, so the
 * loop drives itself. At start the device's own offset is read so an interrupted update can
 * resume. GATT status codes on failure choose between completion, a delayed retry, a resync from
 * the device offset or a terminal error, all reported through the progress subject returned by
 * runUpdate.
 */
package co.rallaro.sdk.services;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.core.util.Pair;

import co.rallaro.sdk.api.DeviceType;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleGattCharacteristicException;
import com.vdurmont.semver4j.Semver;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;


import timber.log.Timber;

public class BleOtaUpdater {
    private static final int GATT_OUT_OF_RANGE = 0xFF;
    private static final int OTA_EXPECT = 0x9e;
    private static final int OTA_DONE = 0x9f;
    private static final int HEADER_SIZE = 6;

    private static final String EDGE_MIN_VERSION = "1.26.0";
    private static final int EDGE_DATA_MARGIN = 5;

    private static final int MAX_AUTO_RETRIES = 5;
    /**
     * Static and shared by all instances, so constructing a new updater disposes whatever update
     * was running before.
     */
    private static CompositeDisposable updateDisposable;

    private final String fixtureId;
    private final DeviceType deviceType;
    private final String currentSwVersion;
    private final File updateImageFile;
    private final BehaviorSubject<RxBleConnection> connectionObservable;
    /**
     * Holds the latest offset; each new value makes the loop read and write the chunk starting
     * there.
     */
    private final BehaviorSubject<Integer> writeFromOffsetObservable = BehaviorSubject.create();
    private final BehaviorSubject<BleOtaUpdateProgress> updateProgressObservable = BehaviorSubject.create();
    private int retryCount = 0;
    /**
     * Set only on the out-of-sync path, so the offset read that follows also re-subscribes the
     * loop that the error ended.
     */
    private boolean restartLoopAfterOffsetRead = false;
    private long updateStartTime;
    private BluetoothGattCharacteristic configuredDataCharacteristic;

    BleOtaUpdater(
            RxBleDevice device,
            String fixtureId,
            DeviceType deviceType,
            String currentSwVersion,
            File updateImageFile) {
        // Must run before the new disposable is created and before prepareConnectionObservable
        // adds its subscription to it.
        cancelUpdate();
        updateDisposable = new CompositeDisposable();
        this.fixtureId = fixtureId;
        this.deviceType = deviceType;
        this.currentSwVersion = currentSwVersion;
        this.updateImageFile = updateImageFile;
        this.connectionObservable = prepareConnectionObservable(device);
    }

    private int calculateDeviceMargin(DeviceType deviceType, String currentSwVersion) {
        return isOlderEdgeReader(deviceType, currentSwVersion) ? EDGE_DATA_MARGIN : 0;
    }

    private String calculateElapsedTime(long initialTime, long currentTime) {
        // Milliseconds become whole seconds; e.g. 150000 ms gives "150 sec (~ 2 min)".
        long diff = (currentTime - initialTime) / 1000;
        if (diff > 60) {
            long min = diff / 60;
            return diff + " sec (~ " + min + " min)";
        }

        return diff + " seconds";
    }

    private double calculateProgress(File file, byte[] result) {
        // Example: a chunk written at offset 51200 of a 102400-byte file gives 0.5, shown as "50
        // %".
        return (double) lastWrittenOffset(result) / file.length();
    }

    public static void cancelUpdate() {
        if (updateDisposable != null) {
            updateDisposable.dispose();
            updateDisposable.clear();
            updateDisposable = null;
        }
    }

    private String formatProgress(double progress) {
        return new DecimalFormat("#.## %").format(progress);
    }

    private Single<BluetoothGattCharacteristic> getDataCharacteristic(RxBleConnection connection) {
        if (configuredDataCharacteristic != null) {
            return Single.just(configuredDataCharacteristic);
        } else {
            // The default write type is a write with response, so a rejected write fails with a
            // BleGattCharacteristicException carrying the status that handleError checks.
            return connection.discoverServices()
                    .flatMap(services -> services.getService(AssignedNumbers.Service.DEVICE_ADMIN.uuid)
                            .map(service -> service.getCharacteristic(AssignedNumbers.Characteristic.ADMIN_OTA_DATA.uuid))
                            .map(characteristic -> {
                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                return characteristic;
                            })
                    );
        }
    }

    private int getNextOffset(BleOtaFileSplitter.FileChunk fileChunk, byte[] result) {
        // RxAndroidBle's write emits the bytes written, whose header starts with the offset sent.
        // Example: offset 4000 plus a 503-byte chunk gives 4503.
        return fileChunk.thisChunkSize + lastWrittenOffset(result);
    }

    private void handleError(Throwable throwable) {
        configuredDataCharacteristic = null;

        // The loop's subscription has already ended with this error, so each recovering branch
        // must start it again.
        if (isOtaCompleteResult(throwable)) {
            notifyComplete();
        } else if (isGattOutOfRangeError(throwable)) {
            notifyAndRetryFromLatest(throwable);
        } else if (isOutOfSyncError(throwable)) {
            Timber.e(throwable, "BLE OTA out of sync error we should be able to recover from offset.");
            restartLoopAfterOffsetRead = true;
            startFromDeviceOffset();
        } else {
            notifyError(throwable);
        }
    }

    private boolean isGattOutOfRangeError(Throwable throwable) {
        return throwable instanceof BleGattCharacteristicException &&
                ((BleGattCharacteristicException) throwable).getStatus() == GATT_OUT_OF_RANGE;
    }

    private boolean isOlderEdgeReader(DeviceType deviceType, String currentSwVersion) {
        // Semver parses the version strictly, so it must be a full major.minor.patch string.
        boolean isOlderSwVersion = new Semver(currentSwVersion).isLowerThan(EDGE_MIN_VERSION);
        return isOlderSwVersion && (deviceType == DeviceType.PROXY_EDGE);
    }

    private boolean isOtaCompleteResult(Throwable throwable) {
        return throwable instanceof BleGattCharacteristicException &&
                ((BleGattCharacteristicException) throwable).getStatus() == OTA_DONE;
    }

    private boolean isOutOfSyncError(Throwable throwable) {
        return throwable instanceof BleGattCharacteristicException &&
                ((BleGattCharacteristicException) throwable).getStatus() == OTA_EXPECT;
    }

    private int lastWrittenOffset(byte[] result) {
        return ByteBuffer.wrap(result, 0, 4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getInt();
    }

    @SuppressLint("CheckResult")
    private void notifyAndRetryFromLatest(Throwable throwable) {
        retryCount = retryCount + 1;
        // retryCount is reset on every successful write, so this limit counts consecutive
        // failures; the sixth in a row becomes a terminal error.
        if (retryCount > MAX_AUTO_RETRIES) {
            notifyError(new RuntimeException("BLE OTA error after retrying " + MAX_AUTO_RETRIES + " times.", throwable));
        } else {
            Timber.e(throwable, "BLE OTA error retrying from last known offset. Retry count: %s", retryCount);
            updateProgressObservable.onNext(BleOtaUpdateProgress.AUTO_RETRY(retryCount));
            // The offset subject still holds the failed offset, so the re-subscribed loop repeats
            // that chunk straight away after the 2-second delay.
            updateDisposable.add(Single.just(new Object())
                    .delay(2, TimeUnit.SECONDS)
                    .subscribe(ignored -> this.prepareUpdateLoop()));
        }
    }

    private void notifyComplete() {
        updateProgressObservable.onNext(BleOtaUpdateProgress.COMPLETE());
    }

    private void notifyError(Throwable throwable) {
        Timber.e(throwable, "BLE OTA write error.");
        updateProgressObservable.onNext(BleOtaUpdateProgress.ERROR(throwable.getMessage()));
    }

    private void notifyProgressAndContinue(Pair<BleOtaFileSplitter.FileChunk, byte[]> fileChunkRead, long updateStartTime) {
        Timber.d("BLE OTA write success. Progress %s. Elapsed time: %s. Result: %s",
                formatProgress(calculateProgress(updateImageFile, fileChunkRead.second)),
                calculateElapsedTime(updateStartTime, System.currentTimeMillis()),
                Arrays.toString(fileChunkRead.second));

        retryCount = 0;
        updateProgressObservable.onNext(BleOtaUpdateProgress.PROGRESS(calculateProgress(updateImageFile, fileChunkRead.second)));
        // This emission makes combineLatest fire again and write the next chunk.
        writeFromOffsetObservable.onNext(getNextOffset(fileChunkRead.first, fileChunkRead.second));
    }

    private BehaviorSubject<RxBleConnection> prepareConnectionObservable(RxBleDevice device) {
        BehaviorSubject<RxBleConnection> subject = BehaviorSubject.create();
        // Connection errors are passed on to the subject, which ends it; the loop and the offset
        // read then fail through their error handlers.
        updateDisposable.add(
                device.establishConnection(false)
                        .flatMap(connection -> connection.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 1, TimeUnit.SECONDS)
                                .andThen(connection.requestMtu(517))
                                .toObservable()
                                .map(mtu -> connection)
                        )
                        .subscribe((connection) -> subject.onNext(connection), (e) -> subject.onError(e)));
        return subject;
    }

    /**
     * The margin is 9 bytes, or 14 for older PROXY_EDGE firmware; with a 517-byte MTU, 508 data
     * bytes plus the 6-byte header are written.
     */
    private void prepareUpdateLoop() {
        // bytes of the MTU kept free besides the chunk data
        int margin = calculateDeviceMargin(deviceType, currentSwVersion) + 9;

        updateDisposable.add(
                Observable.combineLatest(writeFromOffsetObservable, connectionObservable,
                        (writeFromOffset, connection) -> new Pair(writeFromOffset, connection))
                        .flatMap(stateUpdate -> {
                            // The offset is passed as initialOffset with chunk index 0, so every
                            // chunk is read fresh from the current offset instead of by index.
                            int writeFromOffset = (int) stateUpdate.first;
                            RxBleConnection currentConnection = (RxBleConnection) stateUpdate.second;
                            int chunkSize = currentConnection.getMtu() - margin;
                            BleOtaFileSplitter.FileChunk fileChunkRead =
                                    BleOtaFileSplitter.readFileChunk(updateImageFile, 0, chunkSize, writeFromOffset);

                            // The explicit offset is put in the header, rather than the
                            // index-based offset of the no-argument overload.
                            return getDataCharacteristic(currentConnection)
                                    .flatMap(dataCharacteristic ->
                                            currentConnection.writeCharacteristic(dataCharacteristic, fileChunkRead.buildChunkOtaData(writeFromOffset)))
                                    .toObservable()
                                    .flatMap(result -> Observable.just(new Pair(fileChunkRead, result)));
                        })

                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (result) -> notifyProgressAndContinue(result, updateStartTime),
                                (e) -> handleError(e)
                        )
        );
    }

    @SuppressLint("CheckResult")
    private void startFromDeviceOffset() {
        updateDisposable.add(connectionObservable
                .flatMap(conn -> conn.readCharacteristic(AssignedNumbers.Characteristic.ADMIN_OTA_DATA.uuid).toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (result) -> {
                            // A zero first byte means bytes 1–4 hold the little-endian offset to
                            // resume from; any other first byte, or a read error, restarts at 0.
                            byte diffFil = ByteBuffer.wrap(result, 0, 1).get();
                            if (diffFil == 0) {
                                int startFromOffset = ByteBuffer.wrap(result, 1, 4)
                                        .order(ByteOrder.LITTLE_ENDIAN).getInt();
                                startFromSpecificOffset(startFromOffset);
                            } else {
                                startFromSpecificOffset(0);
                            }
                            Timber.d("BLE OTA Read offset result %s", Arrays.toString(result));
                        },
                        (e) -> {
                            Timber.e(e, "BLE OTA Read offset error.");
                            startFromSpecificOffset(0);
                        }
                ));
    }

    private void startFromSpecificOffset(Integer offset) {
        writeFromOffsetObservable.onNext(offset);
        // Cleared before restarting so one resync re-subscribes the loop only once.
        if (restartLoopAfterOffsetRead) {
            restartLoopAfterOffsetRead = false;
            prepareUpdateLoop();
        }
    }

    public Observable<BleOtaUpdateProgress> runUpdate() {
        Timber.d("Starting BLE OTA update for fixtureId %s to image %s", fixtureId, updateImageFile.getName());

        updateStartTime = System.currentTimeMillis();
        // The loop is subscribed before the offset read, so the first offset emitted starts
        // writing without a second loop being added.
        prepareUpdateLoop();
        startFromDeviceOffset();

        return updateProgressObservable;
    }
}
