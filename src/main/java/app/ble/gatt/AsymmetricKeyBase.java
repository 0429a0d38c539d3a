package app.ble.gatt;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

/** The common part of the RSA and EC keys: their type code and size, and how they are generated, reset and loaded. */
public abstract class AsymmetricKeyBase implements ParameterizedKey {
    public short keySize;
    public byte keyType;

    @Override
    public short getSize() {
        return keySize;
    }

    public abstract KeyGenerationParameters createGenerator(SecureRandom random);

    public abstract void resetKeys();

    public abstract void importKeyPair(CipherParameters keyPair);
}
