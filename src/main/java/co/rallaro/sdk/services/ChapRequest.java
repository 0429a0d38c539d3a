/*
 * Decodes a 44-byte CHAP request into a challenge counter, a string made from three random bytes,
 * the last challenge result, two 2-byte timing values and the trigger packet. The byte-array
 * constructor hands the raw message to the base class, then parseChapRequest reads fixed offsets
 * of the inherited data array. As a Parcelable, writeToParcel writes its values after the base
 * class's. The private Parcel constructor reads them back in the same order, but only for the
 * three V2 message types.
 */
package co.rallaro.sdk.services;

import android.os.Parcel;
import android.os.Parcelable;

import co.rallaro.sdk.util.ByteUtil;
import co.rallaro.sdk.util.Hex;

import java.util.Arrays;

import timber.log.Timber;

/**
 * CHAP Request
 */
public class ChapRequest extends BaseChapMessage {
    /**
     * Holds the sign-extended byte at index 16, so it ranges from -128 to 127, and it stays 0 when
     * parsing is skipped.
     */
    public int challengeCounter;
    /**
     * Stays null when the length check fails.
     */
    String randomData;
    int lastChallengeResult;
    int lastChallengeRequestTime;
    int lastReceivedChallengeResponseTime;

    public static final Parcelable.Creator<ChapRequest> CREATOR = new Parcelable.Creator<ChapRequest>() {
        @Override
        public ChapRequest createFromParcel(Parcel in) {
            return new ChapRequest(in);
        }

        @Override
        public ChapRequest[] newArray(int size) {
            return new ChapRequest[size];
        }
    };

    private void parseChapRequest() {
        // Only exactly 44 bytes are parsed; for any other length the fields keep their defaults
        // and the method logs and returns.
        if (data == null || data.length != 44) {
            Timber.i("Unable to parse CHAP - invalid CHAP data for V2");
            return;
        }
        challengeCounter = data[16];
        // Copies indices 17, 18 and 19; the end index 20 is excluded and is read separately as
        // lastChallengeResult.
        byte[] rand = Arrays.copyOfRange(data, 17, 20);
        this.randomData = new String(Hex.encodeHex(rand, 0, rand.length));
        lastChallengeResult = data[20];
        // Each timing value comes from two bytes, 21 to 22 and 23 to 24, converted by ByteUtil;
        // the trigger packet follows at index 25.
        lastChallengeRequestTime = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 21, 23));
        lastReceivedChallengeResponseTime = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 23, 25));
        triggerPacket = TriggerPacket.fromId(data[25]);

    }

    @Override
    public String toString() {
        // Produces a single comma-separated key=value line for logging, with no comma after the
        // final entry.
        return String.format("formattedDeviceId=%s,", deviceId)
                + String.format("challengeData=%s,", new String(Hex.encodeHex(challengeData, 0, challengeData.length)))
                + String.format("challengeCounter=%s,", challengeCounter)
                + String.format("randomData=%s,", randomData)
                + String.format("lastChallengeResult=%s,", lastChallengeResult)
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
        // Base class data is written first, and the values below must stay in the order the
        // private constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(challengeCounter);
        dest.writeString(randomData);
        dest.writeInt(lastChallengeResult);
        dest.writeInt(lastChallengeRequestTime);
        dest.writeInt(lastReceivedChallengeResponseTime);
        // Stored as the enum id so that TriggerPacket.fromId can restore it on reading.
        dest.writeInt(triggerPacket.id);
        dest.writeInt(rssi);
        dest.writeInt(rssiAdjusted);
        dest.writeString(phoneMac);
        dest.writeString(previousPhoneMac);
        dest.writeInt(deviceFlags);
        dest.writeInt(firstDetected);
        dest.writeInt(lastError);
    }

    /**
     * Constructor
     *
     * @param response raw message bytes
     */
    public ChapRequest(byte[] response) {
        super(response);
        // Runs after super(response) because it reads the data array that the base constructor
        // supplies.
        parseChapRequest();
    }

    private ChapRequest(Parcel in) {
        super(in);
        // chapMessageType has already been restored by super(in) when this check runs; for any
        // other type nothing further is read and the fields keep their defaults.
        if (chapMessageType == ChapMessageType.V2_REQUEST ||
                chapMessageType == ChapMessageType.V2_RESPONSE_FEEDBACK ||
                chapMessageType == ChapMessageType.V2_INTENT_FEEDBACK) {
            challengeCounter = in.readInt();
            randomData = in.readString();
            lastChallengeResult = in.readInt();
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

}
