/*
 * "pending" and "approved" map from JSON; UNKNOWN has no JSON name of its own.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace

import com.google.gson.annotations.SerializedName

enum class SpaceApprovalStatus {
    @SerializedName("pending")
    PENDING,

    @SerializedName("approved")
    APPROVED,
    UNKNOWN
}
