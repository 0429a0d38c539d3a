package com.dalteza.fusionapplication.customview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.fusionapplication.data.model.ThemeModel
import com.dalteza.fusionapplication.utility.UiUtils

/** A RecyclerView whose over-scroll glow takes the app theme's accent colour. */
class CustomRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /** The app's current theme. */
    val theme: ThemeModel get() = UiUtils.getAppConfig(context).getTheme()

    init {
        edgeEffectFactory = ColoredEdgeEffectFactory(this)
    }
}
