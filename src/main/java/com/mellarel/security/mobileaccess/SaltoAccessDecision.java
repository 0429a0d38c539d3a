package com.mellarel.security.mobileaccess;

/**
 * Enumaration for the access auth result coming from a salto site.
 */
public enum SaltoAccessDecision {
    /**
     * Each constant carries a numeric code from the Salto SDK. The codes are not contiguous and
     * differ from ordinal(), so convert with getValue() and parse(), never by position.
     */
    AUTH_SUCCESS_UNKNOWN_RESULT(0),
    AUTH_SUCCESS_ACCESS_GRANTED(2),
    AUTH_SUCCESS_ACCESS_REJECTED(3),
    AUTH_SUCCESS_DOOR_IN_OFFICE(6),
    AUTH_SUCCESS_END_OFFICE(10),
    AUTH_SUCCESS_OPENING_ROLLER(14),
    AUTH_SUCCESS_CLOSING_ROLLER(18),
    AUTH_SUCCESS_STOP_ROLLER(22),
    AUTH_SUCCESS_WAIT_SECOND_CARD(26),
    // Access Rejected cases
    AUTH_SUCCESS_PIN_REQUIRED(7),
    AUTH_SUCCESS_CANCELLED_KEY(11),
    AUTH_SUCCESS_FINGER_REQUIRED(27),
    AUTH_SUCCESS_KEY_PROCESSED(30);

    private int mValue;

    SaltoAccessDecision(int value){
        this.mValue = value;
    }

    /**
     * Parse an int value from the Salto SDK in order to obtain its respective SaltoAccessDecision object.
     * Can return null if the value is unknown.
     * @param value The value to parse
     * @return The Salto Access Decision object or null.
     */
    public static SaltoAccessDecision parse(int value) {
        // Codes must stay unique across constants, since the first match in declaration order
        // wins. An unknown code returns null rather than throwing.
        for(SaltoAccessDecision decision : SaltoAccessDecision.values()) {
            if((decision.getValue()) == value) {
                return decision;
            }
        }
        return null;
    }

    /**
     * Get the int value from this AuthResult
     * @return The int respective int value
     */
    public int getValue() {
        return this.mValue;
    }

    @Override
    public String toString() {
        // Every constant has a case. The default is still required because Java does not treat an
        // enum switch as covering every value, and it also covers constants added later without a
        // case.
        switch (this) {
            case AUTH_SUCCESS_UNKNOWN_RESULT:
                return "Successful authentication but no information about the operation result.";
            case AUTH_SUCCESS_ACCESS_GRANTED:
                return "Successful authentication and access granted (lock opened).";
            case AUTH_SUCCESS_ACCESS_REJECTED:
                return "Successful authentication and access rejected.";
            case AUTH_SUCCESS_DOOR_IN_OFFICE:
                return "Successful authentication and door opened with office mode set.";
            case AUTH_SUCCESS_END_OFFICE:
                return "Successful authentication and door closed with office mode removed.";
            case AUTH_SUCCESS_OPENING_ROLLER:
                return "Successful authentication and opening roller.";
            case AUTH_SUCCESS_CLOSING_ROLLER:
                return "Successful authentication and closing roller.";
            case AUTH_SUCCESS_STOP_ROLLER:
                return "Successful authentication and stop roller.";
            case AUTH_SUCCESS_WAIT_SECOND_CARD:
                return "Successful authentication and waiting for a second valid key for opening.";
            case AUTH_SUCCESS_PIN_REQUIRED:
                return "Successful authentication, access rejected, PIN required. Introduce PIN before key.";
            case AUTH_SUCCESS_CANCELLED_KEY:
                return "Successful authentication, access rejected and key should be deleted.";
            case AUTH_SUCCESS_FINGER_REQUIRED:
                return "Successful authentication, access rejected, fingerprint required.";
            case AUTH_SUCCESS_KEY_PROCESSED:
                return "Successful authentication, key data was processed successfully. Doesn't imply any further outcome.";
            default:
                 return "Unknown result received from the Salto SDK";
        }
    }
}
