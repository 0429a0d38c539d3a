package com.dalteza.fusionapplication.data.model.response.vms

import dh.c_2

/**
 * Invite parcels store the constant name and read it back with valueOf.
 */
enum class InvitationStatus {
    @c_2("Processing")
    PROCESSING,

    @c_2("Active")
    ACTIVE,

    @c_2("Error")
    ERROR,

    @c_2("Cancelled")
    CANCELLED
}
