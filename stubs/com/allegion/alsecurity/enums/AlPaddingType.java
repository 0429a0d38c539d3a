// Stand-in for the Allegion-style security module's padding types (no registry serves the SDK).
package com.allegion.alsecurity.enums;

public enum AlPaddingType {
    NO_PADDING,
    PKCS7_PADDING
}
