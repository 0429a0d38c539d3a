package com.mellarel.security.mobileaccess;

import rx.Observable;

/**
 * A single bluetooth GATT connection to a peripheral, regardless of its connection state.
 * <p>
 * Connections are obtained from {@link com.mellarel.security.mobileaccess.BluetoothService#connectTo(PeripheralHandle, AssociatedConnectionData)}.
 */
interface BluetoothConnection extends GenericConnection {
	/**
	 * Two connected-but-not-ready states come before Connected, so code waiting for a usable link
	 * should test for Connected itself.
	 */
	enum State {
		Disconnected,
		Connecting,
        ConnectedDiscoveringServices,
        ConnectedEnablingNotifications,
		Connected,
		Disconnecting
	}
	State getState();
	BluetoothPeripheral getPeripheral();
	void sendRaw(byte[] data);
	Observable<BluetoothConnection.State> getBluetoothStateChanges();
    @Override
    void close();
	/**
	 * Void carries no value; callers act on completion or error.
	 */
	Observable<Void> enableNotifications();
}
