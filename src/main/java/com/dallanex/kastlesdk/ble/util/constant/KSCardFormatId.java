/*
 * Integer identifiers for three card formats, compared by callers.
 */
package com.dallanex.kastlesdk.ble.util.constant;

public interface KSCardFormatId {
    int CARD_FORMAT_ID_ALLEGION = 38;
    int CARD_FORMAT_ID_DALLANEX = 32;
    int CARD_FORMAT_ID_DALLANEX_PKOC = 53;
}
