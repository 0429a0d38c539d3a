package com.mellarel.security.mobileaccess;

/**
 * A JSON Web Token the credential cloud issued for a credential.
 */
public class Jwt {
    private final String mToken;

    public Jwt(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return mToken;
    }
}
