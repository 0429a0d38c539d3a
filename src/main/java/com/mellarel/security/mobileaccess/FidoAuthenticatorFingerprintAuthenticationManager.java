/*
 * Shows a fingerprint dialog and runs a FingerprintManagerCompat scan, reporting the outcome on a
 * single PublishSubject returned by authenticate(). The inner listener updates the dialog for
 * errors, failed attempts and help hints. On a match it emits one null and completes. Cancelling
 * from the dialog cancels the shared CancellationSignal, dismisses the dialog and emits a CANCELED
 * FidoAuthenticationException. Because a PublishSubject does not replay, a result is seen only by
 * subscribers attached before it is emitted.
 */
package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.view.View;

import androidx.core.os.CancellationSignal;

import rx.subjects.PublishSubject;

import rx.Observable;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

class FidoAuthenticatorFingerprintAuthenticationManager {
    private final FingerprintAuthenticationListener mFingerprintListener = new FingerprintAuthenticationListener();
    private final CancellationSignal mCancel = new CancellationSignal();
    private final FidoAuthenticatorFingerprintAuthenticationDialog mFingerprintDialog = new FidoAuthenticatorFingerprintAuthenticationDialog();
    /**
     * The fragment tag under which the dialog is shown.
     */
    private final String FRAGMENT_TAG = FidoAuthenticatorFingerprintAuthenticationDialog.class.getName();
    private final Activity mActivity;
    private final FingerprintManagerCompat mFingerprintManager;
    /**
     * Carries no data: success is an onNext(null) followed by completion, and cancellation arrives
     * as an error.
     */
    private final PublishSubject<Void> mOnAuthenticationResult = PublishSubject.create();


    FidoAuthenticatorFingerprintAuthenticationManager(Activity activity, String title, String description) {
        mActivity = activity;
        mFingerprintManager = FingerprintManagerCompat.from(activity);

        mFingerprintDialog.title = title;
        mFingerprintDialog.description = description;
        mFingerprintDialog.cancelledListener = new FidoAuthenticatorFingerprintAuthenticationCancelledListener() {
            @Override
            public void onCancel(View view) {
                mCancel.cancel();
                mFingerprintDialog.dismiss();
                mOnAuthenticationResult.onError(new FidoAuthenticationException("Cancelled", FidoResult.CANCELED));
                mOnAuthenticationResult.onCompleted();
            }
        };
    }

    Observable<Void> authenticate() {
        // Missing hardware or enrollment is thrown synchronously as a FatalError rather than sent
        // through the observable, so callers check canAuthenticate() first.
        if (!canAuthenticate()) {
            throw new FatalError("No fingerprint hardware or no enrolled fingerprints");
        }

        mFingerprintDialog.show(mActivity.getFragmentManager(), FRAGMENT_TAG);
        // The CryptoObject is null, so a match only confirms the user and is not tied to any key
        // operation. Cancellation goes through mCancel, which the dialog's cancel listener
        // triggers.
        mFingerprintManager.authenticate(null, 0, mCancel, mFingerprintListener, null);

        return mOnAuthenticationResult;
    }

    boolean canAuthenticate() {
        return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    class FingerprintAuthenticationListener extends FingerprintManagerCompat.AuthenticationCallback {

        /**
         * An error only updates the dialog with a failure icon and message, and emits nothing on
         * the result subject.
         */
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            mFingerprintDialog.showFailureIcon();
            mFingerprintDialog.showMessage(errString != null
                    ? errString.toString()
                    : "Unknown");
        }

        /**
         * A finger that is read but not recognised shows a retry message, and scanning carries on.
         */
        @Override
        public void onAuthenticationFailed() {
            mFingerprintDialog.showMessage(mActivity.getString(R.string.ggl_fingerprint_try_again));
            mFingerprintDialog.showFailureIcon();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            mFingerprintDialog.showMessage(helpString != null
                    ? helpString.toString()
                    : "Unknown");
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            mFingerprintDialog.showMessage(mActivity.getString(R.string.ggl_fingerprint_success));
            mFingerprintDialog.showSuccessIcon();
            // A success emits one null and then completes the subject.
            mOnAuthenticationResult.onNext(null);
            mOnAuthenticationResult.onCompleted();
        }
    }

}
