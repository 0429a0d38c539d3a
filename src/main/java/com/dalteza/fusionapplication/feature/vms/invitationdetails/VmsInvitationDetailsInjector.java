package com.dalteza.fusionapplication.feature.vms.invitationdetails;

/** Injects VmsInvitationDetailsFragment; the fragment component implements it. */
public interface VmsInvitationDetailsInjector {

    void injectVmsInvitationDetailsFragment(VmsInvitationDetailsFragment fragment);
}
