// Stand-in for the Allegion-style NFC credential module's APDU protocol versions (no registry serves the SDK).
package com.allegion.accessnfccredential.enums;

public enum AlAPDUProtocolVersion {
    DEFAULT
}
