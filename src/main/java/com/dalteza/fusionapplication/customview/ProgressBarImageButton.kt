/*
 * A button view that inflates its own layout and shows an optional icon, a text label and a
 * progress spinner. Callers use setup to set the colours, text, icon and click action. Each click
 * switches the view to loading before the action runs. Nothing in this class turns loading off
 * after a click; only setLoading(false) or another setup call does.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dalteza.fusionapplication.databinding.ProgressBarImageButtonBinding

/**
 * A button with an optional image and a text label that can show a progress bar while busy.
 */
class ProgressBarImageButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val binding = ProgressBarImageButtonBinding.inflate(LayoutInflater.from(context), this, true)
    private var onActionClick: (() -> Unit)? = null

    init {
        // The spinner is shown first, then the action stored by setup runs if one was given.
        setOnClickListener {
            setLoading(true)
            onActionClick?.invoke()
        }
    }

    fun setup(
        text: String,
        textColor: Int,
        backgroundColor: Int,
        icon: Drawable?,
        onActionClick: (() -> Unit)?
    ) {
        setBackgroundTint(backgroundColor)
        this.onActionClick = onActionClick
        binding.buttonText.text = text
        binding.buttonText.setTextColor(textColor)
        binding.buttonIcon.setImageDrawable(icon)

        // Make the progress bar match the text.
        binding.buttonProgress.indeterminateTintList = ColorStateList.valueOf(textColor)

        // Turn off progress by default.
        setLoading(false)
    }

    fun setBackgroundTint(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    fun setLoading(loading: Boolean) {
        binding.buttonProgress.visibility = if (loading) VISIBLE else GONE
        // While loading, the icon is always hidden. Otherwise it shows only if a drawable is set,
        // so passing a null icon to setup keeps it gone.
        binding.buttonIcon.visibility = if (loading) GONE else if (binding.buttonIcon.drawable == null) GONE else VISIBLE
    }

    fun setTextVisible(visible: Boolean) {
        binding.buttonText.visibility = if (visible) VISIBLE else GONE
    }
}
