/*
 * Plain value pairing a floor plan's name with its image URL.
 */
package app.floorplan

data class FloorPlan(
    val name:String,
    val imageUrl:String
)
