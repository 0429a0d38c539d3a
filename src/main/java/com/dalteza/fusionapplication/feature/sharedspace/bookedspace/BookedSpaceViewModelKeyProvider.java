package com.dalteza.fusionapplication.feature.sharedspace.bookedspace;

import dagger.internal.c_2;
import dagger.internal.e_2;

public final class BookedSpaceViewModelKeyProvider implements c_2<String> {
    // Provides the view model's class name as its key.
    public static String getViewModelKey() {
        // The key is derived from the class-name string, so it changes whenever that string
        // changes.
        return e_2.d(BookedSpaceViewModelNames.getViewModelClassName());
    }
}
