package app.ble.gatt;

/** A card-style cipher: initialised with a key and a direction, then fed data. */
public abstract class CipherBase {
    public abstract byte getMode();

    public abstract void init(Key key, byte direction) throws CryptoException;

    public abstract void rejectUpdate(Key key, byte direction, byte[] data, short offset, short length) throws CryptoException;

    public abstract short update(byte[] source, short sourceOffset, short sourceLength, byte[] dest, short destOffset) throws CryptoException;

    public abstract short doFinal(byte[] source, short sourceOffset, short sourceLength, byte[] dest, short destOffset) throws CryptoException;
}
