package co.rallaro.sdk.api.http;

/**
 * An OAuth call the server refused, with the SDK's error code for it.
 */
public class OAuthException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public OAuthException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
