/*
 * Builds one horizontal, centred navigation row with a title inside an accordion. The row can be
 * built from XML attributes or from code with a title and a right image name, which goes to
 * CustomLinearLayout. setTitle can later replace the title with text formatted by UiUtils in bold
 * or plain style.
 */
package com.dalteza.fusionapplication.customview.accordian

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import com.dalteza.fusionapplication.customview.CustomLinearLayout
import com.dalteza.fusionapplication.utility.UiUtils
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.AccordionNavItemBinding

class AccordionNavItem : CustomLinearLayout {

    private val binding: AccordionNavItemBinding

    /**
     * The XML constructor takes the title from index 0 of the AccordionNavItem styleable; if the
     * attribute is missing, the title is null.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = AccordionNavItemBinding.inflate(LayoutInflater.from(context), this)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        attrs?.let {
            val array: TypedArray =
                context.obtainStyledAttributes(it, R.styleable.AccordionNavItem)

            binding.tvTitle.text = array.getString(0)

            array.recycle()
        }
    }

    /**
     * The code constructor passes rightImageResource up to the superclass unchanged and sets the
     * title as given, with no bold formatting.
     */
    constructor(context: Context, title: String?, rightImageResource: String?) : super(context, rightImageResource) {
        binding = AccordionNavItemBinding.inflate(LayoutInflater.from(context), this)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        binding.tvTitle.text = title

    }

    /**
     * Unlike the constructors, this runs the title through UiUtils.formatNavTitle, so bold or
     * plain style is set here.
     */
    fun setTitle(title: String?, isBold: Boolean) {
        binding.tvTitle.text = UiUtils.formatNavTitle(title, isBold)
    }

}
