/*
 * Dagger factory supplying the fully qualified BookedSpaceViewModel class name as a String key;
 * checkNotNullFromProvides fails if that name is null, and get delegates to the static method.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookedspace;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookedSpaceViewModelKeyProvider implements Factory<String> {
    // Provides the view model's class name as its key.
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(BookedSpaceViewModelNames.getViewModelClassName());
    }

    @Override
    public String get() {
        return getViewModelKey();
    }
}
