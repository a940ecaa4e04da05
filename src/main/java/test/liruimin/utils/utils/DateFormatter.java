package test.liruimin.utils.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具
 */
public class DateFormatter {

    // 是否为今天（本地时区的同一天）
    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
