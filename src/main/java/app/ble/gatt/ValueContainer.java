package app.ble.gatt;

import java.math.BigInteger;
import java.util.Arrays;

/** One key component, kept as unsigned big-endian bytes; empty until it is set. */
public class ValueContainer {
    private byte[] value;

    public boolean isInitialized() {
        return value != null;
    }

    public void clear() {
        if (value != null) Arrays.fill(value, (byte) 0);
        value = null;
    }

    public void setBytes(byte[] source, short offset, short length) {
        value = Arrays.copyOfRange(source, offset, offset + length);
    }

    /** Writes the value at offset and answers its length. */
    public short getBytes(byte[] dest, short offset) {
        if (value == null) CryptoException.throwIt((short) 2);
        System.arraycopy(value, 0, dest, offset, value.length);
        return (short) value.length;
    }

    public void setByteArray(byte[] bytes) {
        value = bytes.clone();
    }

    public byte[] getByteArray(byte clearEvent) {
        if (value == null) CryptoException.throwIt((short) 2);
        return value.clone();
    }

    public void setBigInteger(BigInteger number) {
        byte[] bytes = number.toByteArray();
        // drops the sign byte that a positive number with its top bit set carries
        value = bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    public BigInteger getBigInteger() {
        if (value == null) CryptoException.throwIt((short) 2);
        return new BigInteger(1, value);
    }
}
