/*
 * Holds one month of a space's availability keyed by day of month and turns it into calendar
 * markers keyed by CalendarDay.toString(). Days before today, days without a model and days whose
 * DayEventViewModel reports unavailable are dropped.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.calendar.DayEventViewModel;

public class SpaceAvailabilityResponse implements Serializable {

    @SerializedName("space_id")
    public String spaceId;

    @SerializedName("year")
    public int year;

    @SerializedName("month")
    public int month;

    /**
     * Keys are days of the month within year and month; values may be null and are then skipped.
     */
    @SerializedName("days")
    public Map<Integer, DailyAvailabilityModel> days;

    /**
     * True for any day from today onward. A later month or year passes whatever the day. year and
     * month are the server's (month 1-12); CalendarDay counts months from 0.
     */
    private boolean isValidDay(int day) {
        CalendarDay today = CalendarDay.today();
        int currentYear = today.getYear();
        int currentMonth = today.getMonth() + 1;
        int currentDay = today.getDay();

        return year > currentYear || (year == currentYear && month > currentMonth) || (year == currentYear && month == currentMonth && day >= currentDay);
    }

    public HashMap<String, DayEventViewModel> mapToDailyEventViewModels() {
        HashMap<String, DayEventViewModel> dayEventViewModelMap = new HashMap<>();

        for (Integer day : days.keySet()) {
            DailyAvailabilityModel availabilityModel = days.get(day);
            if (isValidDay(day) && availabilityModel != null) {
                // month - 1 converts the server's 1-12 month to CalendarDay's 0-based month, e.g.
                // server month 3 becomes 2.
                CalendarDay currentCalendarDay = CalendarDay.from(year, month - 1, day);
                String dateString = currentCalendarDay.toString();
                // A day with no blocks gets capacity 0 whatever dayCapacity says; availableBlocks
                // must be non-null since isEmpty is called directly.
                int dayCapacity = availabilityModel.availableBlocks.isEmpty() ? 0 : availabilityModel.dayCapacity;
                DayEventViewModel dayEventViewModel = new DayEventViewModel(dayCapacity, currentCalendarDay);
                // Only days that DayEventViewModel.isAvailable() accepts are put, so a rejected
                // day leaves no key in the map.
                if (dayEventViewModel.isAvailable()) {
                    dayEventViewModelMap.put(dateString, dayEventViewModel);
                }
            }
        }

        return dayEventViewModelMap;

    }
}
