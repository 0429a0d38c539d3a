/*
 * Holds one day of a space's availability, its free time blocks and a day capacity, and maps the
 * blocks in order to calendar items through AvailableBlock.toAvailabilityItem.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceAvailabilityItem;
import com.dalteza.fusionapplication.utility.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailyAvailabilityModel implements Serializable {

    @SerializedName("available_blocks")
    public List<AvailableBlock> availableBlocks;

    /**
     * SpaceAvailabilityResponse uses this as the day's capacity only when availableBlocks is
     * non-empty, otherwise 0.
     */
    @SerializedName("capacity_day")
    public int dayCapacity;

    public List<SpaceAvailabilityItem> toAvailabilityItems(DateFormats dateFormats) {
        List<SpaceAvailabilityItem> finalItems = new ArrayList<>();
        // A list failing StringUtils.isNotEmpty yields an empty, non-null result.
        if (StringUtils.isNotEmpty(availableBlocks)) {
            for (AvailableBlock availableBlock : availableBlocks) {
                finalItems.add(availableBlock.toAvailabilityItem(dateFormats));
            }
        }

        return finalItems;
    }
}
