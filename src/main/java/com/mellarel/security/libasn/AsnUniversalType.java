package com.mellarel.security.libasn;

/**
 * The universal-class ASN.1 types this library reads and writes, with their tag numbers.
 */
public enum AsnUniversalType {
    INTEGER((byte) 0x02),
    BIT_STRING((byte) 0x03),
    OCTET_STRING((byte) 0x04),
    NULL((byte) 0x05),
    OBJECT_IDENTIFIER((byte) 0x06),
    UTF8_STRING((byte) 0x0C),
    SEQUENCE((byte) 0x10),
    SET((byte) 0x11),
    PRINTABLE_STRING((byte) 0x13),
    IA5_STRING((byte) 0x16),
    UTC_TIME((byte) 0x17),
    GENERALIZED_TIME((byte) 0x18);

    private final byte rawValue;

    AsnUniversalType(byte rawValue) {
        this.rawValue = rawValue;
    }

    public byte getRawValue() {
        return rawValue;
    }

    /**
     * The type with this tag number (class and constructed bits already cleared), or null.
     */
    public static AsnUniversalType parse(byte tagNumber) {
        for (AsnUniversalType type : values()) {
            if (type.rawValue == tagNumber) {
                return type;
            }
        }
        return null;
    }
}
