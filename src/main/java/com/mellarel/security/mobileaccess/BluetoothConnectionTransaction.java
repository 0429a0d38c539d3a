package com.mellarel.security.mobileaccess;

/**
 * One connection attempt of the connection manager: the reader and the request.
 */
class BluetoothConnectionTransaction {
    private final PeripheralHandle mHandle;
    private final AuthenticationRequest mRequest;

    BluetoothConnectionTransaction(PeripheralHandle handle, AuthenticationRequest request) {
        mHandle = handle;
        mRequest = request;
    }

    PeripheralHandle getHandle() {
        return mHandle;
    }

    AuthenticationRequest getRequest() {
        return mRequest;
    }

    ConnectReason getConnectReason() {
        return mRequest.getConnectReason();
    }
}
