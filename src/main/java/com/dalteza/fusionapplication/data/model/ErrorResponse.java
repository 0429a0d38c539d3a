package com.dalteza.fusionapplication.data.model;

/**
 * The outcome of a failed call to the host backend: the server's status code (or one of the
 * client's own ErrorType codes) and the text to show.
 */
public class ErrorResponse {
    public int code;
    public String message;
    public String errorMessage;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
        this.errorMessage = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
