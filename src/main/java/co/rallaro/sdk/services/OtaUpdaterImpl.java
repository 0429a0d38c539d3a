/*
 * Chooses between two OTA update paths: the L2CAP updater when both the reader's software version
 * and the phone's API level allow it, and BleOtaUpdater otherwise.
 */
package co.rallaro.sdk.services;

import android.annotation.SuppressLint;
import android.os.Build;

import co.rallaro.sdk.api.DeviceType;

import com.polidea.rxandroidble2.RxBleDevice;
import com.vdurmont.semver4j.Semver;

import io.reactivex.Observable;

import java.io.File;

import timber.log.Timber;

class OtaUpdaterImpl implements OtaUpdater {
    private static final String MIN_L2CAP_SW_VERSION = "1.26.11";

    @Override
    public boolean currentReaderSwSupportsL2Cap(final String currentSwVersion) {
        // Compares semantic versions, so "1.26.10" is below the minimum, while "1.26.11" and
        // "1.27.0" qualify.
        final Semver rdrSwVer = new Semver(currentSwVersion);
        boolean supported = rdrSwVer.isGreaterThanOrEqualTo(MIN_L2CAP_SW_VERSION);
        if (supported) {
            Timber.d("L2CAP Update supported by reader!");
            return true;
        }
        Timber.d("L2CAP Update not supported by reader.");
        return false;
    }

    @Override
    public boolean l2CapIsSupportedByPhone() {
        // API level 29 is the threshold because BluetoothDevice.createInsecureL2capChannel, used
        // by L2CapBleOtaUpdater, exists from that level.
        boolean supported = Build.VERSION.SDK_INT >= 29;
        if (supported) {
            Timber.d("L2CAP Update supported by phone!");
            return true;
        }
        Timber.d("L2CAP Update not supported by phone.");
        return false;
    }
    
    @SuppressLint("NewApi")
    @Override
    public Observable<BleOtaUpdateProgress> runUpdate(final RxBleDevice device, final String fixtureId, final DeviceType deviceType,
            final String currentSwVersion, final File updateImageFile) {

        // The reader check runs first, and && skips the phone check and its log when the reader
        // check fails; the NewApi suppression above depends on this runtime guard.
        if (currentReaderSwSupportsL2Cap(currentSwVersion) && l2CapIsSupportedByPhone()) {
            Timber.d("Starting L2CAP update.");
            return new L2CapBleOtaUpdater(device,
                    fixtureId,
                    deviceType,
                    currentSwVersion,
                    updateImageFile).runUpdate();
        }
        Timber.d("Starting update.");
        return new BleOtaUpdater(device,
                fixtureId,
                deviceType,
                currentSwVersion,
                updateImageFile).runUpdate();
    }
}
