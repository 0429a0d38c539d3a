package com.dalteza.fusionapplication.feature.sharedspace.model;

import com.dalteza.fusionapplication.data.Timer;

import java.io.Serializable;
import java.util.Date;

/**
 * What the booking form is prefilled with: the date, start and length of the chosen slot, the
 * attendees (-1 when not given) and the filter's own start and duration (null when not filtered).
 */
public class FormInputModel implements Serializable {

    public final Date date;
    public final Timer startTime;
    public final Timer duration;
    public final int attendees;
    public final Timer filterStartTime;
    public final Timer filterDuration;

    public FormInputModel(Date date, Timer startTime, Timer duration, int attendees, Timer filterStartTime, Timer filterDuration) {
        this.date = date;
        this.startTime = startTime;
        this.duration = duration;
        this.attendees = attendees;
        this.filterStartTime = filterStartTime;
        this.filterDuration = filterDuration;
    }
}
