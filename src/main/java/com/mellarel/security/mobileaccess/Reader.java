package com.mellarel.security.mobileaccess;

import android.os.Parcelable;

/**
 * A door reader the SDK has found (over BLE or NFC).
 */
public interface Reader extends Parcelable {
    String getId();

    String getName();
}
