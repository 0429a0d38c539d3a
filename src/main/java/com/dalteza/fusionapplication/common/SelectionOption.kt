/*
 * One entry for the selection dialog, made of a title and an optional subtitle.
 */
package com.dalteza.fusionapplication.common

data class SelectionOption(
        val title: String,
        val subtitle: String?
) {
    override fun toString(): String = "Selection(title=$title, subtitle=$subtitle)"
}
