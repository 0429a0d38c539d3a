package app.ble.gatt;

import org.bouncycastle.crypto.CipherParameters;

/** A key that hands its value to the crypto library as cipher parameters. */
public interface ParameterizedKey extends Key {
    CipherParameters exportKeyPair();
}
