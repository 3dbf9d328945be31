/*
 * Holds date and time helpers: millisecond constants for a day, hour and minute, a reader for the
 * current clock, and formatting that builds a new SimpleDateFormat on every call, so formatNow
 * only wraps the current time and delegates to formatDate.
 */
package com.dorteto.adv.library.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间相关工具
 */
public class DateUtils2 {
    public static SimpleDateFormat gmtDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    //公历每天毫秒数
    public static long dayMillis = 1000 * 60 * 60 * 24;
    //公历每小时毫秒数
    public static long hourMillis = 1000 * 60 * 60;
    //公历每分钟毫秒数
    public static long minuteMillis = 1000 * 60;

    /**
     * 获取当前毫秒数
     */
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 日期格式转换
     */
    public static String formatDate(Date date, String format) {
        try {
            SimpleDateFormat formater = new SimpleDateFormat(format);
            return formater.format(date);
        }catch (Exception ex){
            // Any failure, such as a malformed pattern, yields an empty string instead of an
            // exception.
            return "";
        }
    }

    /**
     * 将当前时间按指定格式转换
     */
    public static String formatNow(String format) {
        return formatDate(new Date(getTimeMillis()), format);
    }
}
