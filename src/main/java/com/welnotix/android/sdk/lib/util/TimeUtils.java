package com.welnotix.android.sdk.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and arithmetic. Timestamps are milliseconds unless a name says otherwise.
 */
public class TimeUtils {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Patterns for formatTime(long, DateFormat).
     */
    public enum DateFormat {
        YYYY("yyyy"),
        YYYYMMDD("yyyy.MM.dd"),
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYYMMDD_HHMM("yyyy-MM-dd HH:mm"),
        MMDDHHMM("MM-dd HH:mm"),
        HHMM("HH:mm");

        private final String pattern;

        DateFormat(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    public static String formatTime(long millis, DateFormat format) {
        return formatTime(millis, format.getPattern());
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A moment shown relative to now: "刚刚" under a minute, "N分钟前", "N小时前", "N天前" up to
     * 30 days, then the date.
     */
    public static String formatTime(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return formatTime(millis, DateFormat.YYYY_MM_DD);
    }

    /**
     * A length in seconds as a voice-message length: 12 gives "12''".
     */
    public static String formatTime(int seconds) {
        return seconds + "''";
    }

    /**
     * As formatTime(long) for a timestamp in seconds or milliseconds (mode is the caller's
     * kind of time, not part of the text).
     */
    public static String formatTime(long timestamp, int mode) {
        long millis = timestamp < 100000000000L ? timestamp * 1000 : timestamp;
        return formatTime(millis);
    }

    /**
     * Chat time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd HH:mm".
     */
    public static String formatMessageTime(long millis) {
        if (isToday(millis)) {
            return formatTime(millis, DateFormat.HHMM);
        }
        if (isSameDay(millis, System.currentTimeMillis() - DAY)) {
            return "昨天 " + formatTime(millis, DateFormat.HHMM);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return formatTime(millis, DateFormat.MMDDHHMM);
        }
        return formatTime(millis, DateFormat.YYYYMMDD_HHMM);
    }

    /**
     * A length of time as "mm:ss", or "HH:mm:ss" from an hour on; negative lengths count as 0.
     */
    public static String formatDuration(long millis) {
        long total = Math.max(0, millis) / SECOND;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long seconds = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Parses text with pattern to milliseconds (of 1970-01-01 for time-only patterns); -1 when
     * it can't be parsed.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millis1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(millis2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis());
    }

    public static long millisToSeconds(long millis) {
        return millis / SECOND;
    }

    public static int toSeconds(long millis) {
        return (int) (millis / SECOND);
    }

    public static int toSecondsInt(long millis) {
        return (int) (millis / SECOND);
    }

    public static int millisToMinutes(long millis) {
        return (int) (millis / MINUTE);
    }

    /**
     * Milliseconds as whole seconds.
     */
    public static long convertMillis(long millis) {
        return millis / SECOND;
    }

    /**
     * In seconds: the first moment of this month (start) or the last second of it.
     */
    public static long getMonthTime(boolean start) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (!start) {
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.SECOND, -1);
        }
        return c.getTimeInMillis() / SECOND;
    }
}
