/*
 * Builds its views in code: an image filling the frame and, drawn over it at the bottom, a padded
 * column with a bold title and a subtitle, both white with a dark shadow. Callers fill it with
 * setup, which loads a URL through Picasso, or with setContent, which takes a Drawable; both pass
 * the texts through setTexts. setTextSize switches between the two presets at any time, and SMALL
 * is applied at creation.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso

/**
 * An image banner with a title and a subtitle over it; the text size is chosen with
 * setTextSize(ImageHeaderTextSize).
 */
class AdjustableImageHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Sizes are in sp, so they follow the user's font scale; BIG gives a 26sp title over a 16sp
     * subtitle.
     */
    enum class ImageHeaderTextSize(val titleSp: Float, val subtitleSp: Float) {
        SMALL(18f, 14f),
        BIG(26f, 16f)
    }

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)

    init {
        // Added first so the FrameLayout draws the text column on top of it.
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        // 16dp in pixels, truncated: at density 1.5 this is 24.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(titleView)
            addView(subtitleView)
        }
        listOf(titleView, subtitleView).forEach {
            // The shadow keeps the white text readable over light parts of the image.
            it.setTextColor(Color.WHITE)
            it.setShadowLayer(4f, 0f, 0f, Color.BLACK)
        }
        addView(texts, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setTextSize(ImageHeaderTextSize.SMALL)
    }

    fun setTextSize(size: ImageHeaderTextSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.titleSp)
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.subtitleSp)
    }

    private fun setTexts(title: String?, subtitle: String?) {
        titleView.text = title
        subtitleView.text = subtitle
        // Only the subtitle collapses; an empty title keeps its row.
        subtitleView.visibility = if (subtitle.isNullOrEmpty()) GONE else VISIBLE
    }

    /** Title and subtitle over the image at imageUrl (no image when it is null or empty). */
    fun setup(title: String?, subtitle: String?, imageUrl: String?) {
        setTexts(title, subtitle)
        // Clearing the drawable drops an image left from an earlier call.
        if (imageUrl.isNullOrEmpty()) imageView.setImageDrawable(null)
        else Picasso.get().load(imageUrl).into(imageView)
    }

    /** Title and subtitle over the given image. */
    fun setContent(title: String?, subtitle: String?, image: Drawable?) {
        setTexts(title, subtitle)
        imageView.setImageDrawable(image)
    }
}
