/*
 * Lays out in code a fixed-size icon beside a vertical column that holds a bold title and a
 * description. setContent fills all three; addDetails and setUp are other names for the same call.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * A row with an icon on the left, a bold title and an optional description under it (booking
 * details, service history rows).
 */
class HeaderWithIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val descriptionView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 8dp of vertical padding, also used as half the icon's end margin; at density 2 this
        // gives 16px padding, a 48px icon and a 32px gap.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        val iconSize = (24 * resources.displayMetrics.density).toInt()
        addView(iconView, LayoutParams(iconSize, iconSize).apply { marginEnd = padding * 2 })
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        texts.addView(titleView)
        texts.addView(descriptionView)
        // Zero width with weight 1 gives the column all the width left after the icon, so long
        // text wraps instead of running out of the row.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Shows the title, the description (hidden when null or empty) and the icon. */
    fun setContent(title: String?, description: String?, @DrawableRes iconRes: Int) {
        titleView.text = title
        descriptionView.text = description
        // With the description gone, the column holds only the title, which the row centres
        // vertically against the icon.
        descriptionView.visibility = if (description.isNullOrEmpty()) GONE else VISIBLE
        iconView.setImageResource(iconRes)
    }

    fun addDetails(title: String?, description: String?, @DrawableRes iconRes: Int) =
        setContent(title, description, iconRes)

    fun setUp(title: String?, description: String?, @DrawableRes resId: Int) =
        setContent(title, description, resId)
}
