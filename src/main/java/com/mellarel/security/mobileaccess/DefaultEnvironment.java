/*
 * Reports what blocks the SDK on this device as lists of state enums, and wraps the Android checks
 * behind them: Bluetooth, NFC, location services, runtime permissions, lock screen, displays and
 * fingerprints. The get methods poll the current conditions on demand. The matching Changed
 * streams merge several triggers: system broadcasts, the app entering the foreground, credential
 * availability and cloud connection errors. On each trigger they re-poll the full list and emit
 * only when it differs from the last one. Several checks depend on the Android version, so the
 * same device state can give different lists on different OS versions.
 */
package com.mellarel.security.mobileaccess;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.view.Display;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;

import rx.subscriptions.Subscriptions;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

class DefaultEnvironment implements Environment {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultEnvironment.class);

    /**
     * Controls which feature checks run. With an empty set, getFeatureStates always returns an
     * empty list.
     */
    private final EnumSet<SdkFeature> mEnabledFeatures;
    private final Context mContext;
    private final NfcStatus mNfcStatus;
    private final ActivityMonitoringService mActivityMonitoringService;
    private final FidoService mFidoService;
    private final NotificationService mNotificationService;
    private final UpdatesService mUpdatesService;

    DefaultEnvironment(
            Context context,
            NfcStatus nfcStatus,
            FidoService fidoService,
            ActivityMonitoringService activityMonitoringService,
            UpdatesService updatesService,
            NotificationService notificationService,
            EnumSet<SdkFeature> enabledFeatures) {
        mContext = context;
        mNfcStatus = nfcStatus;
        mFidoService = fidoService;
        mActivityMonitoringService = activityMonitoringService;
        mUpdatesService = updatesService;
        mNotificationService = notificationService;
        mEnabledFeatures = enabledFeatures;
    }

    private boolean isBackgroundLocationRequired() {
        // Android 10 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private boolean isLocationRequired() {
        // Android 6 and later. Below this, every location check counts as satisfied.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isBluetoothScanningPermissionRequired() {
        // Android 12 and later, which have the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime
        // permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    private boolean isBluetoothConnectPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    private boolean isVersionCorrect() {

        // Only versions below Lollipop count as unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Subscription addBroadcastReceiver(final String action, final Action2<Context, Intent> listener) {
        final Context sourceContext = mContext;
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.call(context, intent);
            }
        };

        sourceContext.registerReceiver(receiver, new IntentFilter(action));

        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                // A failed unregister, for example a second unsubscribe, is logged rather than
                // thrown to the caller.
                try {
                    sourceContext.unregisterReceiver(receiver);
                } catch (RuntimeException e) {
                    LOG.error("unregisterReceiver error", e);
                }
            }
        });
    }

    /**
     * Reduces any stream to a stream of zeroes so streams of different types can be merged as
     * plain triggers; the value itself is never read.
     */
    private static <T> Observable<Integer> toZeroes(Observable<T> stream) {
        return stream.map(new Func1<T, Integer>() {
            @Override
            public Integer call(T s) {
                return 0;
            }
        });
    }

    @Override
    public Observable<Collection<SdkFeatureState>> featureStatesChanged() {
        final Observable<Integer> cloudConnectionStateChanged =
                toZeroes(mUpdatesService.cloudConnectionErrorStateChanged());
        final Observable<Integer> notificationChanges;
        // Notification changes only trigger when that feature is enabled. Each foreground entry is
        // mapped to the enabled flag, and distinctUntilChanged lets only the first check and later
        // toggles through.
        if (mEnabledFeatures.contains(SdkFeature.NOTIFICATIONS)) {
            notificationChanges = toZeroes(mActivityMonitoringService
                    .applicationEnteredForeground()
                    .map(new Func1<Activity, Boolean>() {
                        @Override
                        public Boolean call(Activity activity) {
                            return mNotificationService.isNotificationsEnabled();
                        }
                    })
                    .distinctUntilChanged());
        } else {
            // An empty stream keeps the merge shape the same when notifications are not an enabled
            // feature.
            notificationChanges = toZeroes(Observable.empty());
        }

        return Observable
                .merge(cloudConnectionStateChanged,
                        notificationChanges)


                // re-poll the current states on any trigger
                .map(new Func1<Integer, Collection<SdkFeatureState>>() {
                    // The trigger value is ignored; every trigger re-reads all feature states from
                    // scratch.
                    public Collection<SdkFeatureState> call(Integer boop) {
                        return getFeatureStates();
                    }
                })

                // only emit when the states have changed
                .distinctUntilChanged(new Func2<Collection<SdkFeatureState>, Collection<SdkFeatureState>, Boolean>() {
                    @Override
                    public Boolean call(Collection<SdkFeatureState> states, Collection<SdkFeatureState> next) {


                        // List equality compares element by element in order. The checks always
                        // add states in a fixed order, so the same conditions always give equal
                        // lists.
                        return states.equals(next);
                    }
                })
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }

    @Override
    public Collection<SdkFeatureState> getFeatureStates() {
        final List<SdkFeatureState> ret = new ArrayList<>();

        if (!mEnabledFeatures.isEmpty()) {
            // A cloud connection error is reported only when at least one feature is enabled.
            if (mUpdatesService.hasCloudConnectionError()) {
                ret.add(SdkFeatureState.ERROR_CLOUD_CONNECTION_FAILED);
            }
        }

        if (mEnabledFeatures.contains(SdkFeature.NOTIFICATIONS)) {
            if (!mNotificationService.isNotificationsEnabled()) {
                ret.add(SdkFeatureState.ERROR_NOTIFICATIONS_DISABLED);
            }
        }

        return ret;
    }

    @Override
    public Observable<Collection<MobileAccessState>> mobileAccessStatesChanged() {
        // Each subscriber registers its own receiver for location, Bluetooth and NFC adapter
        // changes. The receiver lives until that subscriber unsubscribes.
        Observable<Intent> locationAndBTChanged = Observable.unsafeCreate(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(Subscriber<? super Intent> observer) {

                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        observer.onNext(intent);
                    }
                };

                //Register broadcast receivers to get events when BT, NFC and Location state changes
                IntentFilter broadcasts = new IntentFilter();
                broadcasts.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
                broadcasts.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                broadcasts.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
                mContext.registerReceiver(receiver, broadcasts);

                // Ties unregistering to unsubscription, so the receiver is not left registered
                // after the stream is no longer used.
                observer.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        mContext.unregisterReceiver(receiver);
                    }
                }));
            }
        });

        // the general permission for location aren't 'broadcasted' so they can't easily be observed
        // but instead check on return to app, the only necessary time can be changed from the system
        // app settings page
        final Observable<Integer> locationPermissionObservable = toZeroes(
                mActivityMonitoringService
                        .applicationEnteredForeground()
                        .map(new Func1<Activity, Boolean>() {
                            @Override
                            public Boolean call(Activity activity) {
                                return isLocationPermissionsEnabled();
                            }
                        })
                        .distinctUntilChanged());

        // Background location permission is re-read on each foreground entry for the same reason
        // as foreground location: permission changes made in system settings are not broadcast.
        final Observable<Integer> backGroundLocationObservable = toZeroes(
                mActivityMonitoringService
                        .applicationEnteredForeground()
                        .map(new Func1<Activity, Boolean>() {
                            @Override
                            public Boolean call(Activity activity) {
                                   return isBackgroundLocationPermissionsEnabled();
                            }
                        })
                        .distinctUntilChanged());


        // Any of the four triggers causes a full re-poll. Credential availability changes are
        // among them because they can add or remove ERROR_NO_CREDENTIALS.
        return Observable
                .merge(
                        // any changes in state of credentials availability = a new set to poll
                        toZeroes(mFidoService.credentialAvailabilityChanged()),
                        toZeroes(locationAndBTChanged),
                        locationPermissionObservable,
                        backGroundLocationObservable)

                // re-poll the current states on any trigger
                .map(new Func1<Integer, Collection<MobileAccessState>>() {
                    public Collection<MobileAccessState> call(Integer boop) {
                        return getMobileAccessStates();
                    }
                })

                // only emit when the states have changed
                .distinctUntilChanged(new Func2<Collection<MobileAccessState>, Collection<MobileAccessState>, Boolean>() {
                    @Override
                    public Boolean call(Collection<MobileAccessState> states, Collection<MobileAccessState> next) {

                        // Order-sensitive list equality works here because getMobileAccessStates
                        // always checks in the same order.
                        return states.equals(next);
                    }
                })
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }

    /**
     * Poll current state of things
     *
     * @return the current mobile access states
     */
    @Override
    public Collection<MobileAccessState> getMobileAccessStates() {

        // The list order follows the order of the checks. For example, on Android 12 with
        // Bluetooth off, BLUETOOTH_SCAN denied and everything else fine, it returns
        // BLE_ERROR_DISABLED followed by BLE_ERROR_NO_BLUETOOTH_SCAN_PERMISSION.
        final List<MobileAccessState> ret = new ArrayList<>();

        if (!isDeviceSupported()) {
            ret.add(MobileAccessState.ERROR_NO_BLE_FEATURE);
        }
        if (!isVersionCorrect()) {
            ret.add(MobileAccessState.ERROR_UNSUPPORTED_OS_VERSION);
        }
        if (!mFidoService.hasCredentials()) {
            ret.add(MobileAccessState.ERROR_NO_CREDENTIALS);
        }

        if (!isLocationEnabled()) {
            ret.add(MobileAccessState.BLE_ERROR_LOCATION_SERVICE_DISABLED);
        }

        if (!isLocationPermissionsEnabled()) {
            ret.add(MobileAccessState.BLE_ERROR_NO_LOCATION_PERMISSION);
        }

        if (!isBackgroundLocationPermissionsEnabled()) {
            ret.add(MobileAccessState.BLE_ERROR_NO_BACKGROUND_LOCATION_PERMISSION);
        }

        if (!isBluetoothEnabled()) {
            ret.add(MobileAccessState.BLE_ERROR_DISABLED);
        }

        // The two NFC states exclude each other: a device without NFC gets only NO_NFC_FEATURE,
        // and a device with NFC turned off gets only NFC_ERROR_DISABLED.
        if (!isNfcCapable()) {
            ret.add(MobileAccessState.NO_NFC_FEATURE);
        }

        if (isNfcCapable() && !isNfcCapableAndEnabled()) {
            ret.add(MobileAccessState.NFC_ERROR_DISABLED);
        }

        // Below Android 12 neither the scan nor the connect permission state is ever added.
        if (isBluetoothScanningPermissionRequired()) {
            if (!isBluetoothScanningPermissionsEnabled()) {
                ret.add(MobileAccessState.BLE_ERROR_NO_BLUETOOTH_SCAN_PERMISSION);
            }
        }

        if (isBluetoothConnectPermissionsRequired()) {
            if (!isBluetoothConnectPermissionsEnabled()) {
                ret.add(MobileAccessState.BLE_ERROR_NO_BLUETOOTH_CONNECT_PERMISSION);
            }
        }

        return ret;
    }

    @Override
    public boolean isBluetoothScanningAvailable() {

        final Collection<MobileAccessState> mobileAccessStates = getMobileAccessStates();
        // Any state in this list blocks scanning. Missing background location and the NFC states
        // do not, so they fall through to the checks below.
        for (MobileAccessState mobileAccessState : mobileAccessStates) {
            switch (mobileAccessState) {
                case ERROR_UNSUPPORTED_OS_VERSION:
                case ERROR_NO_CREDENTIALS:
                case ERROR_NO_BLE_FEATURE:
                case BLE_ERROR_LOCATION_SERVICE_DISABLED:
                case BLE_ERROR_NO_LOCATION_PERMISSION:
                case BLE_ERROR_DISABLED:
                case BLE_ERROR_NO_BLUETOOTH_SCAN_PERMISSION:
                case BLE_ERROR_NO_BLUETOOTH_CONNECT_PERMISSION:
                    return false;
            }
        }

        //BT scanning is available in the foreground on android 10+ without background location hence check for an active activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            //check activity here
            if (!mActivityMonitoringService.hasActiveActivity()) {
                //if we don't have an active activity, then we can't scan unless we have the BACKGROUND_LOCATION permissions
                return mContext.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_DENIED;
            }
        }

        // Below Android 10, or with an active activity, no further condition applies.
        return true;
    }

    /**
     * Function that checks is a device is currently locked
     *
     * @return true if the device is locked
     */
    @Override
    public boolean isDeviceLocked() {
        // requireNonNull throws if the keyguard service is unavailable instead of returning a
        // default.
        KeyguardManager myKM = Objects.requireNonNull((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE));
        return myKM.inKeyguardRestrictedInputMode();
    }

    /**
     * Function that checks if a physical device is supported!
     *
     * @return true if the device supports bluetooth low energy, else false
     */
    @Override
    public boolean isDeviceSupported() {
        // Only Bluetooth Low Energy support counts; NFC support does not affect this result.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public boolean isNfcCapable() {
        return mNfcStatus.isNfcCapable();
    }

    @Override
    public boolean isNfcCapableAndEnabled() {
        return mNfcStatus.isNfcCapableAndEnabled();
    }

    /**
     * Checks if bluetooth is currently enabled
     *
     * @return true if bluetooth adapter is enabled
     */
    @Override
    public boolean isBluetoothEnabled() {
        // The BluetoothManager must exist or this throws. A missing adapter means Bluetooth is
        // reported as disabled.
        final BluetoothAdapter mBluetoothAdapter =
                Objects.requireNonNull((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /*
     * Marshmallow and above requires that location (either GPS or network location) is enabled.
     */
    @Override
    public boolean isLocationEnabled() {
        LocationManager lm = Objects.requireNonNull((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));

        // Below Android 6 this is always true. Otherwise either the network provider or the GPS
        // provider being enabled is enough.
        return !isLocationRequired() ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /*
     * Marshmallow and above requires that app is provided runtime permission to obtain gps location
     */

    @Override
    public boolean isLocationPermissionsEnabled() {

        //Android 10 or higher checks fine location; background location is checked separately
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                !isLocationRequired() || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED :
                // Android 10 or greater
                !isLocationRequired() || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isBackgroundLocationPermissionsEnabled() {

        //background location is only checked on Android 10+ once the general location permission is granted
        if (isBackgroundLocationRequired() && isLocationPermissionsEnabled()) {
            return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public boolean isBluetoothScanningPermissionsEnabled() {
        // Below Android 12 there is no scan permission to grant, so it counts as granted.
        if (isBluetoothScanningPermissionRequired()) {
            return ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public boolean isBluetoothConnectPermissionsEnabled() {
        // Below Android 12 there is no connect permission to grant, so it counts as granted.
        if (isBluetoothConnectPermissionsRequired()) {
            return ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public boolean isScreenOn() {
        final DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // The screen counts as on if any display is in a state other than off. With no displays,
        // the result is false.
        for (Display display : dm.getDisplays()) {
            if (display.getState() != Display.STATE_OFF) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBiometricsEnrolled() {
        final FingerprintManagerCompat biometricStatus = FingerprintManagerCompat.from(mContext);
        // Only fingerprint hardware with at least one enrolled fingerprint counts.
        return biometricStatus.isHardwareDetected() && biometricStatus.hasEnrolledFingerprints();
    }

    @Override
    public boolean needNotificationToLaunchForTwoFactor(ConnectionType connectionType) {
        // A locked device always needs a notification. From Android 10, an unlocked device also
        // needs one for a non-NFC connection with no active activity. For example, a BLE
        // connection while the app is in the background returns true, and an NFC connection in the
        // same situation returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //on android 10 or greater a non-NFC connection also needs a notification when there is no active activity
            return isDeviceLocked() || (connectionType != ConnectionType.NFC && !mActivityMonitoringService.hasActiveActivity());
        }
        return isDeviceLocked();
    }
}
