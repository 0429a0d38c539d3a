/*
 * Moves to the first or last tab. Both methods default to doing nothing, so implementers override
 * only what they need.
 */
package com.dalteza.fusionapplication.common

interface TabNavigator {
    fun selectFirstTab() {}
    fun selectLastTab() {}
}
