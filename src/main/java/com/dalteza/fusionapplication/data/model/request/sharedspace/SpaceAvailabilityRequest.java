package com.dalteza.fusionapplication.data.model.request.sharedspace;

/**
 * getSpaceAvailability: one space's free slots in a month of a year.
 */
public class SpaceAvailabilityRequest {
    public String spaceId;
    public int month;
    public int year;

    public SpaceAvailabilityRequest(String spaceId, int month, int year) {
        this.spaceId = spaceId;
        this.month = month;
        this.year = year;
    }
}
