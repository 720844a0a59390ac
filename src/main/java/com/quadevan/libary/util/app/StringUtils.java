/*
 * Formats dates as text with fixed numeric patterns. Each call builds a new SimpleDateFormat, so
 * no formatter instance is shared between calls or threads.
 */
package com.quadevan.libary.util.app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class StringUtils {

    /**
     * 日期，格式 yyyy-MM-dd
     */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 毫秒时间戳转时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getMessageTime(long time) {
        // time is milliseconds since the epoch and is shown in the default time zone; for example,
        // 0 in a UTC+8 zone gives 1970-01-01 08:00:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
