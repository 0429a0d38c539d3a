/*
 * Returns the fully qualified BookedSpaceViewModel class name as a fixed string, used as that view
 * model's key.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookedspace;

public final class BookedSpaceViewModelNames {
    public static String getViewModelClassName() {
        return "com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceViewModel";
    }
}
