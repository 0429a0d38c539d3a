package com.dallanex.kastlesdk.services.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSDigitalSignatureDetails;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBaseNetworkResponse;

import java.util.HashMap;

/**
 * The type K s volley base network api.
 */
public abstract class KSVolleyBaseNetworkAPI implements Response.ErrorListener, KSVolleyResponseListener {

    private static final String logTag = KSVolleyBaseNetworkAPI.class.getName();
    /**
     * Requests are signed unless a subclass passes false to the second constructor.
     */
    boolean signatureEnabled = true;

    /**
     * Instantiates a new K s volley base network api.
     */
    public KSVolleyBaseNetworkAPI() {
    }

    /**
     * Instantiates a new K s volley base network api.
     *
     * @param signatureEnabled the signature enabled
     */
    public KSVolleyBaseNetworkAPI(boolean signatureEnabled) {
        this.signatureEnabled = signatureEnabled;
    }

    /**
     * The clearing runs on a new thread so the response callback does not wait for it. Each
     * invalid-token response starts another thread.
     */
    private void clearUserDataInBackground() {
        Thread clearUserDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                KSLogger.i(getClass(),logTag, "Clear User Data in Background");
                KSBLEUtil.logoutAndClearData();
            }
        });

        clearUserDataThread.start();
    }

    /**
     * On error.
     *
     * @param error the error
     */
    protected abstract void onError(KSError error);

    /**
     * Build headers hash map.
     *
     * @return the hash map
     */
    protected HashMap<String, String> buildHeaders() {
        // SecurityToken is always sent, even when signing is off.
        String securityToken = Utils.getSecurityToken();
        HashMap<String, String> headers = new HashMap<>();

        headers.put("SecurityToken", securityToken);

        // The signature and nonce are sent only together, and only when signing is on and details
        // exist. Otherwise the request goes without either header.
        if (signatureEnabled) {
            KSDigitalSignatureDetails signatureDetails = Utils.getDigitalSignatureDetails();
            if (signatureDetails != null) {
                KSLogger.d(null, logTag, "Header - Digital Signature: " + signatureDetails.getDigitalSignature());
                headers.put("DigitalSignature", signatureDetails.getDigitalSignature());

                KSLogger.d(null, logTag, "Header - Nonce: " + signatureDetails.getNonce());
                headers.put("Nonce", signatureDetails.getNonce());
            }
        }


        return headers;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // getMessage() may be null for errors without a message.
        KSLogger.e(null, logTag, volleyError.getMessage());

        // Every request error is reported with code 9001
        onError(Utils.buildErrorFromCode(9001));
    }

    /**
     * Subclasses that override this need to call it to keep the invalid-token check.
     */
    @Override
    public void onResponse(Object response) {
        // An invalid token clears the user data in the background.
        if (response instanceof KSBaseNetworkResponse) {
            KSBaseNetworkResponse networkResponse = (KSBaseNetworkResponse)response;
            // Any casing of INVALID matches. A missing status is never treated as invalid.
            if (networkResponse.getTokenStatus() != null && "INVALID".equalsIgnoreCase(networkResponse.getTokenStatus())) {
                KSLogger.i(getClass(),logTag, "Invalid Token.");
                clearUserDataInBackground();
            }
        }
    }
}
