/*
 * Gson model for one lock event: its name, a value and a time, all kept as Strings exactly as the
 * JSON sends them, so no date parsing or number conversion happens here.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.google.gson.annotations.SerializedName;

public class KSLockEventData {
    /**
     * Sorting these strings orders them by characters, which matches time order only if the sent
     * format sorts that way.
     */
    @SerializedName("EventTime")
    private String EventTime;

    @SerializedName("EventValue")
    private String EventValue;

    @SerializedName("LockEvent")
    private String LockEvent;

    public String getEventTime() {
        return EventTime;
    }

    public String getEventValue() {
        return EventValue;
    }

    public String getLockEvent() {
        return LockEvent;
    }

    public void setEventTime(String eventTime) {
        EventTime = eventTime;
    }

    public void setEventValue(String eventValue) {
        EventValue = eventValue;
    }

    public void setLockEvent(String lockEvent) {
        LockEvent = lockEvent;
    }
}
