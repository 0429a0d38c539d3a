/*
 * Reply parsed by Gson that holds a service request id, a pending approval value, a message and
 * the current state, all as strings.
 */
package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PutServiceResponse implements Serializable {

    @SerializedName("servicerequestid")
    public String serviceRequestId;
    @SerializedName("pending_approval")
    public String pendingApproval;
    @SerializedName("msg")
    public String message;
    @SerializedName("current_state")
    public String currentState;

}
