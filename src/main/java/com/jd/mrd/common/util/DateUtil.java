/*
 * Provides stateless conversions between times, text and day or hour numbers. Each uses the
 * device's default time zone and a fresh SimpleDateFormat per call, so the methods can be used
 * from any thread.
 */
package com.jd.mrd.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * Text to date; text that does not match the pattern gives null.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            // parse needs only a matching beginning, so trailing text is ignored.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String parseDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String parseDateFromLong(long time, String pattern) {
        return parseDate(new Date(time), pattern);
    }

    /**
     * 剩余时间文字: 90 minutes give "1小时30分", 30 minutes "30分钟".
     */
    public static String getStandardTime(long millis) {
        // Integer division drops the seconds; e.g. 59,999 ms gives "0分钟".
        long minutes = millis / 60000;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        // E.g. 125 minutes: 125 / 60 = 2 and 125 % 60 = 5, giving "2小时5分"; the minutes are not
        // zero-padded.
        return minutes / 60 + "小时" + minutes % 60 + "分";
    }

    /**
     * The local calendar day of the time as a day count, so a later day always gives a larger
     * number, across months and years too.
     */
    public static int getTimeDay(long time) {
        // Adds the zone offset at that instant, daylight saving included, before dividing by the
        // milliseconds in a day; e.g. 23:30 and 00:30 local time on consecutive days give numbers
        // that differ by 1.
        return (int) ((time + TimeZone.getDefault().getOffset(time)) / 86400000L);
    }

    /**
     * 时间的小时 (0-23)
     */
    public static int getTimeHour(long time) {
        // Calendar uses the default zone and locale; HOUR_OF_DAY is the 24-hour field.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
