package app.ble.gatt;

/** Sets and reads the secret value of an EC private key. */
public interface EcKeyType {
    short writeCurve(byte[] dest, short offset) throws CryptoException;

    void readCurve(byte[] source, short offset, short length) throws CryptoException;
}
