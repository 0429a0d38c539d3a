package co.rallaro.sdk.services;

import co.rallaro.sdk.api.DeviceType;
import com.polidea.rxandroidble2.RxBleDevice;
import io.reactivex.Observable;
import java.io.File;

/** Sends a software image to a fixture over BLE and reports the progress. */
interface OtaUpdater {
    boolean currentReaderSwSupportsL2Cap(String currentSwVersion);

    boolean l2CapIsSupportedByPhone();

    Observable<BleOtaUpdateProgress> runUpdate(RxBleDevice device, String fixtureId, DeviceType deviceType,
                                               String currentSwVersion, File updateImageFile);
}
