// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.network;

/** How the device reaches a reader over the network: connect and read timeouts. */
public class NetworkParameters {
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    public NetworkParameters() {
        this(5000, 5000);
    }

    public NetworkParameters(int connectTimeoutMillis, int readTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }
}
