/*
 * Turns millisecond timestamps and ISO-style strings into display text. It covers compact digit
 * stamps for file names, relative ages such as minutes or days ago with unit words from string
 * resources, and absolute dates once an item is over a day old. Every relative method measures the
 * gap from the current clock, so results change with each call. Resource lookups go through the
 * application context, which must already exist. The static formatters are shared by all callers
 * and use the default locale and time zone.
 */
package com.naver.android.pholar.util;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {
    /**
     * Used by formatSmartDate only to compare the calendar year of now with that of the target
     * date.
     */
    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy",
            Locale.getDefault());

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("hhmmss",
            Locale.getDefault());

    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy.MM.dd", Locale.getDefault());

    public static String getCurrentDate() {
        SimpleDateFormat df;
        // Yields year, month and day digits with no separators, in the default time zone.
        df = new SimpleDateFormat("yyyMMdd", Locale.getDefault());
        String currentDate = df.format(Calendar.getInstance().getTime());

        return currentDate;
    }

    /**
     * Fourteen digits at one-second resolution. DownloadUtils and GifUtils build file names from
     * it, so two calls in the same second give the same name.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat df;
        df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentDate = df.format(Calendar.getInstance().getTime());

        return currentDate;
    }

    public static String formatDate(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    public static String getRelativeTime(long timestamp) {
        Date date = new Date(timestamp);

        return buildRelativeTime(date);
    }

    /**
     * Breaks the gap into whole units, with 30-day months and 12-month years, then appends only
     * the largest nonzero unit. Example: 90000 seconds gives 1500 minutes, 25 hours, 1 day and 0
     * months, so the result is 1 plus the day word. A timestamp in the future makes every unit
     * zero or negative, so it falls through to the just-now text.
     */
    private static String buildRelativeTime(Date date) {
        StringBuffer sb = new StringBuffer();
        Date curDate = Calendar.getInstance().getTime();

        long times = ((curDate.getTime() - date.getTime()) / 1000); // second

        long sec = 0;
        long min = 0;
        long hour = 0;
        long day = 0;
        long mon = 0;
        long year = 0;

        if (times >= 60) {
            sec = times % 60;
        }
        times = times / 60; // total minutes

        if (times >= 60) {
            min = times % 60;
        } else {
            min = times;
        }
        times = times / 60; // total hours

        if (times >= 24) {
            hour = times % 24;
        } else {
            hour = times;
        }
        times = times / 24; // total days

        if (times >= 30) {
            day = times % 30;
        } else {
            day = times;
        }
        times = times / 30; // total months

        if (times >= 12) {
            mon = times % 12;
        } else {
            mon = times;
        }
        year = times / 12;

        if (year > 0) {
            sb.append(year + MainApplication.getAppContext().getString(R.string.year));
        } else if (mon > 0) {
            sb.append(mon + MainApplication.getAppContext().getString(R.string.month));
        } else if (day > 0) {
            sb.append(day + MainApplication.getAppContext().getString(R.string.day));
        } else if (hour > 0) {
            sb.append(hour + MainApplication.getAppContext().getString(R.string.hour));
        } else if ((min > 0)) {
            sb.append(min + MainApplication.getAppContext().getString(R.string.min));
        } else {
            sb.append(MainApplication.getAppContext().getString(R.string.just));
        }

        return sb.toString();
    }

    public static String getShortRelativeTime(long timestamp) {
        Date date = new Date(timestamp);

        return buildShortRelativeTime(date);
    }

    /**
     * Same unit breakdown as buildRelativeTime but it stops at days, so no month or year text is
     * produced. Days, hours and minutes are tried in that order.
     */
    private static String buildShortRelativeTime(Date date) {
        StringBuffer sb = new StringBuffer();
        Date curDate = Calendar.getInstance().getTime();

        long times = ((curDate.getTime() - date.getTime()) / 1000); // second

        long sec = 0;
        long min = 0;
        long hour = 0;
        long day = 0;

        if (times >= 60) {
            sec = times % 60;
        }
        times = times / 60; // total minutes

        if (times >= 60) {
            min = times % 60;
        } else {
            min = times;
        }
        times = times / 60; // total hours

        if (times >= 24) {
            hour = times % 24;
        } else {
            hour = times;
        }
        day = times / 24;

        if (day >= 30) {
            day = day % 30;
        }

        if (day > 0) {
            sb.append(day + MainApplication.getAppContext().getString(R.string.day));
        } else if (hour > 0) {
            sb.append(hour + MainApplication.getAppContext().getString(R.string.hour));
        } else if ((min > 0)) {
            sb.append(min + MainApplication.getAppContext().getString(R.string.min));
        } else {
            sb.append(MainApplication.getAppContext().getString(R.string.just));
        }

        return sb.toString();
    }

    /**
     * Parses seconds-precision text as GMT. parse(String) may stop before the end of the input, so
     * a trailing zone or fraction after the seconds is not read. Unparseable input returns null
     * rather than throwing.
     */
    public static String parseIsoDate(String iso8601) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getTimeZone("GMT");
        format.setTimeZone(tz);
        Date date = null;
        try {
            date = format.parse(iso8601);
        } catch (ParseException e) {
            return null;
        }

        return formatSmartDate(date);
    }

    /**
     * Same result as formatDisplayTime; both only wrap the millisecond value for formatSmartDate.
     */
    public static String formatTimestamp(long time) {
        Date date = new Date(time);

        return formatSmartDate(date);
    }

    public static String formatDisplayTime(long time) {
        Date date = new Date(time);

        return formatSmartDate(date);
    }

    /**
     * A gap of more than 24 whole hours gives an absolute date from a resource pattern, picking
     * the pattern without the year when both dates share a calendar year. Otherwise it gives whole
     * hours ago, or minutes ago when under an hour. Example: 150 minutes gives hour 2, so the text
     * is 2 plus the hours-ago word; 90000 seconds is 25 hours and takes the absolute branch.
     */
    public static String formatSmartDate(Date date) {
        Date curDate = Calendar.getInstance().getTime();
        long times = ((curDate.getTime() - date.getTime()) / 1000);
        long min = times / 60;

        long hour = min / 60;

        // Strictly greater, so a gap of exactly 24 whole hours still reads as 24 hours ago.
        if (hour > 24) {
            String curY = yearFormat.format(curDate);
            String dstY = yearFormat.format(date);

            if ((curY != null) && curY.equals(dstY)) {
                return new SimpleDateFormat(MainApplication.getAppContext().getString(R.string.sdfMMddhhmm),
                        Locale.getDefault()).format(date);
            } else {
                return new SimpleDateFormat(MainApplication.getAppContext().getString(R.string.sdfyyyyMMddhhmm),
                        Locale.getDefault()).format(date);
            }
        }

        StringBuffer sb = new StringBuffer();
        if (hour == 0) {
            // Gaps under a minute, including zero, show as 1 minute, so the text never says zero.
            sb.append((min > 0 ? min : 1) + MainApplication.getAppContext().getString(R.string.minutes_ago));
        } else {
            sb.append(hour + MainApplication.getAppContext().getString(R.string.hours_ago));
        }

        return sb.toString();
    }

    public static boolean isOlderThanDays(int days, long timeMillis) {
        long timeDiff = System.currentTimeMillis() - timeMillis;

        // The 1000L literal makes the whole product long, so large day counts do not overflow int.
        // The comparison is strict, so a time exactly at the boundary is not older.
        return timeDiff > 1000L * 60 * 60 * 24 * days;
    }

    public static boolean isOlderThanMinutes(int minutes, long timeMillis) {
        long timeDiff = System.currentTimeMillis() - timeMillis;

        // Same long arithmetic and strict comparison as isOlderThanDays, with a minute as the
        // unit.
        return timeDiff > 1000L * 60 * minutes;
    }
}
