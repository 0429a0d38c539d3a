/*
 * Restarts the BLE advertiser service only when two conditions hold: the signal setting reads true
 * and the shared RxBleClient reports READY. Both checks read global state through ProxySDK. If
 * either is false, the decision is logged with both values. Any Exception thrown along the way is
 * logged and not propagated to the caller.
 */
package co.rallaro.sdk.tasks.advertiserguard;

import android.content.Context;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.component.SDKComponent;
import co.rallaro.sdk.settings.Setting;

import com.polidea.rxandroidble2.RxBleClient;

import timber.log.Timber;

public class AdvertiserReStarterImpl implements AdvertiserReStarter {

    private boolean isSignalEnabled() {

        // A missing setting object counts as disabled, so the method returns false rather than
        // throwing.
        Setting<Boolean> sigEnabled = ProxySDK.getSignalEnabledSetting();

        Boolean enabled = false;
        if (sigEnabled != null) {
            enabled = sigEnabled.get();
        }



        return enabled;
    }


    private boolean isRxBleClientReady() {
        // Without an SDK component there is no client to query, so readiness stays false.
        SDKComponent sdkComponent = ProxySDK.getComponent();
        boolean readyState = false;
        if(sdkComponent!=null)
            readyState = sdkComponent.rxBleClient().getState().equals(RxBleClient.State.READY);


        return readyState;


    }


    @Override
    public void restart(Context context) {
        try {
            boolean isSigEnabled = isSignalEnabled();
            boolean isRxBleReady = isRxBleClientReady();


            // Both conditions are required. For example, signal enabled but Bluetooth off yields
            // false and only the log line below.
            boolean restartService = isSigEnabled && isRxBleReady;

            if (restartService) {
                Timber.d("ReStarting the advertiser.");
                ProxySDK.startBleAdvertiserService(context,false,true,null);
            }
            else{

                Timber.d("Advertiser not restarted. Signal Enabled: %s. RxBleClient ready: %s",isSigEnabled,isRxBleReady);
            }
        } catch (Exception e) {
            Timber.e(e,"Error restarting the advertiser.");
        }
    }
}
