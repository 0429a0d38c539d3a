/*
 * Declares the member-injection entry point the Hilt graph uses to populate a BookedSpaceFragment.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookedspace;

public interface BookedSpaceFragmentInjector {
    void inject(BookedSpaceFragment fragment);
}
