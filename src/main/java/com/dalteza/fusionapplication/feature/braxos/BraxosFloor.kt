/*
 * Gson builds this floor record from JSON under the listed keys. Only floorId and floorMarking can
 * be read from outside the class. The other fields are used only by equals, hashCode and toString,
 * so two floors are equal only when every mapped value matches.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.annotations.SerializedName

class BraxosFloor {
    @SerializedName("direction")
    private var direction: Int = 0

    @SerializedName("dstCount")
    private var destinationCount: Int = 0

    /**
     * Gson sets these lateinit fields by reflection; if the JSON lacks the key, any read throws,
     * including reads made by equals, hashCode and toString.
     */
    @SerializedName("floorId")
    lateinit var floorId: String
        private set

    @SerializedName("floorMarking")
    lateinit var floorMarking: String
        private set

    @SerializedName("pos")
    private var position: Int = 0

    @SerializedName("srcCount")
    private var sourceCount: Int = 0

    @SerializedName("isAutoLift")
    private var autoLift: Boolean? = null

    @SerializedName("isLobby")
    private var lobby: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BraxosFloor) return false
        if (direction != other.direction) return false
        if (destinationCount != other.destinationCount) return false
        if (floorId != other.floorId) return false
        if (floorMarking != other.floorMarking) return false
        if (position != other.position) return false
        if (sourceCount != other.sourceCount) return false
        if (autoLift != other.autoLift) return false
        return lobby == other.lobby
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual multiply-by-31 scheme, in the same order as equals
        // compares them.
        var result = direction
        result = 31 * result + destinationCount
        result = 31 * result + floorId.hashCode()
        result = 31 * result + floorMarking.hashCode()
        result = 31 * result + position
        result = 31 * result + sourceCount
        // A null autoLift adds 0, and lobby adds 1 or 0 on the next line.
        result = 31 * result + (autoLift?.hashCode() ?: 0)
        result = 31 * result + (if (lobby) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "BraxosFloor(direction=$direction, " +
                "dstCount=$destinationCount, " +
                "floorId=$floorId, " +
                "floorMarking=$floorMarking, " +
                "pos=$position, " +
                "srcCount=$sourceCount, " +
                "isAutoLift=$autoLift, " +
                "isLobby=$lobby)"
    }
}
