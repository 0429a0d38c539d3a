package com.dalteza.fusionapplication.data;

/**
 * Codes the client gives its own failures; negative so that they never meet a server status code.
 */
public enum ErrorType {
    ERROR_CONNECTION(-100),
    ERROR_PARSE(-101),
    ERROR_SERVER(-102),
    ERROR_VALIDATION(-103);

    private final int numVal;

    ErrorType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }
}
