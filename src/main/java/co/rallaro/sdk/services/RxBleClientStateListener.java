package co.rallaro.sdk.services;

import co.rallaro.sdk.ProxySDK;

/** Told when Bluetooth becomes usable or unusable for the SDK. */
public interface RxBleClientStateListener {
    void onStateChanged(ProxySDK.RxBleClientState state);

    void onFailure(Throwable throwable);
}
