package co.rallaro.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fixture's health flags as read from its health characteristic: the first byte is the
 * format version, the second the status bits, the rest the error count.
 */
public class HealthStatus implements Parcelable {
    public final int version;
    public final int status;
    public final int errorCount;

    public HealthStatus(byte[] health) {
        this.version = health != null && health.length > 0 ? health[0] & 0xff : 0;
        this.status = health != null && health.length > 1 ? health[1] & 0xff : 0;
        int errors = 0;
        if (health != null) {
            for (int i = 2; i < health.length && i < 6; i++) {
                errors = (errors << 8) | (health[i] & 0xff);
            }
        }
        this.errorCount = errors;
    }

    protected HealthStatus(Parcel in) {
        version = in.readInt();
        status = in.readInt();
        errorCount = in.readInt();
    }

    /** Status bit 0 set means the fixture works. */
    public boolean isHealthy() {
        return (status & 1) != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(status);
        dest.writeInt(errorCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HealthStatus> CREATOR = new Creator<HealthStatus>() {
        @Override
        public HealthStatus createFromParcel(Parcel in) {
            return new HealthStatus(in);
        }

        @Override
        public HealthStatus[] newArray(int size) {
            return new HealthStatus[size];
        }
    };

    @Override
    public String toString() {
        return "HealthStatus(version=" + version + ", status=" + status + ", errorCount=" + errorCount + ")";
    }
}
