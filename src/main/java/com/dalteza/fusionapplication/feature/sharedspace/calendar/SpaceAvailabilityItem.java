package com.dalteza.fusionapplication.feature.sharedspace.calendar;

import java.io.Serializable;

/**
 * A free block of a space on one day: its label ("09:00 - 11:00") and raw start and end times.
 */
public class SpaceAvailabilityItem implements Serializable {

    public final String availableBlock;
    public final String startTime;
    public final String endTime;

    public SpaceAvailabilityItem(String availableBlock, String startTime, String endTime) {
        this.availableBlock = availableBlock;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
