package app.ble.gatt;

import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

/** The reader-connection side of the SDK that also opens readers reached over the network. */
public interface ReaderConnectionManager {
    NetworkReaderController getNetworkController();
}
