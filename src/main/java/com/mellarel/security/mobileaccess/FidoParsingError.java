package com.mellarel.security.mobileaccess;

/**
 * A FIDO request or response whose TLV or JSON could not be read; the code says which part.
 */
public class FidoParsingError extends Exception {
    public enum Code {
        INVALID_DATA,
        INVALID_VERSION,
        INVALID_CHALLENGE,
        INVALID_POLICY,
        INVALID_REGISTRATION
    }

    private final Code mCode;

    FidoParsingError(Code code) {
        super("FIDO data could not be parsed: " + code);
        mCode = code;
    }

    public Code getCode() {
        return mCode;
    }
}
