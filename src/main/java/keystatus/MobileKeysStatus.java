package keystatus;

import android.content.Context;

/**
 * Whether this device holds HID-style mobile keys and may use them, kept after each key sync
 * (HidCardsPresenter.syncMobileKeys).
 */
public final class MobileKeysStatus {
    private static final String PREFS = "mobile_keys_status";

    private MobileKeysStatus() {
    }

    public static void update(Context context, boolean hasMobileKeys, boolean keysActive) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("has_mobile_keys", hasMobileKeys)
                .putBoolean("keys_active", keysActive)
                .apply();
    }
}
