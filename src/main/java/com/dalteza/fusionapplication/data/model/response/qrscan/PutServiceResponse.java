package com.dalteza.fusionapplication.data.model.response.qrscan;

import json.JsonKey;

import java.io.Serializable;

/**
 * pending_approval arrives as a string, and msg maps to message.
 */
public class PutServiceResponse implements Serializable {

    @JsonKey("servicerequestid")
    public String serviceRequestId;
    @JsonKey("pending_approval")
    public String pendingApproval;
    @JsonKey("msg")
    public String message;
    @JsonKey("current_state")
    public String currentState;

}
