/*
 * Formats epoch milliseconds with the pattern constants below in the Russian locale, so month
 * names from MMMM come out in Russian. The String overload parses decimal milliseconds and returns
 * null for null or empty input. getFormattedDate uses the device's default time zone, while
 * getUTCFormattedDate forces UTC. Each call builds a new formatter, so no formatter state is
 * shared between threads.
 */
package com.ixnebex.mobilewallet.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatUtils {

    public static final String DAY_MONTH_YEAR = "dd MM yyyy";
    public static final String DAY_MONTH_YEAR_FULL = "dd MMMM yyyy";
    public static final String MONTH_YEAR = "MM/yy";
    public static final String MONTH_YEAR_FULL = "MMMM yyyy";
    public static final String FULL_TIME_WITH_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String HOURS_MINUTES = "HH:mm";
    public static final String DAY_MONTH_YEAR_HOUR_MINUTE = "dd.MM.yyyy, HH:mm";
    public static final String MINUTES_SECONDS = "mm:ss";

    private static final String SYNC_TIME_ZONE = "UTC";

    private static final Locale RUS_LOCALE = new Locale("ru");

    public static String getFormattedDate(String format, String time) {
        String date = null;
        if (!TextUtils.isEmpty(time)) {
            // Text that is not a whole decimal number throws NumberFormatException here.
            long valueTime = Long.valueOf(time);
            date = getFormattedDate(format, valueTime);
        }
        return date;
    }

    public static String getFormattedDate(String format, long timeInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, RUS_LOCALE);
        String date = formatter.format(timeInMillis);
        return date;
    }

    public static String getUTCFormattedDate(String format, long timeInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, RUS_LOCALE);
        formatter.setTimeZone(TimeZone.getTimeZone(SYNC_TIME_ZONE));
        String date = formatter.format(timeInMillis);
        return date;
    }

}
