/*
 * Moshi adapter for @JsonLocalTimestamp dates. On write, it formats the date in the device's
 * default time zone as year-month-dayThour:minute:second.millis, followed by a ±HH:MM offset. On
 * read, it returns the Date that the unqualified Date adapter produced, so parsing follows that
 * adapter.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Writes dates as ISO 8601 local timestamps with an explicit offset.
 */

public class JsonLocalTimestampAdapter {

    /**
     * Example: a time of 09:05:03.007 in a zone 210 minutes behind UTC ends in
     * "T09:05:03.007-03:30". The 29-character capacity matches a four-digit year.
     */
    private static String format(Date date) {
        Calendar cal = new GregorianCalendar(Locale.US);
        cal.setTime(date);
        StringBuilder sb = new StringBuilder(29);
        padInt(sb, cal.get(Calendar.YEAR), 4);
        sb.append('-');
        padInt(sb, cal.get(Calendar.MONTH) + 1, 2);
        sb.append('-');
        padInt(sb, cal.get(Calendar.DAY_OF_MONTH), 2);
        sb.append('T');
        padInt(sb, cal.get(Calendar.HOUR_OF_DAY), 2);
        sb.append(':');
        padInt(sb, cal.get(Calendar.MINUTE), 2);
        sb.append(':');
        padInt(sb, cal.get(Calendar.SECOND), 2);
        sb.append('.');
        padInt(sb, cal.get(Calendar.MILLISECOND), 3);

        //timezone offset in minutes, always explicit
        int offsetMinutes = (int) (cal.getTimeZone().getOffset(date.getTime()) / 60000.0);
        // The sign is written first and the value made positive, so the hour and minute parts are
        // padded as non-negative numbers: −210 gives "-", 210/60 = 3 and 210%60 = 30.
        if (offsetMinutes < 0) {
            offsetMinutes = -offsetMinutes;
            sb.append('-');
        } else {
            sb.append('+');
        }
        padInt(sb, offsetMinutes / 60, 2);
        sb.append(':');
        padInt(sb, offsetMinutes % 60, 2);

        return sb.toString();
    }

    /**
     * Adds leading zeros up to length without ever truncating, so 7 with length 3 gives "007" and
     * a five-digit year is written in full.
     */
    private static void padInt(StringBuilder sb, int value, int length) {
        String strValue = Integer.toString(value);
        for (int i = length - strValue.length(); i > 0; i--) {
            sb.append('0');
        }
        sb.append(strValue);
    }

    @ToJson String toJson(@JsonLocalTimestamp Date date) {
        return format(date);
    }

    /**
     * Delegates to the Date adapter registered for unqualified dates, then tags the result with
     * the qualifier.
     */
    @JsonLocalTimestamp
    @FromJson Date fromJson(Date date) {
        return date;
    }

}
