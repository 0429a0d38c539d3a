// Stand-in for the Allegion-style NFC credential module's verify answers (no registry serves the
// SDK): a reader's verify message carries one status byte, 0x00 (not verified) or 0x01 (verified).
package com.allegion.accessnfccredential.enums;

public enum AlAPDUVerifyResponse {
    NONE(-1),
    NOT_VERIFIED(0x00),
    VERIFIED(0x01);

    private final int code;

    AlAPDUVerifyResponse(int code) {
        this.code = code;
    }

    /** The answer a one-byte verify status stands for, or null for anything else. */
    public static AlAPDUVerifyResponse fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length != 1) {
            return null;
        }
        for (AlAPDUVerifyResponse response : values()) {
            if (response.code == (bytes[0] & 0xFF)) {
                return response;
            }
        }
        return null;
    }
}
