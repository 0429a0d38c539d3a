/*
 * A tab label drawn in the theme's accent color and semi-bold face when active, and in grey with
 * the regular face when not. setActive re-colors the stored title rather than the text on screen.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.format.colorString
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.databinding.TabItemBinding

class TabItemView(context: Context) : FrameLayout(context) {
    private val theme = UiUtils.getCbreConfig(context).getTheme()
    private val binding = TabItemBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Set only by setTabViewText. Calling setActive before it throws, since this is still
     * uninitialized.
     */
    private lateinit var title: String

    fun setActive(isActive: Boolean) {
        if (isActive) {
            binding.title.text = title.colorString(theme.accentColor)
            binding.title.setCustomTypeFace(resources.getString(R.string.semi_bold))
        } else {
            binding.title.text = title.colorString(ContextCompat.getColor(context, R.color.text_grey_1))
            binding.title.setCustomTypeFace(resources.getString(R.string.regular))
        }
    }

    fun setTabViewText(text: String) {
        title = text
        binding.title.text = title
    }
}
