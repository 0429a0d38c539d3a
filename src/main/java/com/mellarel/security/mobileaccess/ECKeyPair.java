package com.mellarel.security.mobileaccess;

import nv.b_2;
import nv.c_2;

/** A pair of keys. One for public, one for private */
class ECKeyPair {
    /**
     * Both keys are assigned once in the constructor and never changed here.
     */
    private c_2 mPublicKey;
    private b_2 mPrivateKey;

    ECKeyPair(c_2 publicKey, b_2 privateKey) {
        mPublicKey = publicKey;
        mPrivateKey = privateKey;
    }

    b_2 getPrivateKey() {
        return mPrivateKey;
    }

    c_2 getPublicKey() {
        return mPublicKey;
    }
}
