/*
 * Supplies VmsInvitationsViewModel's fully qualified class name as a string, either through get()
 * or the static viewModelKey().
 */
package com.dalteza.fusionapplication.feature.vms.invitations;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** The key (class name) of VmsInvitationsViewModel. */
public final class VmsInvitationsViewModelKeyProvider implements Factory<String> {

    @Override
    public String get() {
        return viewModelKey();
    }

    public static String viewModelKey() {
        // The argument is a non-null literal, so checkNotNullFromProvides passes it straight
        // through.
        return Preconditions.checkNotNullFromProvides("com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationsViewModel");
    }
}
