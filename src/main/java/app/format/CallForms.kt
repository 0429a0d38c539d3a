package app.format

import android.text.SpannableString
import java.util.Calendar

// The plain-function forms some callers use for extensions of this package.

/** The two spannables one after the other. */
fun concatSpannables(first: SpannableString, second: SpannableString): SpannableString = first.concatSpannables(second)

/** 0 (Sunday) to 6, as Calendar.dayOfWeekIndex(). */
fun dayOfWeekIndex(calendar: Calendar): Int = calendar.dayOfWeekIndex()

/** Opens the system Bluetooth settings (ContextUtils.openBluetoothSettings as an extension). */
fun android.content.Context.openBluetoothSettings() = ContextUtils.openBluetoothSettings(this)
