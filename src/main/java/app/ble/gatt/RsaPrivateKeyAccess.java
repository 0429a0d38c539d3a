package app.ble.gatt;

/** Sets and reads the private side of an RSA key. */
public interface RsaPrivateKeyAccess {
    void updatePrivate(byte[] source, short offset, short length) throws CryptoException;

    short finishPrivate(byte[] dest, short offset);
}
