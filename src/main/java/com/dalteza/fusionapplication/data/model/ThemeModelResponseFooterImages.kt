/*
 * Gson model that maps the footer image entries home, item1, item2 and menu onto nullable fields
 * that default to null.
 */
package com.dalteza.fusionapplication.data.model

import com.google.gson.annotations.SerializedName

data class ThemeModelResponseFooterImages(
    @SerializedName("home") var footer_image_home : String? = null,
    @SerializedName("item1") var footer_image_item1 : String? = null,
    @SerializedName("item2") var footer_image_item2 : String? = null,
    @SerializedName("menu") var footer_image_menu : String? = null
)
