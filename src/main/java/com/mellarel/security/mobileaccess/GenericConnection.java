package com.mellarel.security.mobileaccess;

import rx.Observable;

interface GenericConnection
{
	/**
	 * Lifecycle values published through getStateChanges.
	 */
	enum State
	{
		Disconnected,
		Connecting,
		Connected,
		Disconnecting
	}

	/**
	 * Stream of changes to the state of the connection
	 */
	Observable<State> getStateChanges();

	/**
	 * Stream of data received from the other side
	 */
	Observable<byte[]> data();

	/**
	 * Get the associated connection data from the connection.
	 *
	 * @return associated connection data
	 */
	AssociatedConnectionData getAssociatedConnectionData();

	/**
	 * Use this method to send data to the other side.
	 *
	 * @param frame data to be sent
	 */
	void send(byte[] frame);

	/**
	 * Returns the unique device identifier for this connection.
	 *
	 * @return the unique device identifier for this connection.
	 */
	String getDeviceId();

	/**
	 * Closes the connection.
	 */
	void close();
}
