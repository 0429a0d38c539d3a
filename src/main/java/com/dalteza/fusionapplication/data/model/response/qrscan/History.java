/*
 * One earlier service request from the scan history, parsed by Gson. ScanServiceResponse turns
 * each entry into a CheckedOutService and converts its currentState and mode strings.
 */
package com.dalteza.fusionapplication.data.model.response.qrscan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class History implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("created")
    public String startTime;
    @SerializedName("service_name")
    public String serviceName;
    @SerializedName("processed_by")
    public String processerName;
    @SerializedName("current_state")
    public String currentState;
    @SerializedName("picked_at")
    public String pickedAt;
    @SerializedName("mode")
    public String mode;

}
