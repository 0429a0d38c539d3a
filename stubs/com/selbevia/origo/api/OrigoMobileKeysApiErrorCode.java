// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

public enum OrigoMobileKeysApiErrorCode {
    INVALID_INVITATION_CODE(400),
    ENDPOINT_NOT_SETUP(401),
    DEVICE_NOT_ELIGIBLE(403),
    INVITATION_CODE_NOT_FOUND(404),
    INVITATION_CODE_ALREADY_USED(409),
    SDK_INCOMPATIBLE(426),
    SERVER_UNREACHABLE(503),
    INTERNAL_ERROR(500),
    UNKNOWN(-1);

    private final int mHttpStatus;

    OrigoMobileKeysApiErrorCode(int httpStatus) {
        mHttpStatus = httpStatus;
    }

    /** The error for an HTTP status of the key server; other statuses give UNKNOWN. */
    public static OrigoMobileKeysApiErrorCode origoApiErrorCode(int httpStatus) {
        for (OrigoMobileKeysApiErrorCode code : values()) {
            if (code.mHttpStatus == httpStatus) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
