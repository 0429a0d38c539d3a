/*
 * Supplies VmsInvitationDetailsViewModel's fully qualified class name as a string, either through
 * get() for Dagger's Factory interface or directly through the static viewModelKey().
 */
package com.dalteza.fusionapplication.feature.vms.invitationdetails;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** The key (class name) of VmsInvitationDetailsViewModel. */
public final class VmsInvitationDetailsViewModelKeyProvider implements Factory<String> {

    @Override
    public String get() {
        return viewModelKey();
    }

    public static String viewModelKey() {
        // If the view model is renamed or moved, this literal no longer matches unless it is
        // updated too.
        return Preconditions.checkNotNullFromProvides("com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsViewModel");
    }
}
