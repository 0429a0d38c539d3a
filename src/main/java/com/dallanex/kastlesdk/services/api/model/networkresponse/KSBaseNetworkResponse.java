package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.c_2;

/**
 * Common status fields. IsSuccess is primitive, so an unset flag reads false; the error code is
 * boxed and reads null when unset.
 */
public class KSBaseNetworkResponse {

    @c_2(value = "IsSuccess")
    private boolean IsSuccess;

    @c_2(value = "ErrorCode")
    private Integer mErrorCode;

    @c_2(value = "Message")
    private String mMessage;

    @c_2(value = "TokenStatus")
    private String mTokenStatus;

    /**
     * Null when no error code was set, so unbox it only after a null check.
     */
    public Integer getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTokenStatus() {
        return mTokenStatus;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setErrorCode(Integer mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public void setMessage(String Message) {
        this.mMessage = Message;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public void setTokenStatus(String tokenStatus) {
        this.mTokenStatus = tokenStatus;
    }


}
