package com.dalteza.fusionapplication.feature.vms.invitations;

/** Injects VmsInvitationListFragment; the fragment component implements it. */
public interface VmsInvitationsInjector {

    void injectVmsInvitationListFragment(VmsInvitationListFragment fragment);
}
