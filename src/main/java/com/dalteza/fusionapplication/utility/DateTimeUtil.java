package com.dalteza.fusionapplication.utility;

import android.content.Context;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.Timer;
import com.dalteza.fusionapplication.data.model.response.DateFormat;
import com.dalteza.fusionapplication.data.model.response.DateFormats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Dates and times as the building shows them: its DateFormats give the patterns, backend values
 * come as "yyyy-MM-dd HH:mm:ss" dates and "HH:mm" times, durations are in minutes.
 */
public final class DateTimeUtil {

    private static final String DEFAULT_DATE = "dd/MM/yyyy";
    private static final String DEFAULT_DATE_TIME = "dd/MM/yyyy HH:mm";
    private static final String DISPLAY_DATE = "d MMM yyyy";

    private DateTimeUtil() {}

    // ---- patterns of the building -----------------------------------------------------------------

    private static String pattern(DateFormat format, String fallback) {
        return format != null && StringUtils.hasText(format.getFormat()) ? format.getFormat() : fallback;
    }

    /** The building's date pattern: the long one, else the short one. */
    public static String getDatePattern(DateFormats formats) {
        if (formats == null) {
            return DEFAULT_DATE;
        }
        return pattern(formats.getLongDateFormat(), pattern(formats.getShortDateFormat(), DEFAULT_DATE));
    }

    public static String getDateFormatPattern(DateFormats formats) {
        return getDatePattern(formats);
    }

    public static String datePattern(DateFormats formats) {
        return getDatePattern(formats);
    }

    /** The building's date-with-time pattern: the long one, else the short one. */
    public static String getDateTimePattern(DateFormats formats) {
        if (formats == null) {
            return DEFAULT_DATE_TIME;
        }
        return pattern(formats.getLongDateWithTimeFormat(), pattern(formats.getShortDateWithTimeFormat(), DEFAULT_DATE_TIME));
    }

    public static String dateTimePattern(DateFormats formats) {
        return getDateTimePattern(formats);
    }

    /** How the building shows a time of day; 24-hour clock without a time format. */
    public static Timer.DisplayMode getTimeDisplayMode(DateFormats formats) {
        if (formats == null || formats.getTimeFormat() == null) {
            return Timer.DisplayMode.STANDARD;
        }
        return formats.getTimeFormat().getDisplayMode();
    }

    // ---- dates -----------------------------------------------------------------------------------

    /**
     * Re-writes a date from one pattern into another. Input that does not parse is returned as it
     * came, null as "".
     */
    public static String convertDate(String value, String inputPattern, Locale inputLocale,
                                     String outputPattern, Locale outputLocale) {
        if (value == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(inputPattern, inputLocale).parse(value);
            return new SimpleDateFormat(outputPattern, outputLocale).format(date);
        } catch (ParseException | IllegalArgumentException e) {
            Timber.w(e, "date %s", value);
            return value;
        }
    }

    public static String convertBetweenDateFormat(String value, String inputPattern, Locale inputLocale,
                                                  String outputPattern, Locale outputLocale) {
        return convertDate(value, inputPattern, inputLocale, outputPattern, outputLocale);
    }

    public static String formatDate(String value, String inputPattern, Locale inputLocale,
                                    String outputPattern, Locale outputLocale) {
        return convertDate(value, inputPattern, inputLocale, outputPattern, outputLocale);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(date);
    }

    /** A date in the building's date pattern. */
    public static String format(Date date, DateFormats formats) {
        return date == null ? "" : new SimpleDateFormat(getDatePattern(formats), Locale.getDefault()).format(date);
    }

    /** Midnight of the day; month counts from 0, as in Calendar. */
    public static Date createDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static String dateToDayOfWeek(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    // ---- times of day ------------------------------------------------------------------------------

    /** "H:mm" or "HH:mm", with or without seconds. */
    public static boolean isValidTime(String time) {
        return time != null && time.matches("([01]?\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?");
    }

    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static String formatTimeWithLeadingZero(int hour, int minute) {
        return formatTime(hour, minute);
    }

    /** "9 h 05 min" style, for the VERBOSE display mode. */
    public static String formatTimeVerbose(int hour, int minute) {
        return String.format(Locale.getDefault(), "%d h %02d min", hour, minute);
    }

    /** A backend time ("HH:mm[:ss]") the way the building shows times; bad input comes back as it is. */
    public static String formatTime(String time, DateFormats formats) {
        if (!isValidTime(time)) {
            return time == null ? "" : time;
        }
        Timer timer = new Timer(time);
        timer.setDisplayMode(getTimeDisplayMode(formats));
        return timer.toString();
    }

    public static String convertTimeFormat(String time, DateFormats formats) {
        return formatTime(time, formats);
    }

    // ---- durations -----------------------------------------------------------------------------------

    /** A number of minutes as hours and minutes, e.g. "1 h 30 min", "45 min", "2 h". */
    public static String formatDuration(Context context, int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (hours == 0) {
            return context.getString(R.string.core_ui_duration_minutes, rest);
        }
        if (rest == 0) {
            return context.getString(R.string.core_ui_duration_hours, hours);
        }
        return context.getString(R.string.core_ui_duration_hours_minutes, hours, rest);
    }

    /** As formatDuration; with abbreviated false, in words ("1 hour 30 minutes"). */
    public static String formatMinutes(Context context, int minutes, boolean abbreviated) {
        if (abbreviated) {
            return formatDuration(context, minutes);
        }
        int hours = minutes / 60;
        int rest = minutes % 60;
        String hourText = context.getResources().getQuantityString(R.plurals.core_ui_hours, hours, hours);
        String minuteText = context.getResources().getQuantityString(R.plurals.core_ui_minutes, rest, rest);
        if (hours == 0) {
            return minuteText;
        }
        return rest == 0 ? hourText : hourText + " " + minuteText;
    }

    public static String formatTimeSpan(Context context, int minutes, boolean abbreviated) {
        return formatMinutes(context, minutes, abbreviated);
    }

    public static String formatHourMinute(Context context, int minutes) {
        return formatDuration(context, minutes);
    }
}
