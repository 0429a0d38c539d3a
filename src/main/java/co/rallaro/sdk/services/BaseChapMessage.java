package co.rallaro.sdk.services;

import android.os.Parcel;
import android.os.Parcelable;
import co.rallaro.sdk.util.ByteUtil;
import co.rallaro.sdk.util.Hex;
import java.util.Arrays;

/**
 * A CHAP message a fixture wrote to the phone's challenge characteristic. Byte 0 is the message
 * type and bytes 1-6 the fixture's id; a V1 request carries the 9 challenge bytes 7-15 and ends
 * there. A V2 message is 44 bytes: bytes 16-25 belong to the message type (see the subclasses),
 * then come the RSSI (26), the adjusted RSSI (27), the phone MAC the fixture saw (28-33), the
 * previous one (34-39), when the phone was first detected (40), the last error (41) and the
 * device flags (42-43).
 */
public abstract class BaseChapMessage implements Parcelable {
    public enum ChapMessageType {
        V1_REQUEST(0x01),
        V2_REQUEST(0x02),
        V2_RESPONSE_FEEDBACK(0x03),
        V2_INTENT_FEEDBACK(0x04);

        public final int id;

        ChapMessageType(int id) {
            this.id = id;
        }
    }

    /** What made the fixture send the message. */
    public enum TriggerPacket {
        UNKNOWN(-1),
        ADVERTISEMENT(0),
        CONNECTION(1),
        INTENT(2);

        public final int id;

        TriggerPacket(int id) {
            this.id = id;
        }

        public static TriggerPacket fromId(int id) {
            for (TriggerPacket value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    static final int V1_LENGTH = 16;
    static final int V2_LENGTH = 44;

    private static final int FLAG_ANDROID = 1;
    private static final int FLAG_SUPPORTS_CHAP = 1 << 1;
    private static final int FLAG_EXPIRED_TOKEN = 1 << 2;
    private static final int FLAG_DENIED_ACCESS = 1 << 3;
    private static final int FLAG_DISPLAYED_DENIED = 1 << 4;
    private static final int FLAG_WITHIN_INTENT_RANGE = 1 << 5;

    public byte[] data;
    public ChapMessageType chapMessageType;
    public String deviceId;
    public byte[] challengeData = new byte[0];
    public TriggerPacket triggerPacket = TriggerPacket.UNKNOWN;
    public int rssi;
    public int rssiAdjusted;
    public String phoneMac;
    public String previousPhoneMac;
    public int firstDetected;
    public int lastError;
    public int deviceFlags;

    /** The type of a raw message, or null when it is none the SDK knows. */
    public static ChapMessageType determineChapType(byte[] value) {
        if (value == null || value.length == 0) {
            return null;
        }
        for (ChapMessageType type : ChapMessageType.values()) {
            if (type.id == value[0]) {
                int expected = type == ChapMessageType.V1_REQUEST ? V1_LENGTH : V2_LENGTH;
                return value.length == expected ? type : null;
            }
        }
        return null;
    }

    protected BaseChapMessage(byte[] data) {
        this.data = data;
        this.chapMessageType = determineChapType(data);
        if (data != null && data.length >= V1_LENGTH) {
            this.deviceId = new String(Hex.encodeHex(data, 1, 6));
            this.challengeData = Arrays.copyOfRange(data, 7, V1_LENGTH);
        }
        if (data != null && data.length == V2_LENGTH) {
            rssi = data[26];
            rssiAdjusted = data[27];
            phoneMac = mac(data, 28);
            previousPhoneMac = mac(data, 34);
            firstDetected = data[40] & 0xff;
            lastError = data[41];
            deviceFlags = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 42, 44));
        }
    }

    protected BaseChapMessage(Parcel in) {
        data = in.createByteArray();
        int type = in.readInt();
        chapMessageType = type >= 0 ? ChapMessageType.values()[type] : null;
        deviceId = in.readString();
        challengeData = in.createByteArray();
    }

    private static String mac(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", data[offset + i] & 0xff));
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeInt(chapMessageType != null ? chapMessageType.ordinal() : -1);
        dest.writeString(deviceId);
        dest.writeByteArray(challengeData);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public byte[] getChallengeData() {
        return challengeData;
    }

    public boolean isAndroidDevice() {
        return (deviceFlags & FLAG_ANDROID) != 0;
    }

    public boolean isSupportsChap() {
        return (deviceFlags & FLAG_SUPPORTS_CHAP) != 0;
    }

    public boolean isExpiredToken() {
        return (deviceFlags & FLAG_EXPIRED_TOKEN) != 0;
    }

    public boolean isDeniedAccess() {
        return (deviceFlags & FLAG_DENIED_ACCESS) != 0;
    }

    public boolean isDispayedDeniedIndication() {
        return (deviceFlags & FLAG_DISPLAYED_DENIED) != 0;
    }

    public boolean isWithinIntentRange() {
        return (deviceFlags & FLAG_WITHIN_INTENT_RANGE) != 0;
    }
}
