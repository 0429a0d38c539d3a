@file:JvmName("ImageLoader")
@file:JvmMultifileClass

package app.format

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import ui.adapter.AdapterItem
import ui.adapter.ItemAdapter

// View helpers the screens share: images from URLs, item lists, text that hides when empty, the
// keyboard, and the activity behind a view.

private var picasso: Picasso? = null

private fun picasso(context: Context): Picasso =
    picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }

/** Loads the image at url into the view; a blank url stops a load still under way into it and clears it. */
fun ImageView.loadImage(url: String?) {
    if (!url.isNullOrBlank()) {
        picasso(context).load(url).into(this)
    } else {
        picasso(context).cancelRequest(this)
        setImageDrawable(null)
    }
}

fun ImageView.load(url: String?) = loadImage(url)

/** As loadImage, with the resource shown while loading and when the url is blank (0 = none). */
fun ImageView.loadImageWithPlaceholder(url: String?, placeholderRes: Int) {
    if (url.isNullOrBlank()) {
        picasso(context).cancelRequest(this)
        if (placeholderRes != 0) setImageResource(placeholderRes) else setImageDrawable(null)
        return
    }
    val request = picasso(context).load(url)
    if (placeholderRes != 0) request.placeholder(placeholderRes)
    request.into(this)
}

fun ImageView.loadTransformedImage(url: String?, transformation: Transformation) {
    if (!url.isNullOrBlank()) {
        picasso(context).load(url).transform(transformation).into(this)
    }
}

/** Shows the items in the list, through an ItemAdapter set on first use. */
fun RecyclerView.setItems(items: List<AdapterItem>) {
    val itemAdapter = adapter as? ItemAdapter ?: ItemAdapter().also { adapter = it }
    itemAdapter.updateItems(items)
}

fun RecyclerView.bindItems(items: List<AdapterItem>) = setItems(items)

fun RecyclerView.addDecoration(decoration: RecyclerView.ItemDecoration) = addItemDecoration(decoration)

fun RecyclerView.decorate(decoration: RecyclerView.ItemDecoration) = addItemDecoration(decoration)

fun TextView.bindText(value: CharSequence?) {
    text = value
}

/** The text, or the view hidden (GONE) when there is none. */
fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
}

fun TextView.setOptionalText(value: CharSequence?) = setTextOrHide(value)

fun TextView.isVisible(value: CharSequence?) = setTextOrHide(value)

fun show(view: View) {
    view.visibility = View.VISIBLE
}

/** HTML text whose links call linkHandler instead of opening. */
fun TextView.setClickableHtml(htmlContent: String?, linkHandler: (String) -> Unit) {
    val spanned = HtmlCompat.fromHtml(htmlContent ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    val result = SpannableString(spanned)
    for (span in result.getSpans(0, result.length, URLSpan::class.java)) {
        val start = result.getSpanStart(span)
        val end = result.getSpanEnd(span)
        result.removeSpan(span)
        result.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = linkHandler(span.url)
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = result
    movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.setDrawables(
    drawableStart: Drawable? = null,
    drawableTop: Drawable? = null,
    drawableEnd: Drawable? = null,
    drawableBottom: Drawable? = null
) = setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom)

fun View.hideKeyboard() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(windowToken, 0)
}

/** The activity a context belongs to, through its wrappers; null for the application. */
fun Context.findActivity(): FragmentActivity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is FragmentActivity) return current
        current = current.baseContext
    }
    return null
}

fun Context.findFragmentManager(): FragmentManager? = findActivity()?.supportFragmentManager

fun Context.getFragmentManager(): FragmentManager? = findFragmentManager()
