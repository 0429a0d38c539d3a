/*
 * Callback that receives the index of the option chosen from a selection list.
 */
package com.dalteza.fusionapplication.common

interface SelectionListener {
    fun onSelection(position: Int)
}
