/*
 * Answers NFC questions by asking NfcAdapter on every call, with nothing cached, so turning NFC on
 * or off shows up at the next call.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * NFC status read from the system each time it is asked.
 */
class QueryingNfcStatus implements NfcStatus {
    private final Context mContext;

    QueryingNfcStatus(Context context) {
        // Keeps the application context when there is one and falls back to the given context
        // otherwise.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean isNfcCapable() {
        return NfcAdapter.getDefaultAdapter(mContext) != null;
    }

    @Override
    public boolean isNfcCapableAndEnabled() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
        return adapter != null && adapter.isEnabled();
    }
}
