/*
 * Shows a horizontally paged set of pictures with a title, an optional subtitle and a position
 * indicator. setImages and its aliases replace the URL list, refresh the inner adapter, jump to
 * the first page and reset the indicator. After that, the page-change callback keeps the indicator
 * in step as the user swipes. The adapter reads the shared urls list both for its page count and
 * for each page's URL, and Picasso loads that URL into a full-size, centre-cropped ImageView.
 */
package com.dalteza.fusionapplication.customview.imageslider

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.fusionapplication.databinding.ViewImageSliderBinding
import com.squareup.picasso.Picasso

/**
 * A header that pages through a list of pictures (ViewPager2), with a title and an optional
 * subtitle over them; the page indicator shows "n / count" when there is more than one picture.
 */
class ImageSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = ViewImageSliderBinding.inflate(LayoutInflater.from(context), this)
    private var urls: List<String> = emptyList()

    init {
        binding.imageSliderPager.adapter = PageAdapter()
        binding.imageSliderPager.registerOnPageChangeCallback(object :
            androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            // Keeps the indicator on the page the user swiped to: landing on the third page shows
            // "3 / count".
            override fun onPageSelected(position: Int) = showIndicator(position)
        })
    }

    fun setImages(model: ImageSliderViewModel?, title: String?) = setImages(model, title, null)

    fun setImages(model: ImageSliderViewModel?, title: String?, subtitle: String?) {
        // A null model or a null image list gives an empty list, so the pager shows no pages and
        // the indicator hides.
        urls = model?.images.orEmpty().map { it.imageURL }
        // The list is replaced, not changed in place, so the adapter must be told; without this
        // the pager keeps the old page count and can bind positions that no longer exist.
        binding.imageSliderPager.adapter?.notifyDataSetChanged()
        // Passing false jumps to the first page without a scrolling animation.
        binding.imageSliderPager.setCurrentItem(0, false)
        binding.imageSliderTitle.text = title
        binding.imageSliderSubtitle.text = subtitle
        binding.imageSliderSubtitle.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
        // Sets the indicator for the new list directly instead of relying on a page-change
        // callback to follow.
        showIndicator(0)
    }

    fun setContent(model: ImageSliderViewModel?, title: String?, subtitle: String?) =
        setImages(model, title, subtitle)

    fun setup(model: ImageSliderViewModel?, title: String?, subtitle: String?) =
        setImages(model, title, subtitle)

    private fun showIndicator(position: Int) {
        // With 3 URLs at position 0 the text is "1 / 3" and shown. With one URL it reads "1 / 1"
        // but is hidden, and with none it reads "1 / 0", also hidden.
        binding.imageSliderIndicator.visibility = if (urls.size > 1) View.VISIBLE else View.GONE
        binding.imageSliderIndicator.text = "${position + 1} / ${urls.size}"
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
                // A page tap is this slider's click.
                setOnClickListener { this@ImageSlider.performClick() }
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun getItemCount() = urls.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Picasso loads the image asynchronously. A new load into a recycled ImageView
            // replaces any request still pending for that view, so a reused page never ends up
            // showing an earlier page's picture.
            Picasso.get().load(urls[position]).into(holder.itemView as ImageView)
        }
    }
}
