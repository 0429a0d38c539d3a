/*
 * Builds a horizontal row in code: a weighted text view, then a trailing check image, with equal
 * padding on every side. bind sets the text, swaps the check drawable and picks the text colour
 * from the selection state and the optional theme.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.ThemeModel

/** A list row with a text and a check mark, tinted with the theme's accent colour when selected. */
class SelectableItemView(context: Context, private val theme: ThemeModel?) : LinearLayout(context) {

    private val textView = TextView(context)
    private val checkView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Converts 12 dp to pixels and truncates: at density 2.75 this is 33 px.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(checkView)
    }

    fun bind(text: String?, selected: Boolean) {
        textView.text = text
        checkView.setImageResource(if (selected) R.drawable.checked else R.drawable.unchecked)
        // A selected row without a theme gets the same fixed colour as an unselected row, so only
        // the check image shows its state.
        if (selected && theme != null) textView.setTextColor(theme.accentColor)
        else textView.setTextColor(0xDE000000.toInt())
    }
}
