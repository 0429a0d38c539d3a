/*
 * Contract for a single no-argument action passed as a callback.
 */
package com.dalteza.fusionapplication.feature.ordering.vendormenu

interface VendorMenuCallback {
    fun run()
}
