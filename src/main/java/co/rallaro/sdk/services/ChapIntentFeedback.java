/*
 * Decodes a 44-byte CHAP intent feedback message into an intent result, a token status byte, two
 * 2-byte token values and the trigger packet. The byte-array constructor hands the raw message to
 * the base class, then parseIntentFeedback reads fixed offsets of the inherited data array. The
 * object also moves between components as a Parcelable. writeToParcel appends this class's values
 * after the base class's, and the private Parcel constructor reads them back in exactly that
 * order, so the two lists must change together.
 */
package co.rallaro.sdk.services;

import android.os.Parcel;
import android.os.Parcelable;

import co.rallaro.sdk.util.ByteUtil;
import co.rallaro.sdk.util.Hex;

import java.util.Arrays;

import timber.log.Timber;

/**
 * CHAP Intent Feedback
 */
public class ChapIntentFeedback extends BaseChapMessage {
    /**
     * Stays UNKNOWN when the message is not exactly 44 bytes, because parsing then returns before
     * assigning it.
     */
    public IntentResult intentResultCode = IntentResult.UNKNOWN;
    /**
     * Taken from the single byte at index 20 with sign extension, so a byte of 0x80 or above gives
     * a negative value.
     */
    int lastTokenStatus;
    int lastTokenExpires;
    int lastTokenReceived;

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, and it
     * delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<ChapIntentFeedback> CREATOR = new Parcelable.Creator<ChapIntentFeedback>() {
        @Override
        public ChapIntentFeedback createFromParcel(Parcel in) {
            return new ChapIntentFeedback(in);
        }

        @Override
        public ChapIntentFeedback[] newArray(int size) {
            return new ChapIntentFeedback[size];
        }
    };

    private void parseIntentFeedback() {
        // Null data or any length other than 44 leaves the fields assigned below at their defaults
        // instead of reading out of bounds; the log line is the only trace.
        if (data == null || data.length != 44) {
            Timber.i("Unable to parse CHAP Intent Feedback - invalid length");
            return;
        }
        // The byte widens to int with sign, so 0x34 gives ACCESS_DENIED, while 0xFF becomes -1 and
        // matches UNKNOWN's id; values with no constant also give UNKNOWN.
        intentResultCode = IntentResult.fromId(data[16]);
        lastTokenStatus = data[20];
        // copyOfRange excludes its end index, so this passes the two bytes at indices 21 and 22;
        // the next line takes 23 and 24.
        lastTokenExpires = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 21, 23));
        lastTokenReceived = ByteUtil.getIntFromBytes(Arrays.copyOfRange(data, 23, 25));
        // Byte 25 selects the trigger packet; bytes 17 to 19 are not read by this method.
        triggerPacket = TriggerPacket.fromId(data[25]);
    }


    @Override
    public String toString() {
        // Builds one comma-separated key=value line with no comma after the last entry;
        // challengeData is hex-encoded and the enum fields print their names.
        return String.format("formattedDeviceId=%s,", deviceId)
                + String.format("challengeData=%s,", new String(Hex.encodeHex(challengeData, 0, challengeData.length)))
                + String.format("intentResultCode=%s,", intentResultCode.name())
                + String.format("lastTokenStatus=%s,", lastTokenStatus)
                + String.format("lastTokenExpires=%s,", lastTokenExpires)
                + String.format("lastTokenReceived=%s,", lastTokenReceived)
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
        // The base class writes its part first, and the private constructor calls super(in) first,
        // so reading begins at the same position.
        super.writeToParcel(dest, flags);
        // The enum is stored by its id and rebuilt through fromId, so UNKNOWN round-trips as -1.
        dest.writeInt(intentResultCode.id);
        dest.writeInt(lastTokenStatus);
        dest.writeInt(lastTokenExpires);
        dest.writeInt(lastTokenReceived);
        dest.writeInt(triggerPacket.id);
        // These fields are not declared in this class but are written here, after triggerPacket,
        // and the reading constructor restores them at the same point.
        dest.writeInt(rssi);
        dest.writeInt(rssiAdjusted);
        dest.writeString(phoneMac);
        dest.writeString(previousPhoneMac);
        dest.writeInt(deviceFlags);
        dest.writeInt(firstDetected);
        dest.writeInt(lastError);
    }

    public enum IntentResult {
        UNKNOWN(-1),
        ACCESS_GRANTED(0x30),
        ACCESS_GRANTED_COMMAND_ALREADY_TRIGGERED(0x31),
        ACCESS_GRANTED_COMMAND_NOT_RECOGNIZED(0x32),
        ACCESS_GRANTED_COMMAND_NOT_IN_RANGE(0x33),

        ACCESS_DENIED(0x34),

        RETRY_WAIT(0x35),
        CHALLENGE_ENQUEUED(0x36),
        CHALLANGE_ERROR_COULD_NOT_BE_SENT(0x37),
        CAHLLENGE_SKIPPED_IN_PROGRESS(0x38),
        CHALLENGE_SKIPPED_NOT_IN_RANGE(0x39),
        CHALLENGE_SKIPPED_NOT_SUPPORTED(0x3a);

        public final int id;

        IntentResult(int id) {
            this.id = id;
        }

        /**
         * Linear search over all constants; an id with no constant, for example 0x3b, yields
         * UNKNOWN rather than an exception.
         */
        public static IntentResult fromId(int id) {
            for (IntentResult value : IntentResult.values()) {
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
    public ChapIntentFeedback(byte[] response) {
        super(response);
        // Parsing has to follow super(response), which supplies the data array it reads.
        parseIntentFeedback();
    }

    private ChapIntentFeedback(Parcel in) {
        super(in);
        intentResultCode = IntentResult.fromId(in.readInt());
        lastTokenStatus = in.readInt();
        lastTokenExpires = in.readInt();
        lastTokenReceived = in.readInt();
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
