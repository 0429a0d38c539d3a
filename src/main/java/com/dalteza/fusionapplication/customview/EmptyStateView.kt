/*
 * A constraint-layout panel for empty or loading screens, with an optional image, title, subtitle,
 * action button and progress bar. Each property setter pushes its value straight into the inflated
 * binding and shows or hides the matching child, so the view follows the last assigned values.
 * applyAttributes sets the first values from XML, applies the theme colors and wires the button to
 * the listener. populate then replaces every value at once.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.databinding.EmptyStateViewBinding
import com.dalteza.fusionapplication.customview.CustomTextDelegate
import app.format.isNotBlankText

class EmptyStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = EmptyStateViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val titleDelegate = CustomTextDelegate(binding.emptyStateTitle)
    private val subtitleDelegate = CustomTextDelegate(binding.emptyStateSubtitle)

    interface Listener {
        fun onClick()
    }

    /**
     * Title and subtitle reads and writes go through CustomTextDelegate instances bound to their
     * text views.
     */
    var title by titleDelegate
    var subtitle by subtitleDelegate
    var image: Drawable? = null
        set(value) {
            field = value
            binding.emptyStateImage.setImageDrawable(value)
            // A null drawable hides the image view instead of leaving an empty gap.
            binding.emptyStateImage.isVisible = value != null
        }

    var buttonText: String? = null
        set(value) {
            field = value
            binding.emptyStateButton.text = value
            binding.emptyStateButton.isVisible = value.isNotBlankText()
        }
    var showLoader = false
        set(value) {
            field = value
            binding.progressBar.isVisible = value
        }
    var listener: Listener? = null

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(attrs: AttributeSet?) {
        // Attribute indices of R.styleable.EmptyStateView
        context.obtainStyledAttributes(attrs, R.styleable.EmptyStateView).apply {
            // These indices must match the attribute order of the declared styleable. Each
            // assignment runs the setters above, so an absent image attribute gives null and hides
            // the image view.
            image = getDrawable(1)
            title = getString(4)
            subtitle = getString(3)
            buttonText = getString(0)
            showLoader = getBoolean(2, false)
        }.recycle()

        val theme = UiUtils.getCbreConfig(context).theme
        theme.backgroundColor?.let {
            // backgroundColor is optional; when it is absent, the background from the layout or
            // XML stays.
            setBackgroundColor(it.toInt())
        }
        // Tints the indeterminate spinner with the accent color; SRC_ATOP keeps the drawable's
        // shape and alpha while replacing its color.
        binding.progressBar.indeterminateDrawable.colorFilter = PorterDuffColorFilter(
            theme.accentColor, PorterDuff.Mode.SRC_ATOP
        )

        binding.emptyStateButton.setOnClickListener {
            // The listener is read at click time, so it can be assigned after inflation, for
            // example through populate.
            listener?.onClick()
        }
    }

    fun populate(
        imageDrawable: Drawable? = null,
        title: CharSequence? = null,
        subtitle: String? = null,
        buttonText: String? = null,
        loaderVisible: Boolean = false,
        listener: Listener? = null
    ) {
        // Every argument has a default, so omitted values reset their part. For example,
        // populate(title = "No results") clears the image, button text, loader and listener.
        this.image = imageDrawable
        this.title = title
        this.subtitle = subtitle
        this.buttonText = buttonText
        this.showLoader = loaderVisible
        this.listener = listener
    }
}
