/*
 * Declares one method that takes a SpaceCalendarFragment to inject.
 */
package com.dalteza.fusionapplication.feature.sharedspace.calendar;

public interface SpaceCalendarInjector {

    void inject(SpaceCalendarFragment fragment);
}
