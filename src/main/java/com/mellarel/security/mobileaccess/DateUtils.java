/*
 * Parses the cloud's ISO-8601 timestamps into Dates by trying strict UTC patterns in order and
 * returning the first that matches.
 */
package com.mellarel.security.mobileaccess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing for the cloud's timestamps.
 */
final class DateUtils {
    private DateUtils() {
    }

    /** Parses an ISO-8601 UTC time such as 2024-05-01T10:00:00Z or 2024-05-01T10:00:00.123Z. */
    static Date ParseUtcDateTime(String text) throws ParseException {
        // E.g. "2024-05-01T10:00:00Z" fails the first pattern, which needs a '.', and matches the
        // second; a time with no zone falls to the last two and is read as UTC.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        ParseException last = null;
        for (String pattern : patterns) {
            // A fresh formatter per attempt, as SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                last = e;
            }
        }
        // When no pattern fits, the last pattern's error is rethrown.
        throw last;
    }
}
