package com.dallanex.kastlesdk.allegion.touring.constants;

/**
 * What the touring GATT callback writes after the lock acknowledges: the schedule, the next batch
 * of tour records, or nothing.
 */
public enum KSAllegionTourCommand {
    NONE,
    SCHEDULE,
    TOUR
}
