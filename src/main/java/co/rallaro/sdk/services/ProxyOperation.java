package co.rallaro.sdk.services;

/**
 * What the SDK reports of its BLE operations with fixtures: errors, with their kind and code, and
 * events of the presence ranges and token writes.
 */
public final class ProxyOperation {
    private ProxyOperation() {
    }

    public enum OperationErrorType {
        READING_NONCE("reading-nonce"),
        READING_HEALTH("reading-health"),
        WRITING("writing");

        public final String description;

        OperationErrorType(String description) {
            this.description = description;
        }

        /** The value with this description, or null. */
        public static OperationErrorType fromDescription(String description) {
            for (OperationErrorType value : values()) {
                if (value.description.equals(description)) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum OperationErrorCode {
        ERROR_READING_NOT_CONNECTED(-1),
        ERROR_READING_DEVICE_NOT_READY(-2),
        ERROR_WRITING_NOT_CONNECTED(-3),
        ERROR_WRITING_DEVICE_NOT_READY(-4),
        ERROR_WRITING_INVALID_TOKEN(-5),
        ERROR_WRITING_EXPIRED_TOKEN(-6),
        UNKNOWN(0);

        public final int code;

        OperationErrorCode(int code) {
            this.code = code;
        }

        /** The error with this code, or UNKNOWN (a GATT status such as 133 has none of its own). */
        public static OperationErrorCode fromCode(int code) {
            for (OperationErrorCode errorCode : values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return UNKNOWN;
        }
    }

    public enum OperationEvent {
        ENTER_RANGE("enter-range"),
        CHANGE_RANGE("change-range"),
        EXIT_RANGE("exit-range"),
        NOTIFY("notify"),
        UNLOCK_TOKEN_WRITTEN("unlock-token-written"),
        AUTO_UNLOCK_TOKEN_WRITTEN("auto-unlock-token-written");

        public final String description;

        OperationEvent(String description) {
            this.description = description;
        }

        /** The value with this description, or null. */
        public static OperationEvent fromDescription(String description) {
            for (OperationEvent value : values()) {
                if (value.description.equals(description)) {
                    return value;
                }
            }
            return null;
        }
    }
}
