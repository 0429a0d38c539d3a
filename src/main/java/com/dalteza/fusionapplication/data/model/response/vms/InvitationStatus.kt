/*
 * Invitation states; Gson maps the capitalised JSON strings to constants, and Invite parcels them
 * by constant name.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import com.google.gson.annotations.SerializedName

enum class InvitationStatus {
    @SerializedName("Processing")
    PROCESSING,

    @SerializedName("Active")
    ACTIVE,

    @SerializedName("Error")
    ERROR,

    @SerializedName("Cancelled")
    CANCELLED
}
