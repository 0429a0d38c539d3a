package com.dalteza.fusionapplication.data.model.response.sharedspace

import dh.c_2

enum class SpaceApprovalStatus {
    @c_2("pending")
    PENDING,

    @c_2("approved")
    APPROVED,
    UNKNOWN
}
