/*
 * Immutable holder that pairs a connection's reason and requested reader action with the reader's
 * advertised parameters; all three are set once in the constructor and read back through getters.
 */
package com.mellarel.security.mobileaccess;

/**
 * What a connection carries about its reader and request.
 */
class AssociatedConnectionData {
    private final ConnectReason mConnectReason;
    private final ReaderAction mConnectAction;
    /**
     * Can be null, since BluetoothReaderParameters.parse returns null for manufacturer data that
     * is not exactly 8 bytes.
     */
    private final BluetoothAdvertisement.BluetoothReaderParameters mManufacturerSpecificData;

    AssociatedConnectionData(ConnectReason connectReason, ReaderAction connectAction,
                             BluetoothAdvertisement.BluetoothReaderParameters manufacturerSpecificData) {
        mConnectReason = connectReason;
        mConnectAction = connectAction;
        mManufacturerSpecificData = manufacturerSpecificData;
    }

    ConnectReason getConnectReason() {
        return mConnectReason;
    }

    ReaderAction getConnectAction() {
        return mConnectAction;
    }

    BluetoothAdvertisement.BluetoothReaderParameters getManufacturerSpecificData() {
        return mManufacturerSpecificData;
    }
}
