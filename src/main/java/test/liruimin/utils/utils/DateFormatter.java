/*
 * Formats millisecond timestamps for display and checks whether a date falls on the current local
 * day. Both methods use the device's default time zone, and formatTime also uses its default
 * locale.
 */
package test.liruimin.utils.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具
 */
public class DateFormatter {

    /**
     * 毫秒时间戳显示为 yyyy-MM-dd HH:mm
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    // 是否为今天（本地时区的同一天）
    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Year and day-of-year are compared together, so the same calendar day in two different
        // years does not count as today.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
