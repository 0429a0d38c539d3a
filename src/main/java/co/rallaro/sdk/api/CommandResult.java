package co.rallaro.sdk.api;

import android.os.Parcelable;

/**
 * The outcome of writing a command's token to a fixture, kept with its presence.
 */
public interface CommandResult extends Parcelable {
    String getType();

    int getStatus();

    CommandToken getToken();

    long expiresIn();

    boolean isError();

    boolean isExpired();

    boolean isExpiring();

    boolean isPending();

    boolean isSuccess();

    long[] markMillis();

    boolean postedHistory();

    void setHistoryPosted();

    long startMillis();
}
