/*
 * Selection modes: one choice at a time, or several.
 */
package com.dalteza.fusionapplication.customview

enum class SelectMode {
    SINGLE, MULTI
}
