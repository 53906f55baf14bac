/*
 * Formats message timestamps as relative Chinese day labels, with or without the time.
 * getTimeShowString chooses a label by comparing the timestamp with midnights counted back from
 * today. When it is older than those, it falls back to isSameWeekDates, getWeekOfDate and
 * getTodayTimeBucket. weekBegin supplies the Monday midnight that the week comparison rests on,
 * and every calculation uses the default time zone and locale.
 */
package com.netease.nim.uikitKf.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 今天/昨天/前天/星期X/yyyy-MM-dd；abbreviate 时今天只显示时间段，其余只显示日期，否则日期后加 HH:mm。
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Date date = new Date(milliseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayBegin = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterdayBegin = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date beforeYesterdayBegin = calendar.getTime();

        String day;
        // Any time at or after today's midnight counts as today, future days included.
        if (!date.before(todayBegin)) {
            day = "今天";
        } else if (!date.before(yesterdayBegin)) {
            day = "昨天";
        } else if (!date.before(beforeYesterdayBegin)) {
            day = "前天";
        } else if (isSameWeekDates(date, new Date())) {
            day = getWeekOfDate(date);
        } else {
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        }
        if (abbreviate) {
            return date.before(todayBegin) ? day : getTodayTimeBucket(date);
        }
        return day + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * 两个日期是否在同一周（周一开始）。
     */
    public static boolean isSameWeekDates(Date date1, Date date2) {
        return weekBegin(date1) == weekBegin(date2);
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 时间段加时刻，如 "凌晨 5:10"、"上午 9:30"、"中午 12:15"、"下午 3:20"、"晚上 8:05"。
     */
    public static String getTodayTimeBucket(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String bucket;
        if (hour < 6) {
            bucket = "凌晨";
        } else if (hour < 12) {
            bucket = "上午";
        } else if (hour < 13) {
            bucket = "中午";
        } else if (hour < 18) {
            bucket = "下午";
        } else {
            bucket = "晚上";
        }
        // "h" is the 12-hour clock, so 15:20 prints "3:20" and 00:30 prints "12:30".
        return bucket + " " + new SimpleDateFormat("h:mm", Locale.getDefault()).format(date);
    }

    private static long weekBegin(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d + 5) % 7 gives Monday 0, Saturday 5
        // and Sunday 6. Sunday therefore belongs to the week that began the Monday before.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTimeInMillis();
    }
}
