/*
 * Maps the two cloud item update kinds to and from integer codes and text tokens. Unknown input
 * raises FatalError instead of returning null.
 */
package com.mellarel.security.mobileaccess;

enum CloudItemUpdateType {
    ADD_OR_UPDATE(0),
    DELETE(1);

    private final int mValue;

    CloudItemUpdateType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static CloudItemUpdateType from(String value) {
        // Both "delete" and "remove" map to DELETE. A null value makes the String switch throw
        // NullPointerException.
        switch (value) {
            case "addOrUpdate":
                return CloudItemUpdateType.ADD_OR_UPDATE;
            case "delete":
            case "remove":
                return CloudItemUpdateType.DELETE;
            default:
                throw new FatalError("Failed to parse, unexpected enum value");
        }
    }

    /**
     * This is the inverse of getValue: parse(1) returns DELETE, and parse(2) throws.
     */
    public static CloudItemUpdateType parse(int value) {
        for (CloudItemUpdateType e : values()) {
            if (e.mValue == value) {
                return e;
            }
        }

        throw new FatalError("Unknown CloudItemUpdateType");
    }
}
