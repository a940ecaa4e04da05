/*
 * Static helpers that turn the current clock, date strings and millisecond timestamps into text
 * and back, using the default time zone and calendar. The parsing helpers read "yyyy-MM-dd",
 * "yyyyMMdd" or "yyyy-MM-dd HH:mm:ss" text and fall back to null, -1, 0, false or the input text
 * when parsing fails. The relative formatters measure a timestamp against local-midnight
 * boundaries and against isSameWeek, isSameYear and getDayOfYearDiff to pick a Chinese label.
 * formatDuration and padTwoDigits turn a count of seconds into clock-style text. Most methods
 * build their own formatter, while getMillisFromNow uses the shared static dateTimeFormat.
 */
package test.liruimin.utils.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateUtils2 {

    // 1分钟 = 60000 毫秒
    public static final long MILLIS_PER_MINUTE = 60000L;
    // 1小时 = 3600000 毫秒
    public static final long MILLIS_PER_HOUR = 3600000L;
    /**
     * Within this class only getMillisFromNow uses this field; it is public and not final, so
     * other code can reassign it.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 当前日期时间
    public static String getCurrentDateTime() {
        // Seconds precision, the same pattern that getMillisFromNow parses back.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return sdf.format(now);
    }

    // 当前日期
    public static String getCurrentDate() {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        return sdf.format(now);
    }

    /**
     * 将 yyyy-MM-dd 字符串日期转换成日期对象
     */
    public static Date parseDate(String dateText) {
        // The formatter is lenient by default, so an out-of-range month or day rolls over into a
        // later date instead of failing.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = null;
        try {
            // Parsing starts at the beginning of the text and ignores anything after a matched
            // date; on failure parsedDate stays null and null is returned.
            parsedDate = sdf.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * 返回 yyyy-MM-dd 格式的 targetDate 与当前日期之间的Day差
     * @param targetDate
     */
    public static int getDaysUntil(String targetDate) {
        long currentDateMillis = 0;
        long targetDateMillis = 0;
        try {
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            // Formatting today and parsing it back drops the time of day, leaving today's local
            // midnight to compare against the parsed target.
            currentDateMillis = sdf.parse(sdf.format(new Date())).getTime();
            Date parsedDate = sdf.parse(targetDate);
            targetDateMillis = parsedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        // Both the target and today are taken at local midnight. A target of today or earlier
        // gives 0, and a parse failure gives -1.
        long millisDiff = targetDateMillis - currentDateMillis;
        // A positive difference is divided by a day in float, and 0.5 is added before truncating,
        // which rounds to the nearest day. A day that is 23 or 25 hours long across a
        // daylight-saving change therefore still counts as one. Three days is 259200000 ms, which
        // becomes 3.0 + 0.5 and truncates to 3.
        if (millisDiff <= 0) {
            return 0;
        } else {
            // 1天 = 24小时 = 1440分钟 = 86400000毫秒
            return (int) (millisDiff / (86400000f) + 0.5);
        }
    }

    /**
     * 计算给定日期时间字符串与现在的毫秒数差值
     * @param dateTime  "yyyy-MM-dd HH:mm:ss" 格式，解析失败时按 0 计算
     * @return 返回相隔毫秒数 “现在日期时间” 减去 “给定日期时间”
     */
    public static long getMillisFromNow(String dateTime) {
        long currentMillis = 0;
        long targetMillis = 0;
        try {
            // If the given text fails to parse, the exception also skips the next line, so both
            // values stay 0 and the method returns 0.
            targetMillis = dateTimeFormat.parse(dateTime).getTime();
            // The current time goes through format and parse so it is cut to whole seconds, like
            // the target. A target one minute ago returns about 60000.
            currentMillis = dateTimeFormat.parse(getCurrentDateTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentMillis - targetMillis;
    }

    /**
     * 判断给定字符串是否是 yyyyMMdd 格式的日期，是就返回true，否则false
     */
    public static boolean isValidDateString(String dateText) {
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        try {
            // Set before parsing; in lenient mode a month of 13 or a day of 32 would roll into a
            // valid date and be accepted. Any exception from parsing makes the method return
            // false.
            df.setLenient(false);
            df.parse(dateText);
            // parse stops where the pattern is used up, so the whole text must be the eight digits.
            return dateText.matches("\\d{8}");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 返回当月第一天
     */
    public static String getFirstDayOfCurrentMonth() {
        // Only year and month come from today; "-01" is appended to that text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date curDate = new Date();
        String year_month = sdf.format(curDate);
        return year_month + "-01";
    }

    /**
     * Returns d1's day of year minus d2's and ignores the year, so days from different years
     * compare only by position in their own year. A day-of-year of 365 against 1 gives 364.
     */
    public static int getDayOfYearDiff(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        int dayOfYear1 = c1.get(Calendar.DAY_OF_YEAR);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        int dayOfYear2 = c2.get(Calendar.DAY_OF_YEAR);
        return dayOfYear1 - dayOfYear2;
    }

    /**
     * 将时间戳格式化为相对当前时间的相对形式
     * "刚刚":(<=10分钟)
     * "minute分钟前":(10分钟<time<1小时)
     * "hour小时前":(1小时<=time, 同一天)
     * "昨天HH:mm":(昨天)
     * "MM-dd HH:mm":(当前年内)
     * "yyyy-MM-dd HH:mm"：(其他)
     * @param timestamp 毫秒为单位的long值
     */
    public static String formatRelativeTime(long timestamp) {
        Date actualDate = new Date(timestamp);
        Date currentDate = new Date();
        // Positive for past timestamps. A future timestamp gives a negative value and takes the
        // first branch.
        long diffMillis = currentDate.getTime() - actualDate.getTime();
        // This is the timestamp's day minus today's, so -1 means the previous calendar day of the
        // same year. Jan 1 against Dec 31 of the prior year comes out large and positive and falls
        // through to the full format. The hour and yesterday forms also need the same year.
        int diffDayOfYear = DateUtils2.getDayOfYearDiff(actualDate, new Date());
        // The branches run in this order, so anything within the last hour gets a minute label
        // even if it crosses midnight. Exactly 10 minutes gives "刚刚", while 30 minutes gives
        // 1800000 / 60000 = 30 and "30分钟前".
        if (diffMillis <= 10 * MILLIS_PER_MINUTE) {
            return "刚刚";
        } else if (diffMillis < MILLIS_PER_HOUR) {
            long diffMinutes = diffMillis / MILLIS_PER_MINUTE;
            return diffMinutes + "分钟前";
        } else if (diffDayOfYear == 0 && isSameYear(actualDate, currentDate)) {
            // Truncating division: a timestamp 90 minutes earlier today gives 5400000 / 3600000 =
            // 1, so "1小时前".
            long diffHourOfDay = diffMillis / MILLIS_PER_HOUR;
            return diffHourOfDay + "小时前";
        } else if (diffDayOfYear == -1 && isSameYear(actualDate, currentDate)) {
            return "昨天" + android.text.format.DateFormat.format("HH:mm", actualDate);
        } else if (isSameYear(actualDate, currentDate)) {
            // Only earlier days of this year get "MM-dd HH:mm". A later day of this year skips
            // this and falls through to the full format.
            if (diffDayOfYear < -1) {
                return android.text.format.DateFormat.format("MM-dd HH:mm", actualDate).toString();
            }
        }
        // Used for other years and for later days of the current year.
        return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", actualDate).toString();
    }

    /**
     * 聊天时间格式化
     * "HH:mm" (今天)
     * "昨天HH:mm" (昨天)
     * "前天HH:mm" (前天)
     * "星期一HH:mm" (同一周)
     * "MM月dd日 HH:mm" (当前年内)
     * "yyyy年M月dd日" (其他)
     */
    public static String formatChatTime(long timestamp) {
        Date actualDate = new Date(timestamp);
        Date currentDate = new Date();
        // Calendar.getInstance holds the current time; zeroing the four fields below gives today's
        // local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayStartDate = calendar.getTime();
        // The earlier boundaries step back a fixed 86400000 ms each from today's midnight rather
        // than by calendar days.
        Date yesterdayStartDate = new Date(todayStartDate.getTime() - 24 * 3600 * 1000);
        Date beforeYesterdayStartDate = new Date(yesterdayStartDate.getTime() - 24 * 3600 * 1000);
        // Checked from the newest boundary to the oldest, so each branch sees only times before
        // the previous boundary. Times at or after today's midnight, future ones included, print
        // as bare HH:mm.
        if (!actualDate.before(todayStartDate)) {
            return android.text.format.DateFormat.format("HH:mm", actualDate).toString();
        } else if (!actualDate.before(yesterdayStartDate)) {
            return "昨天" + android.text.format.DateFormat.format("HH:mm", actualDate);
        } else if (!actualDate.before(beforeYesterdayStartDate)) {
            return "前天" + android.text.format.DateFormat.format("HH:mm", actualDate);
        } else if (isSameWeek(actualDate, currentDate)) {
            return getWeekdayName(actualDate) + android.text.format.DateFormat.format("HH:mm", actualDate);
        } else if (isSameYear(actualDate, currentDate)) {
            return android.text.format.DateFormat.format("MM月dd日 HH:mm", actualDate).toString();
        } else {
            // Other years: the month is not zero-padded but the day is, and no time is shown.
            return (new SimpleDateFormat("yyyy年M月dd日", Locale.getDefault())).format(actualDate);
        }
    }

    /**
     * 日期格式化：是否带时间
     * "今天" 或 "昨天" 或 "前天" 或 "星期一"(同一周) 或 "yyyy-MM-dd"(其他)
     * @param hasTime 是否在结果加上时间信息 "HH:mm"
     */
    public static String formatDateWithTime(long timestamp, boolean hasTime) {
        Date date = new Date(timestamp);
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startOfToday = calendar.getTime();
        Date startOfYesterday = new Date(startOfToday.getTime() - 24 * 3600 * 1000);
        Date startOfBeforeYesterday = new Date(startOfYesterday.getTime() - 24 * 3600 * 1000);
        // A preface is worked out for every case, but the "今天" value is never returned because
        // both branches below handle today on their own.
        String preface = null;
        if (!date.before(startOfToday)) {
            preface = "今天";
        } else if (!date.before(startOfYesterday)) {
            preface = "昨天";
        } else if (!date.before(startOfBeforeYesterday)) {
            preface = "前天";
        } else if (isSameWeek(date, today)) {
            preface = getWeekdayName(date);
        } else {
            preface = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(date);
        }
        String formattedTime = (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(date);
        // Today with time gives the period-of-day form from formatPeriodOfDay. Older days get the
        // preface and HH:mm, and for another week that means "yyyy-MM-dd HH:mm".
        if (hasTime) {
            if (!date.before(startOfToday)) {
                return formatPeriodOfDay(date);
            } else {
                return preface + " " + formattedTime;
            }
        } else {
            if (!date.before(startOfToday)) {
                return formattedTime;
            } else {
                return preface;
            }
        }
    }

    /**
     * 日期格式化
     * "今日" 或 "MM-dd"(当前年内) 或 "yyyy-MM-dd"(不在当前年内)
     */
    public static String formatDayLabel(long timestamp) {
        Date actualDate = new Date(timestamp);
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayStartDate = calendar.getTime();
        String formattedDate;
        // Future timestamps also get "今日".
        if (!actualDate.before(todayStartDate)) {
            formattedDate = "今日";
        } else if (isSameYear(actualDate, currentDate)) {
            formattedDate = android.text.format.DateFormat.format("MM-dd", actualDate).toString();
        } else {
            formattedDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(actualDate);
        }
        return formattedDate;
    }

    /**
     * 日期格式化
     * "今天 HH:mm" 或 "星期一 HH:mm"(同一周) 或 "MM-dd HH:mm"(当前年内) 或 "yyyy-MM-dd"(非当前年内)
     */
    public static String formatTodayOrDate(long timestamp) {
        Date actualDate = new Date(timestamp);
        Date currentDate = new Date();
        if (DateFormatter.isToday(actualDate)) {
            return "今天" + " " + android.text.format.DateFormat.format("HH:mm", actualDate).toString();
        } else if (isSameWeek(actualDate, currentDate)) {
            return getWeekdayName(actualDate) + " " + android.text.format.DateFormat.format("HH:mm", actualDate);
        } else if (isSameYear(actualDate, currentDate)) {
            return android.text.format.DateFormat.format("MM-dd HH:mm", actualDate).toString();
        } else {
            // Other years drop the time.
            return (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(actualDate);
        }
    }

    /**
     * 返回一天中的时段表示 "上午", "下午", "晚上", "凌晨"
     */
    public static String formatPeriodOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // KK counts hours 0–11 and hh counts 1–12. So 00:30 gives "凌晨 00:30", 12:30 gives "下午
        // 12:30" and 13:05 gives "下午 01:05".
        SimpleDateFormat hour0To11Format = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat hour1To12Format = new SimpleDateFormat("hh:mm", Locale.getDefault());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 5) {
            return "凌晨 " + hour0To11Format.format(date);
        } else if (hour >= 5 && hour < 12) {
            return "上午 " + hour0To11Format.format(date);
        } else if (hour >= 12 && hour < 18) {
            return "下午 " + hour1To12Format.format(date);
        } else if (hour >= 18 && hour < 24) {
            return "晚上 " + hour1To12Format.format(date);
        }
        return "";
    }

    /**
     * 给定日期属于星期几
     */
    public static String getWeekdayName(Date date) {
        // Names start from Sunday to match DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
        // Saturday; subtracting one gives indexes 0–6.
        String days[] = new String[]{ "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return days[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 判断两个日期是否是同一周的 (日期时间顺序不重要)
     */
    public static boolean isSameWeek(Date time1, Date time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(time1);
        cal2.setTime(time2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        // subYear==0,说明是同一年
        if (subYear == 0) {
            // WEEK_OF_YEAR follows the default locale's first day of week and minimal days.
            // Late-December days can report week 1 of the next year, which is what the cross-year
            // branches below compare against; a January and a December day of one year are never
            // the same week.
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
                    && Math.abs(cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH)) < 11) {
                return true;
            }
        }
        // cal1在次年年初, cal2在上一年12月
        else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
            // The earlier day is in December and the later in January, so equal week numbers mean
            // both fall in the same locale week across the year boundary.
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        }
        // cal1在上一年12月, cal2在次年年初
        else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断两个日期是否是同一年
     */
    public static boolean isSameYear(Date time1, Date time2) {
        // Compares only the YEAR field of each date in the default time zone; the order of the two
        // arguments does not matter.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(time1);
        int year1 = cal1.get(Calendar.YEAR);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(time2);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 == year2) {
            return true;
        }
        return false;
    }

    /**
     * 将 yyyyMMdd 格式的日期字符串转换为 yyyy-MM-dd 格式
     */
    public static String formatCompactDate(String dateText) {
        // The formatter is lenient, so out-of-range fields roll forward, and text after the eighth
        // digit is ignored.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date parsedDate = null;
        try {
            parsedDate = df.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not parse is returned as it is.
            return dateText;
        }
        // Output is always written as yyyy-MM-dd, whatever the input padding was.
        return (new SimpleDateFormat("yyyy-MM-dd")).format(parsedDate);
    }

    /**
     * 根据时长（秒）获取形如 mm:ss 或 HH:mm:ss 的格式化字符串
     * @param seconds  秒
     */
    public static String formatDuration(int seconds) {
        // Zero or negative durations give "00:00".
        if (seconds <= 0) {
            return "00:00";
        }
        // Under an hour the result is mm:ss; 125 gives 2 minutes and 5 seconds, so "02:05".
        int minutes = seconds / 60;
        if (minutes < 60) {
            int secondsRemaining = seconds % 60;
            return padTwoDigits(minutes) + ":" + padTwoDigits(secondsRemaining);
        } else {
            int hours = minutes / 60;
            // 100 hours or more (360000 seconds and up) is capped; 99 hours still prints normally.
            if (hours > 99) {
                return "99:59:59";
            }
            minutes = minutes % 60;
            // 3725 seconds gives 62 minutes, 1 hour and 2 minutes, then 3725 - 3600 - 120 = 5, so
            // "01:02:05".
            int secondsRemaining = seconds - hours * 3600 - minutes * 60;
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":"
                    + padTwoDigits(secondsRemaining);
        }
    }

    /**
     * Only 0–9 get a leading zero; 7 gives "07", while -3 and 100 are returned unchanged.
     */
    public static String padTwoDigits(int num) {
        if (num < 0 || num >= 10) {
            return num + "";
        } else {
            return "0" + Integer.toString(num);
        }
    }

}
