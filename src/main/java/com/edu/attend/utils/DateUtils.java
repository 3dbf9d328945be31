/*
 * Date formatting helpers with fixed patterns and a Chinese weekday name; each call builds its own
 * SimpleDateFormat in Locale.CHINA and the default time zone, so no formatter is shared between
 * threads.
 */
package com.edu.attend.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化；默认格式 yyyy-MM-dd HH:mm:ss 按文本排序即按时间排序
 */
public abstract class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String TIME_PATTERN = "HH:mm";

    public static final String MONTH_PATTERN = "yyyyMM";

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatWithDefaultPattern(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String formatWithTimePattern(Date date) {
        return format(date, TIME_PATTERN);
    }

    public static String formatWithMonthPattern(Date date) {
        return format(date, MONTH_PATTERN);
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // WEEK_DAYS; Monday gives 2, index 1, "星期一".
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
