/*
 * Formatting, parsing and small utility extensions: AM/PM casing, colour alpha, currency and
 * percent strings, date labels, version and time-zone checks, and call debouncing. Most functions
 * are independent and keep no state. isSoftUpdateNeeded reads the passed preferences, and
 * isSameTimeZone builds its own preferences from the application context to find the building time
 * zone. The three date-label helpers share one pattern: parse a fixed English-locale input,
 * reformat it in the default locale, and return null on null or unparseable input. Each lambda
 * returned by debounce owns its own pending job.
 */
@file:JvmName("FormatExtensionsKt")

package app.format

import androidx.lifecycle.MutableLiveData

import app.door.CanOpenDoor
import app.door.DoorState

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.UserUtils
import com.dalteza.fusionapplication.utility.extensions.GuardedException

import java.text.DateFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Swaps in default-locale AM/PM strings forced to one case: lowercase only when the time format
 * reports usesLowercaseAmPm, uppercase otherwise, including when timeFormat is null.
 */
fun SimpleDateFormat.applyAmPmCase(dateFormats: DateFormats) {
    val shouldUseLowercase = dateFormats.timeFormat?.usesLowercaseAmPm() ?: false
    val locale = Locale.getDefault()
    val symbols = DateFormatSymbols(locale)
    symbols.amPmStrings = symbols.amPmStrings
        .map { if (shouldUseLowercase) it.lowercase(locale) else it.uppercase(locale) }
        .toTypedArray()
    dateFormatSymbols = symbols
}

/**
 * Only the alpha channel is scaled and RGB is kept, e.g. alpha 200 with factor 0.5 becomes 100.
 */
fun Int.scaleColorAlpha(factor: Float): Int {
    return android.graphics.Color.argb(
        (android.graphics.Color.alpha(this) * factor).roundToInt(),
        android.graphics.Color.red(this),
        android.graphics.Color.green(this),
        android.graphics.Color.blue(this)
    )
}

fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this

fun List<DoorState>.isFirstFlagSet(): Boolean {
    // Uses the first CanOpenDoor element only; with no such element the result is false.
    return this.filterIsInstance<CanOpenDoor>().firstOrNull()?.canOpenDoor ?: false
}

/**
 * True only when the stored soft-update value differs, softUpdateVersion is non-blank and it is
 * numerically newer than the API version. Segments are compared pairwise up to the shorter list,
 * e.g. "2.3.1" vs "2.4" gives true at 3 < 4, while "2.3" vs "2.3.1" gives false. A non-numeric
 * segment is logged and yields false.
 */
fun BuildingDataModel.isSoftUpdateNeeded(sharedPrefWrapper: AppPreferences): Boolean {
    if (sharedPrefWrapper.getSoftUpdate() != softUpdateVersion && !softUpdateVersion.isNullOrBlank()) {
        try {
            val currentVersion = UserUtils.getApiVersion().split(".").map(String::toInt).iterator()
            val newVersion = softUpdateVersion!!.split(".").map(String::toInt).iterator()

            while (currentVersion.hasNext() && newVersion.hasNext()) {
                val currentSegment = currentVersion.next()
                val newSegment = newVersion.next()
                if (currentSegment > newSegment) return false
                if (currentSegment < newSegment) return true
            }

            return false
        } catch (e: NumberFormatException) {
            Timber.e(e)
        }
    }
    return false
}

/**
 * Null becomes an empty string; tabs after "<p>\n" are dropped, and "<li>\n" plus tabs becomes
 * "<li>\t".
 */
fun String?.formatHtmlSpacing() = (this ?: "")
    .replace("<p>\n[\\t]*".toRegex(), "<p>\n")
    .replace("<li>\n[\\t]*".toRegex(), "<li>\t")

fun <T> debounce(
    delayMillis: Long = 500L,
    coroutineScope: CoroutineScope = GlobalScope,
    function: (T) -> Unit
): (T) -> Unit {
    // Shared by every call of the returned lambda, so each call cancels the previous pending run
    // and only the last call within delayMillis reaches function.
    var debounceJob: Job? = null
    return { param: T ->
        debounceJob?.cancel()
        debounceJob = coroutineScope.launch {
            delay(delayMillis)
            // This is launched on coroutineScope rather than as a child of debounceJob, so a
            // cancel that arrives after the delay has elapsed does not stop it.
            coroutineScope.launch(Dispatchers.Main) {
                function(param)
            }
        }
    }
}

fun MutableLiveData<Unit>.notifyUpdate() {
    // LiveData requires value to be set on the main thread. Assigning Unit still notifies
    // observers each time.
    value = Unit
}

/**
 * Format a [Float] as currency.
 * Negative values are prefixed with '-{symbol}', zero values are empty if [showZero]
 * is false, '{symbol}' is prefixed otherwise.
 */
fun formatNegativeCurrency(amount: Float, currencySymbol: String, showZero: Boolean = false): String =
    when {
        // For example, -3.5 with "£" gives "-£3.50". String.format uses the default locale, so the
        // decimal separator can vary.
        amount < 0f -> String.format("-%s%.2f", currencySymbol, abs(amount))
        amount == 0f && !showZero -> ""
        else -> String.format("%s%.2f", currencySymbol, amount)
    }

