/*
 * Builds SpannableStrings styled with bold, foreground colour, strikethrough or underline, over
 * either the whole text or a start/length range, and also parses HTML and title-cases words.
 * Whole-text helpers go through applySpan, which wraps the input in a new SpannableString before
 * styling it. Range helpers with a SpannableString receiver mutate and return that receiver, while
 * those on String or CharSequence receivers style a fresh copy. Each range runs from start to
 * start + length and must lie inside the text, or setSpan throws.
 */
@file:JvmName("SpanExtensionsKt")

package app.format

import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

import java.util.Locale

/**
 * Mutates the receiver and returns it for chaining.
 */
fun SpannableString.applyBoldRange(start: Int, length: Int): SpannableString {
    this.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, start + length, 0)
    return this
}

fun bold(s: CharSequence): SpannableString = applySpan(s, android.text.style.StyleSpan(android.graphics.Typeface.BOLD))
fun String.boldString(): SpannableString = bold(this)

fun String.createBoldSpan(start: Int, length: Int): SpannableString {
    val spannable = SpannableString(this)
    spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + length, 0)
    return spannable
}

/**
 * The value is passed straight to ForegroundColorSpan, which takes a colour int.
 */
fun applyForegroundColor(colorRes: Int, s: SpannableString): SpannableString = applySpan(s, ForegroundColorSpan(colorRes))

fun foregroundColor(color: Int, string: CharSequence): SpannableString = applySpan(string, ForegroundColorSpan(color))

fun SpannableString.applyForegroundColorToSpannable(colorRes: Int): SpannableString = applyForegroundColor(colorRes, this)

fun CharSequence.createColorSpan(colorInt: Int, start: Int, length: Int): SpannableString {
    val spannable = SpannableString(this)
    spannable.setSpan(ForegroundColorSpan(colorInt), start, start + length, 0)
    return spannable
}

/** Colours length characters from start; the spans already on the text stay. */
fun SpannableString.applyForegroundColor(color: Int, start: Int, length: Int): SpannableString {
    setSpan(ForegroundColorSpan(color), start, start + length, 0)
    return this
}

fun String.colorString(color: Int): SpannableString = foregroundColor(color, this)

fun copySpannable(s: CharSequence): SpannableString = applySpan(s, SpannableString(s))

fun String.copyString(): SpannableString = copySpannable(this)

/**
 * TextUtils.concat keeps the spans of both parts in the joined text.
 */
fun SpannableString.concatSpannables(s: SpannableString): SpannableString =
    SpannableString(TextUtils.concat(this, s))

fun SpannableString.concatSpannableAndString(s: String): SpannableString =
    SpannableString(TextUtils.concat(this, s))

/**
 * The span always covers the full text with EXCLUSIVE_EXCLUSIVE, so text inserted later at either
 * edge does not take the style.
 */
private fun applySpan(sequence: CharSequence, span: Any) =
    SpannableString(sequence).apply {
        setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

fun buildSpannable(func: () -> SpannableString): SpannableString = func()

fun strikethrough(s: CharSequence): SpannableString = applySpan(s, StrikethroughSpan())

fun CharSequence.strikethroughRange(start: Int, length: Int): SpannableString {
    val spannable = SpannableString(this)
    spannable.setSpan(StrikethroughSpan(), start, start + length, 0)
    return spannable
}

fun String.strikethroughString(): SpannableString = strikethrough(this)

/**
 * Compatibility wrapper around Html.fromHtml
 */
fun String.fromHtml(): android.text.Spanned? {
    // The range from 24 up to CUR_DEVELOPMENT covers every API level that has the flags overload.
    // Older levels use the single-argument form.
    return when (Build.VERSION.SDK_INT) {
        in 24..Build.VERSION_CODES.CUR_DEVELOPMENT -> android.text.Html.fromHtml(this, android.text.Html.FROM_HTML_MODE_LEGACY)
        else -> @Suppress("DEPRECATION") android.text.Html.fromHtml(this)
    }
}

fun SpannableString.underlineRange(start: Int, length: Int): SpannableString {
    this.setSpan(android.text.style.UnderlineSpan(), start, start + length, 0)
    return this
}

fun underline(string: CharSequence): SpannableString = applySpan(string, UnderlineSpan())

fun String.underlineString(): SpannableString = applySpan(this, UnderlineSpan())

/**
 * Lowercases everything in the ROOT locale, then capitalises each space-separated word, e.g.
 * "hELLO wORLD" becomes "Hello World". Repeated spaces produce empty words, which are kept as they
 * are.
 */
fun String.toTitleCase(): String =
    lowercase(Locale.ROOT).split(' ').joinToString(" ", transform = CapitalizeWord)

/**
 * Only a lowercase first character is title-cased, using the default locale. A digit or symbol at
 * the start is left unchanged.
 */
private object CapitalizeWord : (String) -> CharSequence {
    override fun invoke(word: String): CharSequence {
        return if (word.isNotEmpty()) {
            val first = word.first()
            val rest = word.substring(1)
            if (first.isLowerCase()) {
                "${first.titlecase(Locale.getDefault())}$rest"
            } else {
                "$first$rest"
            }
        } else {
            word
        }
    }
}
