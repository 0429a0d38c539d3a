package com.dalteza.fusionapplication.data.model

import dh.c_2

/**
 * Every image defaults to null, so the class can be built with no arguments.
 */
data class ThemeModelResponseFooterImages(
    @c_2("home") var footer_image_home : String? = null,
    @c_2("item1") var footer_image_item1 : String? = null,
    @c_2("item2") var footer_image_item2 : String? = null,
    @c_2("menu") var footer_image_menu : String? = null
)
