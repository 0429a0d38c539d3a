/*
 * Holds an elliptic-curve public key and private key together. Both are set once in the
 * constructor and only read afterwards.
 */
package com.mellarel.security.mobileaccess;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;

/** A pair of keys. One for public, one for private */
class ECKeyPair {
    private ECPublicKey mPublicKey;
    private ECPrivateKey mPrivateKey;

    ECKeyPair(ECPublicKey publicKey, ECPrivateKey privateKey) {
        mPublicKey = publicKey;
        mPrivateKey = privateKey;
    }

    ECPrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    ECPublicKey getPublicKey() {
        return mPublicKey;
    }
}
