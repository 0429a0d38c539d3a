/*
 * Turns scanner events into subject events for one device search. A failed scan start becomes an
 * error, the end of scanning completes the stream and clears the shared context reference, and
 * found peripherals are wrapped as device statuses.
 */
package app.access;

import android.content.Context;

import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.exceptions.AlDeviceException;
import com.allegion.accesssdk.exceptions.AlException;
import com.allegion.core.exception.BleException;

import app.access.models.DeviceStatus;

import timber.log.Timber;


import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.subjects.PublishSubject;


final class SearchScanCallback implements BleScanner.Callback {
    final AtomicReference contextRef;
    final PublishSubject subject;

    SearchScanCallback(AtomicReference atomicReference, PublishSubject eventSubject) {
        this.contextRef = atomicReference;
        this.subject = eventSubject;
    }

    @Override
    public void onScanFailed(BleException error) {
        this.subject.onError(new AlException(AlErrorCode.SEARCH_FAILED_TO_START, "Unable to start scan", "", error));
    }

    @Override
    public void onScanningChanged(boolean running) {
        if (!running) {
            this.subject.onComplete();
            // Clearing the context makes the next observe call start a new scanner, and any later
            // found devices are dropped.
            this.contextRef.set(new WeakReference<>(null));
        }
    }

    @Override
    public void onDeviceFound(BlePeripheral peripheral) {
        Context context = (Context) ((WeakReference) this.contextRef.get()).get();
        // Devices are dropped when the peripheral is null or the search context has been collected
        // or cleared.
        if (peripheral == null || context == null) {
            return;
        }
        try {
            this.subject.onNext(new DeviceStatus(new PlatinumDevice(peripheral)));
        } catch (AlDeviceException e) {
            // A peripheral that cannot be wrapped is logged and skipped, and the stream stays
            // open.
            Timber.e(e, "Unable to create platinum device");
        }
    }
}
