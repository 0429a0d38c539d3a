package app.access.models;

/**
 * What a lock advertises: its name (the lock number) and its serial number, Base64-encoded as
 * advertised (an 8-byte nonce followed by the serial).
 */
public class LockInfo {
    private final String name;
    private final String encodedSerialNumber;

    public LockInfo(String name, String encodedSerialNumber) {
        this.name = name;
        this.encodedSerialNumber = encodedSerialNumber;
    }

    public String getName() {
        return name;
    }

    public String getEncodedSerialNumber() {
        return encodedSerialNumber;
    }
}
