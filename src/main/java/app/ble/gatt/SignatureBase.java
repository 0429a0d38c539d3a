/*
 * An abstract signature engine used in a fixed order. A caller first calls init or initData with a
 * key and a direction byte. It then calls update over as many byte ranges as it needs. It finishes
 * with signFinal, which writes into the output array, or with verifyFinal, which checks a given
 * signature range. Every method except getMode declares CryptoException.
 */
package app.ble.gatt;

/** A card-style signature: initialised with a key and a direction, fed data, then signed or verified. */
public abstract class SignatureBase {
    public abstract void init(Key key, byte direction) throws CryptoException;

    public abstract void initData(Key key, byte direction, byte[] data, short offset, short length) throws CryptoException;

    public abstract byte getMode();

    public abstract void update(byte[] source, short sourceOffset, short sourceLength) throws CryptoException;

    public abstract short getLength() throws CryptoException;

    public abstract short signFinal(byte[] source, short sourceOffset, short sourceLength, byte[] output, short outputOffset) throws CryptoException;

    public abstract boolean verifyFinal(byte[] source, short sourceOffset, short sourceLength, byte[] signature, short signatureOffset, short signatureLength) throws CryptoException;
}
