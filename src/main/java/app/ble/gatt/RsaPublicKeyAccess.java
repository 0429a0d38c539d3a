package app.ble.gatt;

/** Sets and reads the public side of an RSA key. */
public interface RsaPublicKeyAccess {
    void updatePublic(byte[] source, short offset, short length) throws CryptoException;

    short finishPublic(byte[] dest, short offset);
}
