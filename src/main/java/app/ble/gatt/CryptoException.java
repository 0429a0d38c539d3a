package app.ble.gatt;

/** A failed operation of the card-style crypto classes, with its reason code. */
public class CryptoException extends RuntimeException {
    private final short reason;

    public CryptoException(short reason) {
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }

    public static void throwIt(short reason) {
        throw new CryptoException(reason);
    }
}
