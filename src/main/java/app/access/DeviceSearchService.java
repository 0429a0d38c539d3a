/*
 * Runs a Bluetooth scan and publishes found devices to subscribers through a subject. observe
 * starts a new scanner when no search exists or the SDK context has changed, stopping the old one;
 * otherwise it returns the running search. Each scanner's callback holds that search's subject and
 * context reference, and the callback clears the reference when scanning stops.
 */
package app.access;

import android.content.Context;

import app.access.models.DeviceStatus;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.subjects.PublishSubject;


class DeviceSearchService implements DeviceStatusSource {
    private PublishSubject<DeviceStatus> emitter;
    private ReentrantLock lock = new ReentrantLock();
    private BleScanner scanner;

    private AtomicReference<WeakReference<Context>> contextRef = new AtomicReference<>(new WeakReference<>(null));

    @Override
    public void close() {
        // Stops the current scanner (observe stops an older one); the field is read without the lock.
        BleScanner current = this.scanner;
        if (current != null) {
            current.stopScan();
        }
    }

    @Override
    public Observable<DeviceStatus> observe(int duration) {
        this.lock.lock();
        try {
            AccessContext core = AccessSdk.getCore();
            // A running search is shared as long as the context has not changed
            if (this.emitter == null || this.contextRef.get().get() != core.getContext()) {
                if (this.scanner != null) {
                    this.scanner.stopScan();
                }
                this.emitter = PublishSubject.create();
                WeakReference<Context> reference = new WeakReference<>(core.getContext());
                // A new AtomicReference is made rather than set, so an older scanner's callback
                // can only clear its own reference.
                this.contextRef = new AtomicReference<>(reference);
                Context context = core.getContext();
                final PublishSubject<DeviceStatus> currentEmitter = this.emitter;
                final AtomicReference<WeakReference<Context>> currentContextRef = this.contextRef;
                this.scanner = new BleScanner(context, new SearchScanCallback(currentContextRef, currentEmitter));
                // A positive duration starts a timed scan, while zero or a negative value scans
                // until stopped.
                if (duration > 0) {
                    this.scanner.startTimedScan(duration);
                } else {
                    this.scanner.startScan();
                }
            }
            // hide keeps callers from pushing events into the subject.
            Observable<DeviceStatus> observable = this.emitter.hide();
            return observable.share();
        } finally {
            this.lock.unlock();
        }
    }
}
