/*
 * Builds overscroll edge effects for a list, tinting each one with a theme's accent color.
 */
package com.dalteza.fusionapplication.customview

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

class ColoredEdgeEffectFactory(private val view: CustomRecyclerView) : RecyclerView.EdgeEffectFactory() {


    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
        return EdgeEffect(view.context).apply {
            // The color comes from the view given to the constructor, not from the view passed in
            // here.
            color = this@ColoredEdgeEffectFactory.view.theme.accentColor
        }
    }

}
