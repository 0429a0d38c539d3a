package com.dallanex.kastlesdk.ble.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;

/**
 * Marks the phone as off the hook during a call, which lowers the unlock sensitivity.
 */
public class KSPhoneCallStateReceiver extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        KSBLEServiceDataModel.getInstance().setIsPhoneHookOff(state == TelephonyManager.CALL_STATE_OFFHOOK);
    }
}
