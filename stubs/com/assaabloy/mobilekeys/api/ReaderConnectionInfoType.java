// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** What a reader connection reports about an exchange that did not end in success. */
public enum ReaderConnectionInfoType {
    INFO_NO_INFO,
    INFO_FILE_NOT_FOUND,
    INFO_WRONG_LENGTH,
    INFO_UNKNOWN;

    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        switch (statusWord) {
            case NO_ERROR:
            case BYTES_REMAINING:
                return INFO_NO_INFO;
            case FILE_NOT_FOUND:
                return INFO_FILE_NOT_FOUND;
            case WRONG_LENGTH:
                return INFO_WRONG_LENGTH;
            default:
                return INFO_UNKNOWN;
        }
    }
}