/**
 * Format a [Float] as signed currency.
 * Negative values are prefixed with '- {symbol}', positive values are prefixed
 * with '+ {symbol}'. Zero values are empty if [showZero] is false
 * or prefixed with '{symbol}' if [showZero] is true.
 */
fun formatSignedCurrency(amount: Float, currencySymbol: String, showZero: Boolean = false): String =
    when {
        // For example, 2 with "£" gives "+ £2.00", and -2 gives "- £2.00".
        amount < 0f -> String.format("- %s%.2f", currencySymbol, abs(amount))
        amount == 0f && !showZero -> ""
        // Zero with showZero gives "£0.00" with no sign.
        amount == 0f && showZero -> String.format("%s%.2f", currencySymbol, amount)
        else -> String.format("+ %s%.2f", currencySymbol, amount)
    }

/**
 * DAY_OF_WEEK is 1 for Sunday, so Sunday maps to 0 and Saturday to 6.
 */
fun Calendar.dayOfWeekIndex() = get(Calendar.DAY_OF_WEEK) - 1

fun ExternalLinksFieldsModel.linkIconRes(): Int = when (linkType) {
    "web" -> R.drawable.ic_information
    "email" -> R.drawable.ic_envelope
    "phone" -> R.drawable.ic_phone_landline
    "deeplink" -> R.drawable.ic_link_external
    else -> R.drawable.ic_link_external
}

/**
 * Returns null instead of -1 when the item is absent.
 */
fun <T> Collection<T>.indexOfItem(item: T) = if (this.contains(item)) this.indexOf(item) else null

fun String?.isSameTimeZone(): Boolean {

    if (this == null || this.isBlank()) {
        return false
    }

    // Preferences are rebuilt from the application context on every call.
    val buildingData = UiUtils.getBuildingData(AppPreferences(AppContextHolder.getInstance().appContext))
    val currentTimeZone = buildingData.buildingTimeZone

    // TimeZone.getTimeZone falls back to GMT for an unknown ID.
    val userTimeZone = TimeZone.getTimeZone(currentTimeZone)
    val inputTimeZone = TimeZone.getTimeZone(this)

    return inputTimeZone == userTimeZone
}

fun CharSequence?.isNotBlankText() = !this.isNullOrBlank()

fun Collection<*>?.isNotEmptyCollection() = !this.isNullOrEmpty()

/**
 * Mutates and returns the same calendar, moving it to midnight of its current day.
 */
fun Calendar.truncateToDay() = this.apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/**
 * Throws a [GuardedException] carrying [function].
 */
fun guarded(function: () -> Any): Nothing {
    throw GuardedException(function)
}

fun String.parseDate(inputPattern: String = "yyyy-MM-dd HH:mm:ss"): Date? {
    // Uses the default locale and time zone. Failures of any kind are logged and return null.
    val inputSdf = SimpleDateFormat(inputPattern)

    return try {
        inputSdf.parse(this)
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }
}

/**
 * Outputs full weekday, two-digit day and full month name. parse(String) ignores trailing text, so
 * input that also has seconds still parses.
 */
fun String?.longDateLabel(): String? {
    val inputPattern = "yyyy-MM-dd HH:mm"
    if (this == null) return null

    val inputSdf = SimpleDateFormat(inputPattern, Locale.ENGLISH)
    val outputSdf = SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault())

    val date = try {
        inputSdf.parse(this)
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }

    date?.let {
        return outputSdf.format(it)
    }
    return null
}

fun String?.shortDateLabel(): String? {
    val inputPattern = "yyyy-MM-dd HH:mm"
    if (this == null) return null

    val inputSdf = SimpleDateFormat(inputPattern, Locale.ENGLISH)
    // Abbreviated weekday and abbreviated month.
    val outputSdf = SimpleDateFormat("E, dd MMM", Locale.getDefault())

    val date = try {
        inputSdf.parse(this)
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }

    date?.let {
        return outputSdf.format(it)
    }
    return null
}

fun String?.dayMonthLabel(): String? {
    val inputPattern = "yyyy-MM-dd HH:mm"
    if (this == null) return null

    val inputSdf = SimpleDateFormat(inputPattern, Locale.ENGLISH)
    // Abbreviated weekday with full month name.
    val outputSdf = SimpleDateFormat("E, dd MMMM", Locale.getDefault())

    val date = try {
        inputSdf.parse(this)
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }

    date?.let {
        return outputSdf.format(it)
    }
    return null
}

/**
 * Divides by 100 because the percent formatter multiplies by 100, e.g. 12.5 becomes "12.5%". Up to
 * two fraction digits are kept.
 */
fun Double.formatPercent() = NumberFormat.getPercentInstance(Locale.getDefault()).apply {
    maximumFractionDigits = 2
}.format(this / 100f)

fun <T> identity(value: T): T = value
