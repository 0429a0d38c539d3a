package app.format

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.widget.TextView
import java.util.Calendar

// The plain-function forms some callers use for extensions of this package.

/** The two spannables one after the other. */
fun concatSpannables(first: SpannableString, second: SpannableString): SpannableString = first.concatSpannables(second)

/** 0 (Sunday) to 6, as Calendar.dayOfWeekIndex(). */
fun dayOfWeekIndex(calendar: Calendar): Int = calendar.dayOfWeekIndex()

/** Opens the system Bluetooth settings (ContextUtils.openBluetoothSettings as an extension). */
fun android.content.Context.openBluetoothSettings() = ContextUtils.openBluetoothSettings(this)

fun copyString(text: String): SpannableString = text.copyString()

fun colorString(text: String, color: Int): SpannableString = text.colorString(color)

fun boldString(text: String): SpannableString = text.boldString()

fun concatSpannableAndString(first: SpannableString, text: String): SpannableString =
    first.concatSpannableAndString(text)

fun applyForegroundColorToSpannable(spannable: SpannableString, color: Int): SpannableString =
    spannable.applyForegroundColorToSpannable(color)

fun isNotBlankText(text: CharSequence?): Boolean = text.isNotBlankText()

/** Shows the drawable at the end of the text (none when null). */
fun TextView.setCompoundDrawables(drawable: Drawable?) =
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)

/** The amount with its sign before the symbol ("-$3.50"); zero is empty unless showZero. */
fun Float.formatSignedCurrency(currencySymbol: String, showZero: Boolean = false): String =
    formatNegativeCurrency(this, currencySymbol, showZero)
