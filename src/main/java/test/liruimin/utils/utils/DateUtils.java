/*
 * Formats dates as digit-only stamps for file names and turns login-time strings into relative
 * text through DateUtils2.formatRelativeTime. A login time that fails to parse is returned
 * unchanged.
 */
package test.liruimin.utils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 用于导出文件名：只有数字，精确到秒，例如 20240131235959
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
    }

    /**
     * 登录时间 "yyyy-MM-dd HH:mm:ss" 显示为相对时间（刚刚、N分钟前……），无法解析时原样返回
     */
    public static String formatLoginTime(String loginTime) {
        try {
            // Locale.US keeps parsing of the digits and separators independent of the device
            // language.
            return DateUtils2.formatRelativeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(loginTime).getTime());
        } catch (ParseException e) {
            return loginTime;
        }
    }
}
