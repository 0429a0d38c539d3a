package app.util;

import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.exceptions.AlException;

/**
 * Argument checks of the access SDK; a failed check throws AlException carrying an error code.
 */
public final class Preconditions {
    private Preconditions() {}

    public static <T> T checkNotNull(T value, String message) {
        return checkNotNull(value, message, AlErrorCode.SDK_NULL_VALUE_ERROR);
    }

    public static <T> T checkNotNull(T value, String message, AlErrorCode errorCode) {
        if (value == null) {
            throw new AlException(errorCode, message);
        }
        return value;
    }
}
