/*
 * Reads six characteristics from a BLE device over an RxBleConnection and publishes the outcome as
 * HealthReadStatus events. The constructor starts all six reads at once and zips them into one
 * HealthResult held by readObservable. readHealth then subscribes to that subject and turns its
 * value or error into a COMPLETE status or an error on healthObservable. Because readObservable is
 * a BehaviorSubject, readHealth still gets a result that arrived before it was called. The static
 * CompositeDisposable is shared by every instance, so a new instance cancels reads still running
 * from an earlier one.
 */
package co.rallaro.sdk.services;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import co.rallaro.sdk.api.HealthResult;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class HealthReader{

    /**
     * Seconds allowed for each single read attempt.
     */
    private final static int HEALTH_READ_TIMEOUT = 3;

    //Number of retries to read a characteristic before forcing a failure
    private final static int MAX_AUTO_RETRIES = 3;
    private final BehaviorSubject<HealthResult> readObservable;
    private final BehaviorSubject<HealthReadStatus> healthObservable;

    // Connection and start time used to compute the read elapsed time
    private RxBleConnection connection;
    /**
     * Set in readHealth, so the logged elapsed time counts from that call, not from the
     * constructor where the reads begin.
     */
    private long startReadTime;

    /**
     * Shared by all six reads, so it counts failed attempts across the whole zip.
     */
    private int retryCount = 0;  //for keeping track of retries on read failure

    private static CompositeDisposable operationDisposable;

    public HealthReader(RxBleConnection _connection){
        cancelReadHealth();

        connection = _connection;
        operationDisposable = new CompositeDisposable();
        // healthObservable must exist before prepareHealthReadObservable runs, because a null
        // connection reports its error through it right away; readObservable then never emits.
        healthObservable = BehaviorSubject.<HealthReadStatus>create();
        readObservable = prepareHealthReadObservable(_connection);
    }

    private void notifyHealthReadFailure(Throwable throwable) {
        Timber.e(throwable);
        healthObservable.onError(throwable);
    }

    private void notifySuccess(HealthResult health){
        long elapsedTime = System.currentTimeMillis() - startReadTime;
        Timber.d("HealthReader success elapsedTime="+elapsedTime+"ms with "+retryCount+" read retries.");
        healthObservable.onNext(HealthReadStatus.COMPLETE(health));
    }

    private BehaviorSubject<HealthResult> prepareHealthReadObservable(RxBleConnection connection){
        BehaviorSubject<HealthResult> readObservable = BehaviorSubject.create();

        if(connection==null){
            notifyHealthReadFailure(new NullPointerException("HealthReader Connection is null"));
        } else {
            // Any read that still fails after its retries errors the whole zip; that error goes to
            // readObservable and ends in notifyHealthReadFailure.
            operationDisposable.add(Single.zip(
                    readModel(),
                    readHwVersion(),
                    readFwVersion(),
                    readSwVersion(),
                    readHealthData(),
                    readReceipt(),
                    HealthResultFactory.INSTANCE)
                    .subscribe(result -> readObservable.onNext((HealthResult) result),
                            throwable -> readObservable.onError((Throwable) throwable)
                    ));
        }
        return readObservable;
    }

    /**
     * timeout sits before retry, so each attempt gets its own 3 s, and retry(3) resubscribes up to
     * three times, for at most four attempts. Example: one timeout followed by a success adds
     * about 3 s and leaves retryCount at 1.
     */
    private Single<byte[]> readCharacteristicData(UUID uuid){
        return this.connection.readCharacteristic(uuid)
                .subscribeOn(Schedulers.io())
                .timeout(HEALTH_READ_TIMEOUT, TimeUnit.SECONDS)
                .doOnError(error -> retryCount++)
                .retry(MAX_AUTO_RETRIES);
    }

    private Single<byte[]> readFwVersion(){
        return readCharacteristicData(AssignedNumbers.Characteristic.FW_VER.uuid);
    }

    private Single<byte[]> readHealthData(){
        return readCharacteristicData(AssignedNumbers.Characteristic.HEALTH.uuid);
    }

    private Single<byte[]> readHwVersion(){
        return readCharacteristicData(AssignedNumbers.Characteristic.HW_VER.uuid);
    }

    private Single<byte[]> readModel(){
        return readCharacteristicData(AssignedNumbers.Characteristic.MODEL.uuid);
    }

    private Single<byte[]> readReceipt(){
        return readCharacteristicData(AssignedNumbers.Characteristic.COMMAND.uuid);
    }

    private Single<byte[]> readSwVersion(){
        return readCharacteristicData(AssignedNumbers.Characteristic.SW_VER.uuid);
    }

    /**
     * operationDisposable stays null afterwards until another HealthReader is constructed or
     * readHealth is called.
     */
    public void cancelReadHealth(){
        // Disposing cancels the zipped reads and any readHealth subscription. After that,
        // readHealth only gets a value readObservable already holds, since the reads are not
        // restarted.
        if(operationDisposable!=null) {
            operationDisposable.dispose();
            operationDisposable.clear();
            operationDisposable = null;
        }
    }

    public Observable<HealthReadStatus> readHealth(){
        startReadTime = System.currentTimeMillis();
        if(operationDisposable==null) {
            operationDisposable = new CompositeDisposable();
        }
        operationDisposable.add(readObservable.subscribe(responseData ->
                        notifySuccess(responseData),
                throwable -> notifyHealthReadFailure(throwable)));
        return healthObservable;
    }

}
