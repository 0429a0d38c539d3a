package com.mellarel.security.mobileaccess;

/**
 * Why a reader connection is made and which reader action it asks for.
 */
class AuthenticationRequest {
    private final ConnectReason mConnectReason;
    private final ReaderAction mAction;

    AuthenticationRequest(ConnectReason connectReason, ReaderAction action) {
        mConnectReason = connectReason;
        mAction = action;
    }

    ConnectReason getConnectReason() {
        return mConnectReason;
    }

    ReaderAction getAction() {
        return mAction;
    }
}
