package co.rallaro.sdk.services;

import android.content.Context;

import co.rallaro.sdk.ProxySDK;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import timber.log.Timber;

public class PushNotificationsClientManager implements MarketAwarePushNotificationsClientManager {

    /**
     * Only the first app in FirebaseApp.getApps(context) whose name equals "PROXY" gets its token set;
     * the result of FirebaseApp.initializeApp is used only when none matches.
     */
    private static void initializeFcmAndSetToken(Context context, String projectId) {
        boolean found = false;
        List<FirebaseApp> apps = FirebaseApp.getApps(context);

        for (FirebaseApp firebaseApp : apps) {
            if (firebaseApp.getName().equals("PROXY")) {
                setFcmToken(firebaseApp);
                found = true;
                break;
            }
        }
        // Exceptions on the fallback path are logged through Timber.f and not rethrown. A failure
        // in the loop above is not caught here.
        if (!found) {
            try {
                setFcmToken(FirebaseApp.initializeApp(context.getApplicationContext()));
            } catch (IllegalStateException ise) {
                Timber.e(new Exception(ise), "initializeFcmAndSetToken IllegalStateException FCM : %s", ise.getMessage());
            } catch (Exception e) {
                Timber.e(new Exception(e), "initializeFcmAndSetToken Exception Initializing FCM: %s", e.getMessage());
            }
        }

    }

    private static void setFcmToken(FirebaseApp firebaseApp) {
        FirebaseInstanceId.getInstance(firebaseApp).getInstanceId()
                .addOnCompleteListener(task -> {
                    // The callback runs later, off this call. The exception is checked before the result, so when
                    // it is non-null the stored token setting is left unchanged.
                    if (task.getException() != null) {
                        Timber.e(task.getException(), "Unable to retrieve FCM Firebase token");
                    } else if (task.getResult() != null) {
                        String token = task.getResult().getToken();
                        ProxySDK.getComponent().fcmTokenSetting().set(token);
                        // The raw token is logged only outside production.
                        if (!ProxySDK.isProduction()) {
                            Timber.d("FCM Firebase token: %s", token);
                        }
                    }
                });
    }

    @Override
    public void init(Context context, String googleApiProject) {
        initializeFcmAndSetToken(context, googleApiProject);
    }
}
