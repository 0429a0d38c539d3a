package co.rallaro.sdk.ui.fragments;

import co.rallaro.sdk.api.Token;

/** The sign-in screens report their steps to their host activity. */
public interface AuthFragmentListener {
    void onSignIn(String email);

    void onToken(String email, Token token);

    void onUserVerified();

    void onLocationAllowed();

    void onLocationRequested();

    void onBluetoothAllowed();

    void onBluetoothRequested();
}
