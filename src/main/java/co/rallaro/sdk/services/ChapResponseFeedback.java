/*
 * Decodes a 44-byte CHAP response feedback message into a challenge result, a 2-byte error code,
 * two 2-byte timing values and the trigger packet, and carries it between components as a
 * Parcelable. The byte-array constructor lets the base class take the raw message before
 * parseChapFeedback reads fixed offsets of the inherited data array. writeToParcel appends this
 * class's values after the base class's, and the private Parcel constructor reads them in the same
 * order, so the two must be edited together. ChallengeResult maps the result byte to a named
 * outcome and falls back to UNKNOWN.
 */
package co.rallaro.sdk.services;

import android.os.Parcel;
import android.os.Parcelable;

import co.rallaro.sdk.util.ByteUtil;
import co.rallaro.sdk.util.Hex;

import java.util.Arrays;

import timber.log.Timber;

/**
 * CHAP Response Feedback
 */
public class ChapResponseFeedback extends BaseChapMessage {
    /**
     * Keeps UNKNOWN when the message is not exactly 44 bytes.
     */
    public ChallengeResult challegeResultCode = ChallengeResult.UNKNOWN;
    /**
     * Built by ByteUtil from the two bytes at indices 17 and 18.
     */
    int errorCode;
    int lastChallengeRequestTime;
    int lastReceivedChallengeResponseTime;

    public static final Parcelable.Creator<ChapResponseFeedback> CREATOR = new Parcelable.Creator<ChapResponseFeedback>() {
        @Override
        public ChapResponseFeedback createFromParcel(Parcel in) {
            return new ChapResponseFeedback(in);
        }

        @Override
        public ChapResponseFeedback[] newArray(int size) {
            return new ChapResponseFeedback[size];
        }
    };

