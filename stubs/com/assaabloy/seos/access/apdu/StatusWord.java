// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.apdu;

/** The two status bytes that end an APDU response (ISO 7816-4). */
public enum StatusWord {
    NO_ERROR(0x9000),
    BYTES_REMAINING(0x6100),
    WRONG_LENGTH(0x6700),
    FILE_NOT_FOUND(0x6A82),
    UNKNOWN(0x6F00);

    private final int code;

    StatusWord(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (code >> 8), (byte) code};
    }

    public String toHexString() {
        return String.format("%04X", code);
    }
}
