/*
 * Declares how an EC key's domain parameters are written from and read into byte buffers addressed
 * by short offsets and lengths. Update methods take source data, and finish methods write into a
 * destination and return a short. Short-valued setters cover the field degree, the k terms and the
 * cofactor. Implementations report failures through CryptoException and its reason code, and
 * setCofactor is the only method that declares none.
 */
package app.ble.gatt;

/** Sets and reads the domain parameters of an EC key. */
public interface EcKeyAccess {
    void updateBasePoint(byte[] source, short offset, short length) throws CryptoException;

    short finishBasePoint(byte[] dest, short offset) throws CryptoException;

    void updateBasePointY(byte[] source, short offset, short length) throws CryptoException;

    short finishBasePointY(byte[] dest, short offset) throws CryptoException;

    void updateCoefficientA(byte[] source, short offset, short length) throws CryptoException;

    short finishCoefficientA(byte[] dest, short offset) throws CryptoException;

    void updateCoefficientB(byte[] source, short offset, short length) throws CryptoException;

    short finishCoefficientB(byte[] dest, short offset) throws CryptoException;

    short finishCoefficientC(byte[] dest, short offset) throws CryptoException;

    void updateOrder(byte[] source, short offset, short length) throws CryptoException;

    void setFieldDegree(short degree) throws CryptoException;

    void setPolyK(short k1, short k2, short k3) throws CryptoException;

    void setCofactor(short cofactor);

    short getCofactor() throws CryptoException;
}
