// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** A response APDU: data followed by the two status bytes. */
public class ApduResult {
    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes == null || bytes.length < 2) throw new IllegalArgumentException("response shorter than its status word");
        this.bytes = bytes.clone();
    }

    public StatusWord status() {
        int code = ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF);
        for (StatusWord statusWord : StatusWord.values()) {
            if (statusWord.code() == code) return statusWord;
        }
        if ((code & 0xFF00) == 0x6100) return StatusWord.BYTES_REMAINING;
        return StatusWord.UNKNOWN;
    }

    public boolean hasData() {
        return bytes.length > 2;
    }

    /** The response data without the status word. */
    public byte[] data() {
        return java.util.Arrays.copyOf(bytes, bytes.length - 2);
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }
}
