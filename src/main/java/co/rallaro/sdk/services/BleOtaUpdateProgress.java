/*
 * Instances come from the four factory methods. Each one fills the fields its type uses and zeroes
 * or nulls the rest. A parcel carries the type as its ordinal, then progress, the retry count and
 * the error, in that order.
 */
package co.rallaro.sdk.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A step of a fixture's BLE software update: progress (0 to 1), an automatic retry, the end, or
 * an error; sent between processes in a Bundle.
 */
public class BleOtaUpdateProgress implements Parcelable {
    public enum Type {
        PROGRESS,
        AUTO_RETRY,
        COMPLETE,
        ERROR
    }

    public final Type type;
    public final double progress;
    public final int retryCount;
    public final String error;

    private BleOtaUpdateProgress(Type type, double progress, int retryCount, String error) {
        this.type = type;
        this.progress = progress;
        this.retryCount = retryCount;
        this.error = error;
    }

    public static BleOtaUpdateProgress PROGRESS(double progress) {
        return new BleOtaUpdateProgress(Type.PROGRESS, progress, 0, null);
    }

    public static BleOtaUpdateProgress AUTO_RETRY(int retryCount) {
        return new BleOtaUpdateProgress(Type.AUTO_RETRY, 0, retryCount, null);
    }

    public static BleOtaUpdateProgress COMPLETE() {
        // Progress is set to 1, so a listener that reads only progress still sees the update as
        // finished.
        return new BleOtaUpdateProgress(Type.COMPLETE, 1, 0, null);
    }

    public static BleOtaUpdateProgress ERROR(String error) {
        return new BleOtaUpdateProgress(Type.ERROR, 0, 0, error);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on
     * either side corrupts every field after the change.
     */
    protected BleOtaUpdateProgress(Parcel in) {
        // The ordinal ties the parcel to the enum order. Adding or reordering Type constants
        // between writer and reader yields the wrong type, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        type = Type.values()[in.readInt()];
        progress = in.readDouble();
        retryCount = in.readInt();
        error = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeDouble(progress);
        dest.writeInt(retryCount);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleOtaUpdateProgress> CREATOR = new Creator<BleOtaUpdateProgress>() {
        @Override
        public BleOtaUpdateProgress createFromParcel(Parcel in) {
            return new BleOtaUpdateProgress(in);
        }

        @Override
        public BleOtaUpdateProgress[] newArray(int size) {
            return new BleOtaUpdateProgress[size];
        }
    };

    @Override
    public String toString() {
        return "BleOtaUpdateProgress(" + type + ", progress=" + progress + ", retry=" + retryCount + ", error=" + error + ")";
    }
}
