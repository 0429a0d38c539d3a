/*
 * Holds one free time block of a shared space, as raw start and end strings from JSON, and turns
 * it into a calendar item.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceAvailabilityItem;
import com.dalteza.fusionapplication.utility.DateTimeUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvailableBlock implements Serializable {
    @SerializedName("time_start")
    public String startTime;
    @SerializedName("time_end")
    public String endTime;

    SpaceAvailabilityItem toAvailabilityItem(DateFormats dateFormats) {
        // The label joins both formatted times with " - "; the raw strings also go to the item
        // unchanged.
        return new SpaceAvailabilityItem(DateTimeUtil.formatTime(startTime, dateFormats) + " - "
                + DateTimeUtil.formatTime(endTime, dateFormats), startTime, endTime);
    }
}
