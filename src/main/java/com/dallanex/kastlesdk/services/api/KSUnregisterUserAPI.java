/*
 * Unregisters the user on a background thread. If a security token exists and the user is
 * registered, it logs out, clears stored data and reports success; otherwise it reports error
 * 9003. The result is posted to the main thread and handed to the callback only if the weak
 * reference still holds it.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.response.KSUnregisterUserResponse;

import java.lang.ref.WeakReference;

/**
 * The type Ks unregister user api.
 */
public class KSUnregisterUserAPI {

    /**
     * The callback reference.
     */
    private WeakReference<KSServiceCallback> callbackRef;
    /**
     * Strong reference that keeps the callback reachable while this object is; the posted runnable
     * reaches callbackRef through this object, so the weak reference cannot be cleared before
     * delivery.
     */
    private final KSServiceCallback callbackHolder;

    /**
     * Instantiates a new Ks unregister user api.
     *
     * @param callback the callback
     */
    public KSUnregisterUserAPI(KSServiceCallback callback) {
        callbackRef = new WeakReference<>(callback);
        callbackHolder = callback;
    }

    /**
     * Unregister.
     */
    public void unregister() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String authToken = Utils.getSecurityToken();

                KSUnregisterUserResponse response = new KSUnregisterUserResponse();
                // An empty token or an unregistered user both give 9003 with a fixed English
                // description, and nothing is cleared.
                if (authToken.equals("") || !KSBLEUtil.isUserRegistered()) {
                    KSError error = new KSError();
                    error.setCode(9003);
                    error.setDescription("Authentication failed.");
                    response.setError(error);
                } else {
                    KSBLEUtil.logoutAndClearData();
                    response.setSuccess(true);
                    // Without an app context the response is still a success, just with no
                    // message.
                    Context context = DallanexManager.getInstance().getAppContext();
                    if (context != null) {
                        response.setSuccessMessage(context.getString(R.string.unregister_user_success_msg));
                    }
                }
                deliverResponse(response);

            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void deliverResponse(final KSUnregisterUserResponse response) {
        // Once response is ready, deliver it to callback on main thread.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // Posted to the main thread.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                KSServiceCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        };
        uiHandler.post(myRunnable);
    }

}
