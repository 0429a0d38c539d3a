package com.dalteza.fusionapplication.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.aberdeenstandard.bcnfira.R

/**
 * A labelled horizontal bar (a poll answer's share of the votes): the label above, the bar filled
 * to the given fraction (0..1) below.
 */
class HorizontalProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val label = TextView(context).apply { setTextColor(context.getColor(R.color.core_ui_text_primary)) }
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

    init {
        orientation = VERTICAL
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setLabel(text: String?) {
        label.text = text
    }

    /** fraction 0..1 of the bar to fill. */
    fun setProgressInPercent(fraction: Float?) {
        bar.progress = Math.round((fraction ?: 0f) * 100)
    }

    fun setProgressBarColor(color: ColorStateList) {
        bar.progressTintList = color
    }

    fun setProgressBarBackgroundColor(color: ColorStateList) {
        bar.progressBackgroundTintList = color
    }
}
