package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.view.View;

import d0.c_2;

import hz.b_2;

import rx.Observable;

import z.a_2;

/**
 * Shows the fingerprint dialog and reports through one result stream: a single null then
 * completion on success, or a CANCELED error when the user cancels.
 */
class FidoAuthenticatorFingerprintAuthenticationManager {
    private final FingerprintAuthenticationListener mFingerprintListener = new FingerprintAuthenticationListener();
    private final c_2 mCancel = new c_2();
    private final FidoAuthenticatorFingerprintAuthenticationDialog mFingerprintDialog = new FidoAuthenticatorFingerprintAuthenticationDialog();
    private final String FRAGMENT_TAG = FidoAuthenticatorFingerprintAuthenticationDialog.class.getName();
    private final Activity mActivity;
    private final a_2 mFingerprintManager;
    /**
     * The same object is returned from every authenticate() call on this manager.
     */
    private final b_2<Void> mOnAuthenticationResult = b_2.b();


    FidoAuthenticatorFingerprintAuthenticationManager(Activity activity, String title, String description) {
        mActivity = activity;
        mFingerprintManager = a_2.b(activity);

        mFingerprintDialog.title = title;
        mFingerprintDialog.description = description;
        mFingerprintDialog.cancelledListener = new FidoAuthenticatorFingerprintAuthenticationCancelledListener() {
            @Override
            public void onCancel(View view) {
                mCancel.a();
                mFingerprintDialog.dismiss();
                // Cancel is reported as an error carrying FidoResult.CANCELED, so callers can tell
                // it apart from success.
                mOnAuthenticationResult.onError(new FidoAuthenticationException("Cancelled", FidoResult.CANCELED));
                mOnAuthenticationResult.onCompleted();
            }
        };
    }

    Observable<Void> authenticate() {
        // Throws rather than returning an error stream, so callers should check canAuthenticate()
        // first.
        if (!canAuthenticate()) {
            throw new FatalError("No fingerprint hardware or no enrolled fingerprints");
        }

        // The dialog is shown before listening starts because the listener writes into it.
        mFingerprintDialog.show(mActivity.getFragmentManager(), FRAGMENT_TAG);
        mFingerprintManager.a(null, 0, mCancel, mFingerprintListener, null);

        return mOnAuthenticationResult;
    }

    boolean canAuthenticate() {
        return mFingerprintManager.e() && mFingerprintManager.d();
    }

    class FingerprintAuthenticationListener extends a_2.b_2 {

        /**
         * Errors and failed reads only update the dialog. The result stream stays open until
         * success or cancel.
         */
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            mFingerprintDialog.showFailureIcon();
            mFingerprintDialog.showMessage(errString != null
                    ? errString.toString()
                    : "Unknown");
        }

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
        public void onAuthenticationSucceeded(a_2.c_2 result) {
            mFingerprintDialog.showMessage(mActivity.getString(R.string.ggl_fingerprint_success));
            mFingerprintDialog.showSuccessIcon();
            // Void has no values, so success is the single item null.
            mOnAuthenticationResult.onNext(null);
            mOnAuthenticationResult.onCompleted();
        }
    }

}
