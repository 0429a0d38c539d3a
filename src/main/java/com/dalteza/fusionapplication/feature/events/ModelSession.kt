package com.dalteza.fusionapplication.feature.events

import java.io.Serializable

/**
 * One session of a ModelEventList (mapped from EventSession by toModelSession).
 */
class ModelSession : Serializable {
    var sessionID: String? = null
    var duration: String? = null
    var nextSession: String? = null
    var sessionTime: String? = null
    var userBooked: Boolean = false
    var sessionEndTime: String? = null
}
