/*
 * Formats dates as strings using one of eight fixed patterns chosen by index, optionally replacing
 * each dash with a separator, and truncates timestamps to local midnight.
 */
package com.welnotix.android.sdk.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public final static int FORMAT_YYYY_MM_DD = 0;

    public final static int FORMAT_YYYY_MM_DD_HH_MM_SS = 3;

    /**
     * Indexed by format: FORMAT_YYYY_MM_DD is entry 0 and FORMAT_YYYY_MM_DD_HH_MM_SS is entry 3.
     */
    private final static String[] patterns = new String[]{
            "yyyy-MM-dd",
            "yyyy-MM-dd-HH",
            "yyyy-MM-dd-HH-mm",
            "yyyy-MM-dd-HH-mm-ss",
            "yyyy-MM-dd-HH-mm-ss-SSS",
            "MM-dd HH:mm",
            "MM-dd",
            "yyyy-MM-dd HH:mm:ss",
    };


    public static String formatNow(int format) {
        // An empty separator strips every dash, so format 0 becomes pattern yyyyMMdd.
        return formatDate(new Date(), format, "");
    }

    public static String formatNow(String separator) {
        return formatDate(new Date(), FORMAT_YYYY_MM_DD_HH_MM_SS, separator);
    }

    public static String formatMillis(long millis, int format) {
        return formatDate(new Date(millis), format, "");
    }

    public static String formatMillis(long millis, int format, String separator) {
        return formatDate(new Date(millis), format, separator);
    }

    // Every "-" in the chosen pattern is replaced by the separator, if one is given.
    private static String formatDate(Date date, int format, String separator) {
        // Checked only when assertions are enabled; otherwise a bad index throws
        // ArrayIndexOutOfBoundsException below.
        assert format >= FORMAT_YYYY_MM_DD && format < patterns.length;

        String pattern = patterns[format];

        if (separator != null) {
            pattern = pattern.replace("-", separator);
        }

        // Builds a new formatter on each call, using the default time zone and locale.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date startOfDay(long time) {
        Date date = new Date(time);
        // Rebuilds that day's local midnight from its year, month and day, dropping the time of
        // day.
        return new Date(date.getYear(),date.getMonth(),date.getDate());
    }

}
