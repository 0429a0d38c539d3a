/*
 * A function object that builds a new AppPreferences from the tip bar view's context on each call.
 */
package com.dalteza.fusionapplication.customview

import com.dalteza.fusionapplication.common.base.AppPreferences

class TipBarInitializer(private val view :TipBarView) : () -> AppPreferences {
    override fun invoke(): AppPreferences {
        return AppPreferences(view.context)
    }
}
