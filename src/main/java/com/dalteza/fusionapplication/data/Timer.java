/*
 * A time of day held as hour and minute with no date. It is parsed from colon-separated strings or
 * built from minute counts, compared and hashed on those two fields, and shifted with plusMinutes
 * and minusMinutes, which return new instances with the hour clamped to 0 to 23. toString picks a
 * format from displayMode. That field is the only state changed in place, and equals, hashCode and
 * compareTo ignore it.
 */
package com.dalteza.fusionapplication.data;

import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.utility.DateTimeUtil;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

public class Timer
        implements Comparable<Timer>,
                   Serializable
{
    private static final int MAX_HOUR_OF_DAY = 23;
    private static final int ONE_HOUR_IN_MINUTES = 60;
    private int hour;
    private int minute;
    /**
     * Defaults to STANDARD; timers returned by plusMinutes and minusMinutes start again with this
     * default.
     */
    private DisplayMode displayMode = DisplayMode.STANDARD;

    /**
     * When DateTimeUtil.isValidTime rejects the string, hour and minute stay 0, so the timer is
     * 00:00. The minute field is still 0 when it is passed to addMinutes, so nothing is added and
     * the call only carries excess minutes into the hour and caps it. For example, "10:75" would
     * give 11:15 if it were accepted.
     */
    public Timer(String timeStr)
    {
        if(DateTimeUtil.isValidTime(timeStr))
        {
            String[] split;
            int[] p;
            split = timeStr.split(":");
            p = addMinutes(Integer.parseInt(split[0]),
                           Integer.parseInt(split[1]),
                           minute);

            hour = p[0];
            minute = p[1];
        }
    }

    /**
     * Borrows whole hours when the minute goes negative: 10:15 minus 50 gives -35 minutes and a
     * carry of ceil(35 / 60) = 1, so the result is 9:25. The hour is then floored at 0 without
     * changing the minutes, so 0:10 minus 30 gives 0:40. A negative amount returns the time
     * unchanged.
     */
    private static int[] subtractMinutes(int hour,
                                         int minute,
                                         int minutesToSubtract)
    {
        int h;
        int m;
        int carry;

        h = hour;
        m = minute;

        if(minutesToSubtract >= 0)
        {
            m = minute - minutesToSubtract;
            if(m < 0)
            {
                carry = (int) Math.ceil(-m / 60f);
                h -= carry;
                m += carry * ONE_HOUR_IN_MINUTES;
            }

            if(h < 0)
            {
                h = 0;
            }
        }

        return new int[]{h,
                         m};
    }

    /**
     * Expects time24 in HH:mm form, parsed with an English locale. It re-formats the value as a
     * 12-hour time using the default locale's AM/PM markers forced to upper or lower case, so
     * 14:05 becomes 02:05 PM or 02:05 pm in an English locale. On a parse failure the error is
     * logged and the input is returned as is.
     */
    private String formatAmPm(String time24,
                              boolean uppercase)
    {
        String s;
        SimpleDateFormat parser;
        DateFormatSymbols symbols;
        String[] newAmPmStrings;
        SimpleDateFormat displayFormat;

        symbols = new DateFormatSymbols(Locale.getDefault());
        newAmPmStrings = symbols.getAmPmStrings()
                .clone();

        for(int i = 0; i < symbols.getAmPmStrings().length; i++)
        {
            if(uppercase)
            {
                newAmPmStrings[i] = symbols.getAmPmStrings()[i].toUpperCase(Locale.getDefault());
            }
            else
            {
                newAmPmStrings[i] = symbols.getAmPmStrings()[i].toLowerCase(Locale.getDefault());
            }
        }

        symbols.setAmPmStrings(newAmPmStrings);
        displayFormat = new SimpleDateFormat("hh:mm a",
                                             Locale.getDefault());
        displayFormat.setDateFormatSymbols(symbols);
        parser = new SimpleDateFormat("HH:mm",
                                      Locale.ENGLISH);
        try
        {
            s = displayFormat.format(parser.parse(time24));
        }
        catch(Exception e)
        {
            Timber.e(e);
            s = time24;
        }

        return s;
    }

    /**
     * Adds through a total minute count: 10:50 plus 25 gives 75, so one hour carries and the
     * result is 11:15. The hour is capped at 23 with the minutes kept, so 23:50 plus 20 becomes
     * 23:10. A negative amount returns the input unchanged.
     */
    private static int[] addMinutes(int hour,
                                    int minute,
                                    int minutesToAdd)
    {
        int h;
        int m;
        int totalMinutes;

        h = hour;
        m = minute;

        if(minutesToAdd >= 0)
        {
            totalMinutes = minute + minutesToAdd;
            h += totalMinutes / ONE_HOUR_IN_MINUTES;
            m = totalMinutes % ONE_HOUR_IN_MINUTES;
            if(h > MAX_HOUR_OF_DAY)
            {
                h = MAX_HOUR_OF_DAY;
            }
        }

        return new int[]{h,
                         m};
    }

    /**
     * Orders by hour, then by minute, which agrees with equals.
     */
    @Override
    public int compareTo(Timer o)
    {
        if(hour - o.hour != 0)
        {
            return hour - o.hour;
        }
        else
        {
            return minute - o.minute;
        }
    }

    /**
     * Absolute distance in minutes, whichever timer comes first: 9:50 and 11:10 give 2 * 60 - 40 =
     * 80. The difference is taken within one day only.
     */
    public int minutesBetween(Timer o)
    {
        int hourDiff;
        int minDiff;

        hourDiff = o.hour - this.hour;
        minDiff = o.minute - this.minute;
        return Math.abs(hourDiff * ONE_HOUR_IN_MINUTES + minDiff);
    }

    public int getHour()
    {
        return hour;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
        {
            return true;
        }

        if(!(obj instanceof Timer))
        {
            return false;
        }

        Timer t = (Timer)obj;
        return t.hour == hour && t.minute == minute;
    }

    /**
     * Agrees with equals, since displayMode is left out of both.
     */
    @Override
    public int hashCode()
    {
        return 31 * hour + minute;
    }

    public int getMinute()
    {
        return minute;
    }

    /**
     * Returns this so a display mode can be chained onto construction.
     */
    public Timer setDisplayMode(DisplayMode displayMode)
    {
        this.displayMode = displayMode;
        return this;
    }

    public Timer minusMinutes(int minutesToSubtract)
    {
        int[] sub;
        sub = subtractMinutes(hour,
                              minute,
                              minutesToSubtract);
        return new Timer(sub[0],
                         sub[1]);
    }

    public Timer plusMinutes(int minutesToAdd)
    {
        int[] p;
        p = addMinutes(hour,
                       minute,
                       minutesToAdd);
        return new Timer(p[0],
                         p[1]);
    }

    public int toMinutes()
    {
        return (hour * ONE_HOUR_IN_MINUTES) + minute;
    }

    @Override
    public String toString()
    {
        // AM_PM and AM_PM_LOWER share the 12-hour path and differ only in the case flag passed to
        // formatAmPm.
        switch(displayMode)
        {
        case HOUR_MINUTE:
            // Formats the total minute count through DateTimeUtil, using the application context
            // from AppContextHolder.
            return DateTimeUtil.formatHourMinute(AppContextHolder.getInstance()
                                                 .getContext(),
                                    toMinutes());
        case AM_PM:
        case AM_PM_LOWER:
            return formatAmPm(DateTimeUtil.formatTime(hour,
                                                   minute),
                              displayMode == DisplayMode.AM_PM);
        case VERBOSE:
            return DateTimeUtil.formatTimeVerbose(hour,
                                        minute);
        //fall through to standard
        default:
        case STANDARD:
            return DateTimeUtil.formatTime(hour,
                                        minute);
        }
    }

    /**
     * Builds a time from minutes after midnight: 135 gives 2:15. A count of 24 hours or more is
     * capped at hour 23, so 1500 gives 23:00. A negative count gives 0:00.
     */
    public Timer(int minutes)
    {
        int[] p;
        p = addMinutes(0,
                       0,
                       minutes);

        hour = p[0];
        minute = p[1];
    }

    /**
     * Stores the values as given, without the normalising or clamping that the other constructors
     * apply.
     */
    public Timer(int hour,
                 int minute)
    {
        this.hour = hour;
        this.minute = minute;
    }

    public enum DisplayMode
    {
        STANDARD,
        HOUR_MINUTE,
        AM_PM,
        AM_PM_LOWER,
        VERBOSE
    }
}
