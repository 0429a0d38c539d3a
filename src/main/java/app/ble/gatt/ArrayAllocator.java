package app.ble.gatt;

/** Allocates the working buffers of the card-style crypto classes; the clearing event is not modelled. */
public final class ArrayAllocator {
    private ArrayAllocator() {}

    public static byte[] makeTransientByteArray(short length, byte clearEvent) {
        return new byte[length];
    }
}
