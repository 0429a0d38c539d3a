/*
 * Wraps the keyguard fragment. The constructor prepares a fragment carrying the title and
 * description. authenticate() checks that a secure lock is set, adds the fragment (whose onCreate
 * launches the confirmation screen) and returns the fragment's result subject.
 */
package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.Context;

import rx.Observable;

class FidoAuthenticatorKeyguardAuthenticationManager {

    private KeyguardManager mKeyguardManager;
    private FragmentManager mFragmentManager;

    private FidoAuthenticatorKeyguardAuthenticationFragment mAuthenticationFragment;

    FidoAuthenticatorKeyguardAuthenticationManager(Activity activity, String title, String description) {
        mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        mFragmentManager = activity.getFragmentManager();

        mAuthenticationFragment = new FidoAuthenticatorKeyguardAuthenticationFragment();
        mAuthenticationFragment.title = title;
        mAuthenticationFragment.description = description;
    }

    public Observable<Void> authenticate() {
        if (!canAuthenticate()) {
            // A device without a secure lock is reported synchronously as a FatalError, not
            // through the observable.
            throw new FatalError("No pin/pattern/passcode set");
        }

        // The commit is asynchronous, so the fragment's onCreate runs later. This lets the caller
        // subscribe to the returned subject before any result arrives.
        mFragmentManager.beginTransaction().add(mAuthenticationFragment, FidoAuthenticatorKeyguardAuthenticationFragment.class.getName()).commit();

        return mAuthenticationFragment.onAuthenticationResult;
    }

    boolean canAuthenticate() {
        return mKeyguardManager.isKeyguardSecure();
    }
}
