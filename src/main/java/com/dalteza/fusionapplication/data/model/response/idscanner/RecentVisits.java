package com.dalteza.fusionapplication.data.model.response.idscanner;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import json.JsonKey;

/**
 * Represents details about the recent visits of a person to a location.
 */
public class RecentVisits extends BaseResponse {
    /**
     * The pretty-formatted date and time of the recent visit.
     */
    @JsonKey("date_time_pretty")
    public String dateTimePretty;

    /**
     * The number of people of the recent visit.
     */
    @JsonKey("numberPeople")
    public int numberPeople;
}
