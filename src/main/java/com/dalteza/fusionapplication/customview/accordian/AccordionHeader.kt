/*
 * Builds the clickable header row of an accordion: a title read from XML and an arrow icon over a
 * themed background. At construction it styles the two background drawables from the app theme,
 * starts collapsed and then sets the title. Callers switch the arrow and background afterwards
 * through setExpanded, which is the only public entry point.
 */
package com.dalteza.fusionapplication.customview.accordian

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.databinding.AccordionHeaderBinding

class AccordionHeader(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Inflating with this as the parent attaches the header layout's views directly to this
     * RelativeLayout.
     */
    private val binding = AccordionHeaderBinding.inflate(LayoutInflater.from(context), this)

    init {
        applyAttributes(attrs)
    }

    /**
     * The up arrow and the fully rounded background mark the open state.
     */
    private fun showExpandedState() {
        binding.ivArrow.setImageResource(R.drawable.up_arrow)
        background =
            ContextCompat.getDrawable(context, R.drawable.rounded_rectangle_dark_green)
    }

    /**
     * The down arrow and the top-rounded background mark the closed state, which is also the
     * starting state.
     */
    private fun showCollapsedState() {
        binding.ivArrow.setImageResource(R.drawable.down_arrow)
        background =
            ContextCompat.getDrawable(context, R.drawable.upper_rounded_rectangle)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // Theme styling runs before the first state is shown, so showCollapsedState gets the upper
        // rounded drawable only after it has been handed to UiUtils with the theme colour.
        applyBackgroundStyle()
        showCollapsedState()

        attrs?.let { attributes ->
            val array: TypedArray =
                context.obtainStyledAttributes(attributes, R.styleable.AccordionHeader)

            // Index 0 is the first attribute in the AccordionHeader styleable; if it is not set in
            // XML, the title is null.
            binding.tvTitle.text = array.getString(0)

            array.recycle()
        }
    }

    private fun applyBackgroundStyle() {
        val appTheme = UiUtils.settings(context).theme
        val radius = appTheme.cornerRadius

        // If the theme has no background colour, both drawables are left unstyled and the corner
        // radius is never used.
        val backgroundColor = appTheme.backgroundColor?.toInt() ?: return

        // Only the first four radius entries carry the theme radius, so with a radius of 8 the
        // array is 8,8,8,8,0,0,0,0, and only two corners are rounded.
        UiUtils.setCornerRadii(
            ContextCompat.getDrawable(context, R.drawable.upper_rounded_rectangle),
            backgroundColor,
            floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        )

        UiUtils.setSolidColorCornerRadius(
            ContextCompat.getDrawable(context, R.drawable.rounded_rectangle_dark_green),
            backgroundColor,
            radius
        )
    }

    fun setExpanded(expanded: Boolean) {
        if (expanded) {
            showExpandedState()
        } else {
            showCollapsedState()
        }
    }
}
