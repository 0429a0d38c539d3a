/*
 * Gson model mapping a floor's JSON id and floor_name fields.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class Floor(
    @SerializedName("id") var id: Int,
    @SerializedName("floor_name") var name: String,
)
