// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.apdu;

import java.util.Arrays;

/** A command APDU (ISO 7816-4): CLA INS P1 P2 [Lc data] [Le]. */
public class ApduCommand {
    private final byte[] bytes;
    private final byte[] data;

    private ApduCommand(byte[] bytes, byte[] data) {
        this.bytes = bytes;
        this.data = data;
    }

    public static ApduCommand parse(byte[] apdu) {
        if (apdu == null || apdu.length < 4) throw new IllegalArgumentException("APDU shorter than its header");
        byte[] data = new byte[0];
        if (apdu.length > 5) {
            int lc = apdu[4] & 0xFF;
            if (5 + lc > apdu.length) throw new IllegalArgumentException("APDU shorter than its Lc");
            data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        }
        return new ApduCommand(apdu.clone(), data);
    }

    public static ApduCommand create(int cla, int ins, int p1, int p2, byte[] data) {
        return create(cla, ins, p1, p2, data, 0);
    }

    /** A command with the given data (none: no Lc) and expected length le (null: no Le). */
    public static ApduCommand create(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        int lcLength = data.length == 0 ? 0 : 1 + data.length;
        byte[] apdu = new byte[4 + lcLength + (le == null ? 0 : 1)];
        apdu[0] = (byte) cla;
        apdu[1] = (byte) ins;
        apdu[2] = (byte) p1;
        apdu[3] = (byte) p2;
        if (data.length > 0) {
            apdu[4] = (byte) data.length;
            System.arraycopy(data, 0, apdu, 5, data.length);
        }
        if (le != null) apdu[apdu.length - 1] = le.byteValue();
        return new ApduCommand(apdu, data.clone());
    }

    /** CLA, INS, P1 and P2. */
    public byte[] getHeader() {
        return Arrays.copyOf(bytes, 4);
    }

    /** The expected response length, or null when the command has no Le. */
    public Integer getLe() {
        if (bytes.length == 5) return bytes[4] & 0xFF;
        if (data.length > 0 && bytes.length == 6 + data.length) return bytes[bytes.length - 1] & 0xFF;
        return null;
    }

    /** CLA bits b4-b3 (0x0C) mark secure messaging. */
    public boolean usesSecureMessaging() {
        return (bytes[0] & 0x0C) != 0;
    }

    /** CLA bit b5 (0x10) marks a command that more of the chain follows. */
    public boolean isChained() {
        return (bytes[0] & 0x10) != 0;
    }

    /** The header alone, with the CLA's secure-messaging and chaining bits set as given. */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        int cla = bytes[0] & ~0x1C;
        if (secureMessaging) cla |= 0x0C;
        if (chained) cla |= 0x10;
        return create(cla, bytes[1], bytes[2], bytes[3], new byte[0], null);
    }

    public String toHexString() {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(bytes);
    }

    /** SELECT by name: INS A4, P1 04. */
    public boolean isSelectAid() {
        return bytes[1] == (byte) 0xA4 && bytes[2] == 0x04;
    }

    public byte[] getData() {
        return data.clone();
    }

    public byte[] toBytes() {
        return bytes.clone();
    }
}
