/*
 * Holds the outcome of one typed command: a status that starts unknown (pending), the type string,
 * a token, and three package-visible timestamps. Type predicates sort commands by exact string
 * match, status predicates split pending, success and error, and the token-based expiry answers
 * fall back to "expired" when no token is set. A parcel round trip keeps status, type and
 * timestamps but drops the token and the posted-history flag, so an unparceled result reports
 * expired until setToken is called.
 */
package co.rallaro.sdk.services;

import android.os.Parcel;
import android.os.Parcelable;

import co.rallaro.sdk.api.CommandResult;
import co.rallaro.sdk.api.CommandToken;

public class SessionResult implements CommandResult {
    /**
     * Any value other than RESULT_OK and RESULT_UNKNOWN makes isError true, including the negative
     * cancel codes.
     */
    static final int RESULT_OK = 0;

    static final int RESULT_CANCELLED = -2;
    static final int RESULT_CANCELLED_NO_NETWORK = -3;

    static final int RESULT_ERROR_INVALID = 400;
    static final int RESULT_ERROR_EXPIRED = 403;

    static final int RESULT_ERROR_GATT_INVALID = 0x90;
    static final int RESULT_ERROR_GATT_BAD_FORMAT = 0x91;
    static final int RESULT_ERROR_GATT_BAD_SIG = 0x92;
    static final int RESULT_ERROR_GATT_EXPIRED = 0x93;
    static final int RESULT_ERROR_GATT_EARLY = 0x94;
    static final int RESULT_ERROR_GATT_DUPLICATE = 0x95;

    static final int RESULT_ERROR_MISSING_CHAR = -4;

    static final int RESULT_ERROR_GATT_CANT_START = -5;
    static final int RESULT_ERROR_GATT_TIMEOUT = -6;

    /**
     * Initial value and the only one isPending accepts; setStatus can write it back, which makes
     * the result pending again.
     */
    private static final int RESULT_UNKNOWN = -1;

    private int status = RESULT_UNKNOWN;
    private CommandToken token;
    private String type;

    /**
     * Read only as offsets from queuedTime in markMillis; each stays zero until package code sets
     * it.
     */
    long queuedTime = 0;
    long connectedTime = 0;
    long finalizedTime = 0;
    boolean postedHistory = false;

    /**
     * False for a null type and for the reset and theme types; any other type, including
     * unrecognized ones, gives true.
     */
    public boolean canReadInfo() {
        return (type != null)
                && !type.equals("reset-to-factory-sw")
                && !type.equals("reset-to-factory-fw")
                && !type.equals("reset")
                && !type.equals("configure-theme-logo")
                && !type.equals("configure-theme-default");
    }

    @Override
    public long expiresIn() {
        // With no token there is no expiry to report, so -1 is returned instead of calling
        // through.
        if (token == null) {
            return -1;
        }

        return token.expiresIn();
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public CommandToken getToken() {
        return token;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * configure-network-host is not counted here, although isConfigureNetwork accepts it.
     */
    public boolean isConfigCommand() {
        return (type != null) && (
                type.equals("configure-id") ||
                        type.equals("configure-network") ||
                        type.equals("update-sw") ||
                        type.equals("update-fw"));
    }

    public boolean isConfigureId() {
        return (type != null) && (type.equals("configure-id"));
    }

    public boolean isConfigureNetwork() {
        return (type != null) && (
                type.equals("configure-network") ||
                        type.equals("configure-network-host"));
    }

    @Override
    public boolean isError() {
        // A pending result is neither error nor success, while status -2 (cancelled) counts as an
        // error.
        return (status != RESULT_UNKNOWN) && (status != RESULT_OK);
    }

    @Override
    public boolean isExpired() {
        // A missing token, as after unparceling, counts as both expired and expiring.
        return (token == null) || token.isExpired();
    }

    @Override
    public boolean isExpiring() {
        return (token == null) || token.isExpiring();
    }

    public boolean isHealthCommand() {
        return (type != null) && type.equals("read-health");
    }

    @Override
    public boolean isPending() {
        return status == RESULT_UNKNOWN;
    }

    /**
     * The reset and theme types listed here are exactly the ones for which canReadInfo returns
     * false.
     */
    public boolean isPresenceCommand() {
        return (type != null) && (
                type.equals("unlock-auto") ||
                        type.equals("unlock") ||
                        type.equals("reset") ||
                        type.equals("reset-to-factory-sw") ||
                        type.equals("reset-to-factory-fw") ||
                        type.equals("configure-theme-logo") ||
                        type.equals("configure-theme-default") ||
                        type.equals("identify"));
    }

    public boolean isReceiptCommand() {
        return (type != null) && type.equals("read-receipt");
    }

    @Override
    public boolean isSuccess() {
        return status == RESULT_OK;
    }

    public boolean isUpdateCommand() {
        return (type != null) && (
                type.equals("update-sw") ||
                        type.equals("update-fw"));
    }

    @Override
    public long[] markMillis() {
        // Example: queued 1000, connected 1250, finalized 1900 gives {250, 900}; an unset
        // connectedTime with queuedTime 1000 gives -1000.
        return new long[]{connectedTime - queuedTime, finalizedTime - queuedTime};
    }

    @Override
    public boolean postedHistory() {
        return postedHistory;
    }

    @Override
    public void setHistoryPosted() {
        postedHistory = true;
    }

    /**
     * No range check; any int is stored.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public long startMillis() {
        return queuedTime;
    }

    SessionResult(String type, CommandToken token) {
        this.type = type;
        this.token = token;
    }

    /* Parcelable contract */

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SessionResult> CREATOR
            = new Parcelable.Creator<SessionResult>() {
        public SessionResult createFromParcel(Parcel in) {
            return new SessionResult(in);
        }

        public SessionResult[] newArray(int size) {
            return new SessionResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor: status, type, then
        // the three timestamps.
        out.writeInt(status);
        out.writeString(type);
        out.writeLong(queuedTime);
        out.writeLong(connectedTime);
        out.writeLong(finalizedTime);
    }

    private SessionResult(Parcel in) {
        status = in.readInt();
        type = in.readString();
        // The token is not parceled, so the copy has none and expiresIn returns -1 until setToken;
        // postedHistory also starts false again.
        token = null;
        queuedTime = in.readLong();
        connectedTime = in.readLong();
        finalizedTime = in.readLong();
    }

    public void setToken(CommandToken token) {
        this.token = token;
    }
}
