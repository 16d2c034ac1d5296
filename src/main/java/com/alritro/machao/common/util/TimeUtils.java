/*
 * Parses ISO-8601 timestamps into Dates and formats them as relative ages, local date-time text,
 * or a countdown split into days, hours, minutes and seconds. The two formatting methods both go
 * through convertISO8601ToDate. When parsing fails, they return the input unchanged, or "" for
 * null.
 */
package com.alritro.machao.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Parses e.g. 2015-06-01T08:30:00Z, 2015-06-01T16:30:00.123+08:00; null if it cannot. */
    public static Date convertISO8601ToDate(String iso) {
        if (iso == null) {
            return null;
        }
        // The text is made fit for SimpleDateFormat's Z pattern: "2015-06-01T16:30:00.123+08:00"
        // loses ".123", and "+08:00" becomes "+0800". A trailing Z becomes "+0000".
        String s = iso.trim().replaceFirst("\\.\\d+", "")
                .replaceFirst("[Zz]$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "刚刚", "N分钟前", "N小时前", "N天前" within 30 days, else the date. */
    public static String getUpdateTimeFromISO8601(String iso) {
        Date date = convertISO8601ToDate(iso);
        if (date == null) {
            return iso == null ? "" : iso;
        }
        // A date in the future gives a negative difference, which falls into the first band.
        long dif = System.currentTimeMillis() - date.getTime();
        if (dif < MINUTE) {
            return "刚刚";
        } else if (dif < HOUR) {
            // Integer division truncates, so 90 minutes shows as 1 in the hour band and 59.9
            // minutes as 59.
            return dif / MINUTE + "分钟前";
        } else if (dif < DAY) {
            return dif / HOUR + "小时前";
        } else if (dif < 30 * DAY) {
            return dif / DAY + "天前";
        }
        // Dates 30 days old or more show only the date, formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The time as yyyy-MM-dd HH:mm in the local zone. */
    public static String getTime(String iso) {
        Date date = convertISO8601ToDate(iso);
        if (date == null) {
            return iso == null ? "" : iso;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /** {days or "" when under a day, hh, mm, ss}. */
    public static String[] getTimeDifStringArray(long millis) {
        // For example, 90061000 ms is 90061 s, which gives {"1", "01", "01", "01"}.
        long s = millis / 1000;
        long days = s / 86400;
        // Hours are taken modulo a day, so the days entry holds the whole days and the hours stay
        // 0 to 23.
        return new String[]{days > 0 ? String.valueOf(days) : "",
                String.format(Locale.US, "%02d", s % 86400 / 3600),
                String.format(Locale.US, "%02d", s % 3600 / 60),
                String.format(Locale.US, "%02d", s % 60)};
    }
}
