/*
 * Base class for the response envelopes: Gson reads IsSuccess, ErrorCode, Message and TokenStatus
 * into it, and the subclasses add a Data field, since Gson also fills fields declared in
 * superclasses.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSBaseNetworkResponse {

    /**
     * Primitive boolean, so a body without IsSuccess deserializes as false and isSuccess() reports
     * failure.
     */
    @SerializedName(value = "IsSuccess")
    private boolean IsSuccess;

    /**
     * Boxed Integer, so null means no ErrorCode key was present.
     */
    @SerializedName(value = "ErrorCode")
    private Integer mErrorCode;

    @SerializedName(value = "Message")
    private String mMessage;

    @SerializedName(value = "TokenStatus")
    private String mTokenStatus;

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
