/*
 * Formats, parses and shifts date-time strings in the fixed "yyyy-MM-dd HH:mm:ss" shape, and holds
 * small string helpers for emptiness and phone masking. Parsing accepts that shape or a bare date.
 * Every output passes through format, so results always use the same pattern.
 */
package test.liruimin.utils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串与日期工具。日期统一为 "yyyy-MM-dd HH:mm:ss"，与后台 expirationDate 的格式相同，
 * 定长，因此可以直接按字符串比较先后。
 */
public class StringDateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    // null 或 "" 为空
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    // 13812345678 -> 138****5678
    public static String maskPhoneNumber(String phone) {
        // Null and strings shorter than 7 characters are returned as they are; for exactly 7
        // characters the kept head and tail meet, so "1234567" becomes "123****4567".
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static Date now() {
        return new Date();
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    // 今天起 days 天后
    public static String dateAfterDays(int days) {
        return format(addDays(now(), days));
    }

    // 在会员到期日上续 days 天；到期日无法解析时从现在算起
    public static String extendExpiration(String date, int days) {
        Date base = parse(date);
        // When the current expiration cannot be parsed, the days are added to now, so extending ""
        // by 30 gives 30 days from today.
        return format(addDays(base == null ? now() : base, days));
    }

    // 后台时间（"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-ddTHH:mm:ss..."、"yyyy/MM/dd HH:mm:ss" 或毫秒数）统一显示为 "yyyy-MM-dd HH:mm:ss"
    public static String normalizeDateTime(String dateTime) {
        if (isEmpty(dateTime)) {
            return "";
        }
        // Ten or more digits are read as epoch milliseconds.
        if (dateTime.matches("\\d{10,}")) {
            return format(new Date(Long.parseLong(dateTime)));
        }
        // Turning 'T' and '/' into the separators of the main pattern lets one parser handle all
        // three text forms; SimpleDateFormat ignores trailing text such as fractional seconds or a
        // zone.
        Date date = parse(dateTime.replace('T', ' ').replace('/', '-'));
        // Input that cannot be parsed is returned unchanged rather than emptied.
        return date == null ? dateTime : format(date);
    }

    private static Date parse(String date) {
        if (isEmpty(date)) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(date);
        } catch (ParseException e) {
            try {
                // A date with no time part parses as midnight.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar handles month and year rollover, and a negative number of days moves the date
        // backward.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
