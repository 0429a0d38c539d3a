/*
 * Describes the device conditions the SDK asks about: device support and lock, biometrics,
 * Bluetooth, location and their permissions, screen state, and the NFC status inherited from
 * NfcStatus. Feature states and mobile access states can be read once or observed for changes.
 * Registering for a broadcast action returns an Rx Subscription.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.content.Intent;

import java.util.Collection;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action2;

interface Environment extends NfcStatus {

    Subscription addBroadcastReceiver(String action, Action2<Context, Intent> callback);

    boolean isBiometricsEnrolled();

    boolean isDeviceLocked();

    boolean isDeviceSupported();

    boolean isBluetoothEnabled();

    boolean isBluetoothScanningAvailable();

    boolean isBluetoothScanningPermissionsEnabled();

    boolean isBluetoothConnectPermissionsEnabled();

    boolean isLocationEnabled();

    boolean isLocationPermissionsEnabled();

    boolean isBackgroundLocationPermissionsEnabled();

    boolean isScreenOn();

    Collection<SdkFeatureState> getFeatureStates();

    Observable<Collection<SdkFeatureState>> featureStatesChanged();

    Collection<MobileAccessState> getMobileAccessStates();

    Observable<Collection<MobileAccessState>> mobileAccessStatesChanged();

    boolean needNotificationToLaunchForTwoFactor(ConnectionType connectionType);
}
