package com.dalteza.fusionapplication.data.model.response.qrscan;

import json.JsonKey;

import java.io.Serializable;

/**
 * JSON "created" maps to startTime and "processed_by" maps to processerName.
 */
public class History implements Serializable {

    @JsonKey("id")
    public int id;
    @JsonKey("created")
    public String startTime;
    @JsonKey("service_name")
    public String serviceName;
    @JsonKey("processed_by")
    public String processerName;
    @JsonKey("current_state")
    public String currentState;
    @JsonKey("picked_at")
    public String pickedAt;
    @JsonKey("mode")
    public String mode;

}
