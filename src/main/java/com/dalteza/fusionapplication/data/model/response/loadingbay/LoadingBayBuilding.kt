package com.dalteza.fusionapplication.data.model.response.loadingbay

import com.google.gson.annotations.SerializedName

/**
 * A building a loading bay serves, or the one a bay request was made for.
 */
data class LoadingBayBuilding(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
)
