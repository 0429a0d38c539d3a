/*
 * A headless fragment that, once created, launches the system confirm-device-credential screen
 * with its title and description. It turns the returned activity result into an event on
 * onAuthenticationResult. RESULT_OK emits null and completes, and any other result emits a
 * CANCELED FidoAuthenticationException. The title and description must be assigned before the
 * fragment is added.
 */
package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import rx.subjects.PublishSubject;

public class FidoAuthenticatorKeyguardAuthenticationFragment extends Fragment {

    String title = null;
    String description = null;
    /**
     * Created per instance. The keyguard manager returns this subject to its caller, who should
     * subscribe before the confirmation screen returns.
     */
    PublishSubject<Void> onAuthenticationResult = PublishSubject.create();

    /**
     * The request code that links startActivityForResult here to the match in onActivityResult.
     */
    private static final int UNLOCK_REQUEST = 654;

    public FidoAuthenticatorKeyguardAuthenticationFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Results for other request codes are ignored.
            case UNLOCK_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    onAuthenticationResult.onNext(null);
                    onAuthenticationResult.onCompleted();
                } else {
                    onAuthenticationResult.onError(new FidoAuthenticationException("Cancelled", FidoResult.CANCELED));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and so title, description and the result stream, across
        // configuration changes while the confirmation screen is shown.
        setRetainInstance(true);

        // Precondition: both texts must be set before the fragment is added, and a missing one is
        // a FatalError.
        if (title == null || description == null) {
            throw new FatalError("Title or description not set on the KeyguardAuthenticationFragment");
        }

        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        // If no KeyguardManager is returned, no screen is started and the subject never emits.
        if (keyguardManager != null) {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
            startActivityForResult(intent, UNLOCK_REQUEST);
        }
    }
}
