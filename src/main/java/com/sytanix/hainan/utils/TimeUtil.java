package com.sytanix.hainan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间比较, with dates written as "yyyy-MM-dd HH:mm:ss"
 */
public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * True while the time is still in the future; false once it has passed or when it cannot be read
     * (an empty or null date).
     */
    public static boolean compareNowTime(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 1 when date1 is after date2, -1 when it is before, 0 when they are equal or either cannot be
     * read.
     */
    public static int compare_date(String date1, String date2) {
        SimpleDateFormat df = new SimpleDateFormat(PATTERN, Locale.CHINA);
        try {
            long t1 = df.parse(date1).getTime();
            long t2 = df.parse(date2).getTime();
            if (t1 > t2) {
                return 1;
            } else if (t1 < t2) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 当前时间
     */
    public static String getNowTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * Calendar days from smdate to bdate, from the date parts only: "2020-05-01 23:00:00" and
     * "2020-05-02 01:00:00" are 1 day apart. A date that cannot be read counts as 1 day, i.e. not
     * today.
     */
    public static int daysBetween(String smdate, String bdate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            long t1 = df.parse(smdate).getTime();
            long t2 = df.parse(bdate).getTime();
            return (int) Math.round((t2 - t1) / (1000d * 3600 * 24));
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Where now falls in [begin, end]: 0 before begin, 1 inside, 2 after end, -1 when a time cannot
     * be read with pattern.
     */
    public static int compareExamTime(String begin, String end, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            long now = System.currentTimeMillis();
            if (now < df.parse(begin).getTime()) {
                return 0;
            }
            if (now > df.parse(end).getTime()) {
                return 2;
            }
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }
}
