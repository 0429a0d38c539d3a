package app.ble.gatt;

/** Array copies in the card style: offsets and lengths are shorts, and the end offset is returned. */
public final class ArrayUtil {
    private ArrayUtil() {}

    public static short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }
}
