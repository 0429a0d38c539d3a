/*
 * Turns BLE scanning into an rx Observable of reader advertisements. scan first rejects unusable
 * cases: the BACKGROUND_SCREEN_ON mode, scanning being unavailable, or an API level below 21. It
 * then builds a cold observable in which each subscription starts its own LE scan. That scan is
 * filtered on the door service UUID and one UUID per registered facility. While subscribed, the
 * scan also watches mobile access state changes and fails once scanning becomes unavailable.
 * Unsubscribing stops the scan and drops that state watch. The listener-based scan overload
 * forwards advertisements and errors from the observable to a BluetoothAdvertisementListener.
 */
package com.mellarel.security.mobileaccess;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import rx.subscriptions.Subscriptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.Subscriber;
import rx.Subscription;

class BluetoothScanner implements BluetoothAdvertisementScanner {
    private static final Logger LOG = LoggerFactory.getLogger(BluetoothScanner.class);

    private final Environment mEnvironment;
	private final BluetoothAdapter mBluetoothAdapter;

    /**
     * Facilities to find. Changes will not be picked up whilst a scan is in progress.
     */
    private int[] mRegisteredFacilityIds;

    BluetoothScanner(Context context, Environment environment, int[] registeredFacilityIds) {
		mEnvironment = environment;
		// Adapter lookup happens once at construction, so the Bluetooth system service must exist
		// when this object is created.
		mBluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mRegisteredFacilityIds = registeredFacilityIds;
	}

    @SuppressLint("Assert")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Observable<BluetoothAdvertisement> startScanForLollipopAndAbove(final BluetoothScanMode scanMode, final int[] facilityIds) {
        return Observable.create(new Observable.OnSubscribe<BluetoothAdvertisement>() {
            @Override
            public void call(final Subscriber<? super BluetoothAdvertisement> subscriber) {
                // Each state change rechecks availability. The error message joins the state names
                // with ", ", so states X and Y produce "(states: X, Y)".
                Subscription accessStateSubscription = mEnvironment.mobileAccessStatesChanged().subscribe(new Action1<Collection<MobileAccessState>>() {
                    @Override
                    public void call(Collection<MobileAccessState> mobileAccessStates) {
                        if (!mEnvironment.isBluetoothScanningAvailable()) {
                            List<String> states = new ArrayList<>(mobileAccessStates.size());
                            for (MobileAccessState state : mobileAccessStates) {
                                states.add(state.name());
                            }
                            String error = TextUtils.join(", ", states);
                            subscriber.onError(new BluetoothScannerException("Bluetooth became unavailable (states: " + error + ")"));
                        }
                    }
                });

                final ScanCallback scanCallback = new ScanCallback() {
                    @Override
                    public void onScanFailed(int errorCode) {
                        // Android scan error codes are passed through in the message unchanged.
                        subscriber.onError(new BluetoothScannerException("Scan failed with error (code: " + errorCode + ")"));
                    }

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        // Every scan result becomes a new peripheral and advertisement object. No
                        // deduplication is done here.
                        final BluetoothDevice device = result.getDevice();
                        final BluetoothPeripheral peripheral = new DefaultBluetoothPeripheral(device);
                        final BluetoothAdvertisement advertisement = new BluetoothAdvertisement(peripheral, result, 0.0);
                        subscriber.onNext(advertisement);
                    }
                };

                // Android delivers a result that matches any one filter. Facility IDs {7, 9}
                // therefore give three filters: the door UUID plus one per ID.
                List<ScanFilter> filters = new ArrayList<ScanFilter>();

                // Always register to find readers configured in door mode.
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(Util.DOOR_SERVICE_UUID)).build());

                for (int id : facilityIds) {
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(Util.mobileReaderServiceUuid(id))).build());
                }
                // The mode's getValue() must be one of the ScanSettings scan mode constants.
                ScanSettings settings = new ScanSettings.Builder().setScanMode(scanMode.getValue()).build();

                LOG.info("Scanning started");
                // getBluetoothLeScanner() can return null when Bluetooth is off.
                mBluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, scanCallback);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        // The null check protects the stopScan call, because the scanner is
                        // unavailable once Bluetooth is switched off.
                        if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                            LOG.info("Scanning stopped");
                            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                        }
                        // Unsubscribing the state watch here means it lives exactly as long as the
                        // scan.
                        accessStateSubscription.unsubscribe();
                    }
                }));
            }
        });
    }

    @Override
    public void scan(BluetoothScanMode scanMode, final BluetoothAdvertisementListener advertisementListener) {
        // The returned Subscription is not kept, so a scan started through this overload runs
        // until it errors.
        scan(scanMode).subscribe(new NextErrorSubscriber<BluetoothAdvertisement>() {
            @Override
            public void onError(Throwable e) {
                advertisementListener.onBluetoothAdvertisementError(e);
            }

            @Override
            public void onNext(BluetoothAdvertisement bluetoothAdvertisement) {
                advertisementListener.onBluetoothAdvertisement(bluetoothAdvertisement);
            }
        });
    }

	public Observable<BluetoothAdvertisement> scan(BluetoothScanMode scanMode) {
        // This mode yields an observable that never emits, never completes and starts no scan.
        if (scanMode.equals(BluetoothScanMode.BACKGROUND_SCREEN_ON)) {
            return Observable.never();
        }
        // Availability is checked when scan() is called, not when the result is subscribed.
        if (!mEnvironment.isBluetoothScanningAvailable()) {
			return Observable.error(new BluetoothScannerException("Unable to start scanning due to BLE scanning being unavailable"));
		} else {
            if (Build.VERSION.SDK_INT >= 21) {
                // The array reference is captured here, and its contents are read when the scan
                // starts.
                final int[] facilityIds = mRegisteredFacilityIds;
                return this.startScanForLollipopAndAbove(scanMode, facilityIds);
            } else {
                return Observable.error(new BluetoothScannerException("Unable to start scan due to incorrect version"));
            }
        }
	}
}
