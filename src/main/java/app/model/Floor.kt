package app.model

import dh.c_2

/**
 * Both properties are var, and equality and hashCode use id and name together.
 */
data class Floor(
    @c_2("id") var id: Int,
    @c_2("floor_name") var name: String,
)
