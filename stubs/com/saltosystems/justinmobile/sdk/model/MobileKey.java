// Stand-in for the Salto JustinMobile BLE SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.saltosystems.justinmobile.sdk.model;

import com.saltosystems.justinmobile.sdk.exceptions.JustinException;

/** A Salto mobile key: the key data as issued (hex text). */
public class MobileKey {
    private final String mData;

    public MobileKey(String data) throws JustinException {
        if (data == null || data.isEmpty() || !data.matches("(?i)[0-9a-f]+") || data.length() % 2 != 0) {
            throw new JustinException("Invalid mobile key data");
        }
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
