package app.ble.gatt;

/** Sets and reads the five components of an RSA private key: modulus, both exponents and both primes. */
public interface RsaKeyType {
    void readPrivateExponent(byte[] source, short offset, short length) throws CryptoException;

    short writePrivateExponent(byte[] dest, short offset);

    void readPrime1(byte[] source, short offset, short length) throws CryptoException;

    short writePrime1(byte[] dest, short offset);

    void readPrime2(byte[] source, short offset, short length) throws CryptoException;

    short writePrime2(byte[] dest, short offset);

    void readPublicExponent(byte[] source, short offset, short length) throws CryptoException;

    short writePublicExponent(byte[] dest, short offset);

    void readModulus(byte[] source, short offset, short length) throws CryptoException;

    short writeModulus(byte[] dest, short offset);
}
