package co.rallaro.sdk.services;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

import co.rallaro.sdk.api.diagnostic.DiagnosticClientCommand;
import co.rallaro.sdk.api.diagnostic.ReaderDiagnosticLogImpl;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Diagnostic Client that handles the RxAndroidBle connection and subscription.
 * <p>
 * This class communicates with the Diagnostic characteristic and returns data in string format.
 */
public class DiagnosticClient {
    private static final String DIAG_MAGIC = "70727879";
    /**
     * Static, so it is shared by every instance. Building a new client disposes the previous
     * client's subscriptions, leaving one active client at a time.
     */
    private static CompositeDisposable clientDisposable;
    /**
     * A BehaviorSubject, so a late subscriber still gets the latest row. Errors are pushed as
     * message text, so this stream never ends with an error.
     */
    private final BehaviorSubject<String> logObsservable = BehaviorSubject.create();
    private final BehaviorSubject<RxBleConnection> connectionObservable;
    private final String fixtureId;

    /**
     * Builds the diagnostic command from the magic prefix and the command value.
     */
    private byte[] getDiagCommand(DiagnosticClientCommand command) {
        // A two-digit command value makes ten hex digits, which BigInteger turns into five bytes.
        // A non-hex value throws NumberFormatException.
        String hexCommand = DIAG_MAGIC + command.getValue();
        BigInteger bigInteger = new BigInteger(hexCommand, 16);
        // toByteArray gives minimal two's-complement bytes. The prefix starts with 7, so the top
        // bit is clear, no sign byte is prepended and no leading byte is dropped. An odd-length
        // command value shifts every nibble.
        return bigInteger.toByteArray();
    }

    /**
     * Creates the RxAndroidBle connection observable.
     * <p>
     * Requests the connection priority and the MTU before the connection is emitted.
     *
     * @param bleDevice RxAndroidBle device
     */
    private BehaviorSubject<RxBleConnection> prepareConnectionObservable(RxBleDevice bleDevice) {
        // Replays the current connection to subscribers that attach after it was established.
        BehaviorSubject<RxBleConnection> connectionObservable = BehaviorSubject.create();

        // Passing false asks RxAndroidBle for a direct connection rather than auto-connect.
        // Priority 1 is Android's high connection priority, and 517 is the largest MTU Android
        // lets an app request.
        clientDisposable.add(bleDevice.establishConnection(false)
                .flatMap(rxBleConnection -> rxBleConnection.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 1, TimeUnit.SECONDS).andThen(rxBleConnection.requestMtu(517)).toObservable().map(integer -> rxBleConnection))
                .retry(5)
                .subscribe(connectionObservable::onNext, throwable -> connectionObservable.onError(throwable))
        );
        return connectionObservable;
    }

    /**
     * Subscribes to the connection, sends the diagnostic command START on the diagnostic characteristic
     * and emits each received diagnostic log row.
     *
     * @return observable with string lines (log rows)
     */
    @SuppressLint("CheckResult")
    public Observable<String> subscribeLogs() {
        byte[] diagCommand = getDiagCommand(DiagnosticClientCommand.START);

        // Requires clientDisposable to be set, so call this only while the client is live; after
        // cancelSubscription it is null.
        clientDisposable.add(connectionObservable.subscribe(rxBleConnection -> {
            rxBleConnection.setupNotification(AssignedNumbers.Characteristic.DIAGNOSTIC.uuid)
                    .doOnNext(o -> {
                        // The written bytes are ignored; only a failure is reported, as a text
                        // row.
                        rxBleConnection.writeCharacteristic(
                                AssignedNumbers.Characteristic.DIAGNOSTIC.uuid,
                                diagCommand)
                                .retry(5L)
                                .subscribe(bytes -> {

                                }, throwable -> logObsservable.onNext(throwable.getMessage()));
                    }).flatMap(connectionObservable -> connectionObservable).subscribe(bytes -> {
                        String row = new ReaderDiagnosticLogImpl(bytes).toString();
                        logObsservable.onNext(row);
                        Timber.d("DiagnosticClient "+row);
                    }
                    , throwable -> logObsservable.onNext(throwable.getMessage()));
        }, throwable -> logObsservable.onNext(throwable.getMessage())));
        return logObsservable;
    }

    /**
     * Cancels all client subscribers and disposes them.
     */
    public static void cancelSubscription() {
        // The null check lets this run repeatedly, including from the constructor before any
        // client exists.
        if (clientDisposable != null) {
            clientDisposable.dispose();
            clientDisposable.clear();
            clientDisposable = null;
        }

    }

    DiagnosticClient(RxBleDevice bleDevice, String fixtureId) {
        // Order matters: the old composite is disposed and a new one created before
        // prepareConnectionObservable adds to it. Running that call first would add to a null or
        // disposed composite.
        cancelSubscription();
        clientDisposable = new CompositeDisposable();
        this.fixtureId = fixtureId;
        connectionObservable = prepareConnectionObservable(bleDevice);
    }

}
