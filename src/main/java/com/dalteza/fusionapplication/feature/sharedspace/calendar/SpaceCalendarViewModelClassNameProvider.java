/*
 * A Dagger Factory whose get() and static method both return the SpaceCalendarViewModel class
 * name, passed through checkNotNullFromProvides, which throws if the name is null.
 */
package com.dalteza.fusionapplication.feature.sharedspace.calendar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SpaceCalendarViewModelClassNameProvider implements Factory<String> {

    @Override
    public String get() {
        return provideViewModelClassName();
    }

    public static String provideViewModelClassName() {
        return Preconditions.checkNotNullFromProvides(SpaceCalendarViewModelClass.viewModelClassName());
    }
}
