package com.dalteza.fusionapplication.feature.braxos

import dh.c_2

/**
 * All fields are private, yet equals and toString still cover all four.
 */
data class BraxosCallRequest(
    @c_2("batteryLife") private val batteryLife : Int,
    @c_2("hmac") private val hmac : Int,
    @c_2("destinationFloorId") private val destinationFloorId : String,
    @c_2("autocallId") private val autocallId : String,
)
