package com.dalteza.fusionapplication.data.model.response.idscanner;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Represents details about the recent visits of a person to a location.
 */
public class RecentVisits extends BaseResponse {
    /**
     * The pretty-formatted date and time of the recent visit.
     */
    @SerializedName("date_time_pretty")
    public String dateTimePretty;

    /**
     * The number of people of the recent visit.
     */
    @SerializedName("numberPeople")
    public int numberPeople;
}
