package com.dalteza.fusionapplication.data.model.response.settings

import app.model.Floor
import dh.c_2

/**
 * defaultFloorId is nullable, so callers must cope with no default floor being given.
 */
data class FloorsResponse(
    @c_2("floors")
    val floors: List<Floor>,
    @c_2("default_floor")
    val defaultFloorId: String?,
)
