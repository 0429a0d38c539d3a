package app.ble.gatt;

/** The default stealing cipher, the one allowed to run under the built-in key. */
public class StealingCipherImpl extends StealingCipher {
    @Override
    public void resetState() {
    }

    @Override
    public byte[] getKeyBytes() {
        return blockedKey.clone();
    }
}