    private void parseChapFeedback() {
        // Null data or any other length skips all decoding, and only a log line records it.
        if (data == null || data.length != 44) {
            Timber.i("Unable to parse CHAP - invalid Response feedback");
            return;
        }
        // The byte is sign-extended before lookup: 0x15 gives CHALLENGE_RESPONSE_INVALID_TOKEN,
        // while 0x19 has no constant and gives UNKNOWN.
        challegeResultCode = ChallengeResult.fromId(data[16]);
        // copyOfRange(17, 19) yields two bytes; bytes 19 and 20 are not read by this method, and
        // the timing fields start at 21.
        errorCode = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 17, 19));
        lastChallengeRequestTime = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 21, 23));
        lastReceivedChallengeResponseTime = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 23, 25));
        // Index 25 is the last byte this parser reads; bytes after it are not read here.
        triggerPacket = TriggerPacket.fromId(data[25]);

    }

    @Override
    public String toString() {
        return String.format("formattedDeviceId=%s,", deviceId)
                + String.format("challengeData=%s,", new String(Hex.encodeHex(challengeData, 0, challengeData.length)))
                + String.format("challegeResultCode=%s,", challegeResultCode.name())
                + String.format("errorCode=%s,", errorCode)
                + String.format("lastChallengeRequestTime=%s,", lastChallengeRequestTime)
                + String.format("lastReceivedChallengeResponseTime=%s,", lastReceivedChallengeResponseTime)
                + String.format("triggerPacket=%s,", triggerPacket.name())
                + String.format("rssi=%s,", rssi)
                + String.format("rssiAdjusted=%s,", rssiAdjusted)
                + String.format("phoneMac=%s,", phoneMac)
                + String.format("previousPhoneMac=%s,", previousPhoneMac)
                + String.format("firstDetected=%s,", firstDetected)
                + String.format("lastError=%s,", lastError)
                + String.format("deviceFlags=%s,", deviceFlags)
                + String.format("isAndroidDevice=%s,", isAndroidDevice())
                + String.format("isSupportsChap=%s,", isSupportsChap())
                + String.format("isExpiredToken=%s,", isExpiredToken())
                + String.format("isDeniedAccess=%s,", isDeniedAccess())
                + String.format("isDispayedDeniedIndication=%s,", isDispayedDeniedIndication())
                + String.format("isWithinIntentRange=%s", isWithinIntentRange());
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The result is stored as its id and mapped back by fromId, so an UNKNOWN result
        // round-trips as -1.
        dest.writeInt(challegeResultCode.id);
        dest.writeInt(errorCode);
        dest.writeInt(lastChallengeRequestTime);
        dest.writeInt(lastReceivedChallengeResponseTime);
        dest.writeInt(triggerPacket.id);
        // Inherited fields follow triggerPacket in this order, and the private constructor reads
        // them at the same position.
        dest.writeInt(rssi);
        dest.writeInt(rssiAdjusted);
        dest.writeString(phoneMac);
        dest.writeString(previousPhoneMac);
        dest.writeInt(deviceFlags);
        dest.writeInt(firstDetected);
        dest.writeInt(lastError);
    }

    /**
     * Ids 0x10 to 0x18 and 0x20 to 0x28 are defined; the second range repeats the first range's
     * names with a WRITE_ERROR suffix and sits 0x10 higher, as with 0x13 and 0x23. Values 0x19 to
     * 0x1f have no constant.
     */
    public enum ChallengeResult {
        UNKNOWN(-1),
        CHALLENGE_OK(0x10),
        CHALLENGE_RESPONSE_SYSTEM_ERROR(0x11),
        CHALLENGE_RESPONSE_NOT_READY(0x12),
        CHALLENGE_RESPONSE_NOT_FOUND(0x13),
        CHALLENGE_RESPONSE_INVALID_LENGTH(0x14),
        CHALLENGE_RESPONSE_INVALID_TOKEN(0x15),
        CHALLENGE_RESPONSE_INVALID_SIGNATURE(0x16),
        CHALLENGE_SKIPPED_NEW_TOKEN_WRITTEN(0x17),
        CHALLENGE_SKIPPED_EXISTING_TOKEN(0x18),
        CHALLENGE_OK_WRITE_ERROR(0x20),
        CHALLENGE_RESPONSE_SYSTEM_ERROR_WRITE_ERROR(0x21),
        CHALLENGE_RESPONSE_NOT_READY_WRITE_ERROR(0x22),
        CHALLENGE_RESPONSE_NOT_FOUND_WRITE_ERROR(0x23),
        CHALLENGE_RESPONSE_INVALID_LENGTH_WRITE_ERROR(0x24),
        CHALLENGE_RESPONSE_INVALID_TOKEN_WRITE_ERROR(0x25),
        CHALLENGE_RESPONSE_INVALID_SIGNATURE_WRITE_ERROR(0x26),
        CHALLENGE_SKIPPED_NEW_TOKEN_WRITTEN_WRITE_ERROR(0x27),
        CHALLENGE_SKIPPED_EXISTING_TOKEN_WRITE_ERROR(0x28);

        public final int id;

        ChallengeResult(int id) {
            this.id = id;
        }

        /**
         * Scans every constant in declaration order and returns the first id match; with no match
         * it returns UNKNOWN.
         */
        public static ChallengeResult fromId(int id) {
            for (ChallengeResult value : ChallengeResult.values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Constructor
     *
     * @param response raw message bytes
     */
    public ChapResponseFeedback(byte[] response) {
        super(response);
        // Must follow super(response), which provides the data array that is parsed.
        parseChapFeedback();
    }

    private ChapResponseFeedback(Parcel in) {
        // super(in) consumes the base class's part of the parcel first, so the reads below start
        // where writeToParcel's own writes began.
        super(in);
        challegeResultCode = ChallengeResult.fromId(in.readInt());
        errorCode = in.readInt();
        lastChallengeRequestTime = in.readInt();
        lastReceivedChallengeResponseTime = in.readInt();
        triggerPacket = TriggerPacket.fromId(in.readInt());
        rssi = in.readInt();
        rssiAdjusted = in.readInt();
        phoneMac = in.readString();
        previousPhoneMac = in.readString();
        deviceFlags = in.readInt();
        firstDetected = in.readInt();
        lastError = in.readInt();

    }
}
