/*
 * Supplies the fully qualified name of SpaceCalendarViewModel as a fixed string.
 */
package com.dalteza.fusionapplication.feature.sharedspace.calendar;

public final class SpaceCalendarViewModelClass {

    public static String viewModelClassName() {
        return "com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarViewModel";
    }
}
