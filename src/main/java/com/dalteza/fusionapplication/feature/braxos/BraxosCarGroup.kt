package com.dalteza.fusionapplication.feature.braxos

import dh.c_2

/**
 * Only the floor lists are readable from outside; the other fields are private.
 */
data class BraxosCarGroup(
    @c_2("name") private var name: String,
    @c_2("lat") private var lat: Float,
    @c_2("lng") private var lng: Float,
    @c_2("callDistance") private var callDistance: Int,
    @c_2("kioskDistance") private var kioskDistance: Int,
    @c_2("sourceFloors") var sourceFloors: List<BraxosFloor>,
    @c_2("destinationFloors") var destinationFloors: List<BraxosFloor>,
    @c_2("autoCall") private var autoCall: BraxosAutoCall
)
