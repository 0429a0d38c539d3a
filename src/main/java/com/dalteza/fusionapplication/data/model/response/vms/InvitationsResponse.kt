/*
 * Gson response wrapper whose "invites" key holds a list of Invite objects.
 */
package com.dalteza.fusionapplication.data.model.response.vms

data class InvitationsResponse(
    val invites: List<Invite>
)
