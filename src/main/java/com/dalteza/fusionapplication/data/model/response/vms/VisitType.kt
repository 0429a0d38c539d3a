package com.dalteza.fusionapplication.data.model.response.vms

import dh.c_2

/**
 * Invite parcels store name, not label: SINGLE rather than single.
 */
enum class VisitType(val label: String) {
    @c_2("Single")
    SINGLE("single"),

    @c_2("Multiple")
    MULTIPLE("multiple")
}
