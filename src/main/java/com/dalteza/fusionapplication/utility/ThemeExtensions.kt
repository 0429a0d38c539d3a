package com.dalteza.fusionapplication.utility

import android.view.ViewGroup
import android.widget.TextView
import app.format.applyTypeface
import com.dalteza.fusionapplication.data.model.ThemeModel

/** Applies the theme's font to every text view below this layout. */
fun ViewGroup.applyTheme(theme: ThemeModel?) {
    for (i in 0 until childCount) {
        when (val child = getChildAt(i)) {
            is TextView -> applyTypeface(child, theme)
            is ViewGroup -> child.applyTheme(theme)
        }
    }
}
