// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The endpoint (this device) and its keys, kept in the app's preferences. Setting the endpoint up
 * redeems an invitation code (four groups of four letters or digits); the key it stands for is
 * issued to the endpoint and handed out by the next endpoint update. Callbacks come on the main
 * thread.
 */
public class OrigoMobileKeys {
    private static final String PREFERENCES = "origo_mobile_keys";
    private static final String KEY_ENDPOINT = "endpoint";
    private static final String KEY_PENDING = "pending";
    private static final String KEY_KEYS = "keys";
    private static final String KEY_REDEEMED = "redeemed";

    private final SharedPreferences mPreferences;
    private final String mApplicationId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    OrigoMobileKeys(Context context, String applicationId) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mApplicationId = applicationId;
    }

    public boolean isEndpointSetupComplete() {
        return mPreferences.getString(KEY_ENDPOINT, null) != null;
    }

    public void endpointSetup(final OrigoMobileKeysCallback callback, final String invitationCode) {
        final String code = invitationCode == null ? "" : invitationCode.trim().toUpperCase(Locale.US);
        if (!code.matches("[A-Z0-9]{4}-?[A-Z0-9]{4}-?[A-Z0-9]{4}-?[A-Z0-9]{4}")) {
            fail(callback, OrigoMobileKeysApiErrorCode.INVALID_INVITATION_CODE, "Invalid invitation code");
            return;
        }
        final String normalised = code.replace("-", "");
        final Set<String> redeemed = new HashSet<>(mPreferences.getStringSet(KEY_REDEEMED, new HashSet<String>()));
        if (redeemed.contains(normalised)) {
            fail(callback, OrigoMobileKeysApiErrorCode.INVITATION_CODE_ALREADY_USED, "Invitation code already used");
            return;
        }
        redeemed.add(normalised);
        final Set<String> pending = new HashSet<>(mPreferences.getStringSet(KEY_PENDING, new HashSet<String>()));
        pending.add(normalised);
        final String endpoint = mPreferences.getString(KEY_ENDPOINT, null);
        mPreferences.edit()
                .putString(KEY_ENDPOINT, endpoint != null ? endpoint : digest(mApplicationId + ":" + normalised).substring(0, 16))
                .putStringSet(KEY_REDEEMED, redeemed)
                .putStringSet(KEY_PENDING, pending)
                .apply();
        mMainHandler.post(callback::handleMobileKeysTransactionCompleted);
    }

    /** Issues the keys of the invitations redeemed since the last update. */
    public void endpointUpdate(final OrigoMobileKeysProgressCallback callback) {
        if (!isEndpointSetupComplete()) {
            fail(callback, OrigoMobileKeysApiErrorCode.ENDPOINT_NOT_SETUP, "Endpoint is not set up");
            return;
        }
        final List<String> pending = new ArrayList<>(mPreferences.getStringSet(KEY_PENDING, new HashSet<String>()));
        final Set<String> keys = new HashSet<>(mPreferences.getStringSet(KEY_KEYS, new HashSet<String>()));
        for (int i = 0; i < pending.size(); i++) {
            keys.add(pending.get(i));
            final OrigoProgressEvent event = new OrigoProgressEvent(i + 1, pending.size());
            mMainHandler.post(() -> callback.handleMobileKeysTransactionProgress(event));
        }
        mPreferences.edit().putStringSet(KEY_KEYS, keys).putStringSet(KEY_PENDING, new HashSet<String>()).apply();
        mMainHandler.post(callback::handleMobileKeysTransactionCompleted);
    }

    public List<OrigoMobileKey> listMobileKeys() throws OrigoMobileKeysException {
        if (!isEndpointSetupComplete()) {
            throw new OrigoMobileKeysException(OrigoMobileKeysApiErrorCode.ENDPOINT_NOT_SETUP, "Endpoint is not set up");
        }
        final List<String> codes = new ArrayList<>(mPreferences.getStringSet(KEY_KEYS, new HashSet<String>()));
        java.util.Collections.sort(codes);
        final List<OrigoMobileKey> keys = new ArrayList<>(codes.size());
        for (String code : codes) {
            final String id = digest(code);
            keys.add(new OrigoMobileKey(id.substring(0, 12), "Mobile key " + code.substring(12),
                    String.valueOf(Long.parseLong(id.substring(0, 8), 16))));
        }
        return keys;
    }

    private void fail(final OrigoMobileKeysCallback callback, final OrigoMobileKeysApiErrorCode code, final String message) {
        mMainHandler.post(() -> callback.handleMobileKeysTransactionFailed(new OrigoMobileKeysException(code, message)));
    }

    private static String digest(String text) {
        try {
            final byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
