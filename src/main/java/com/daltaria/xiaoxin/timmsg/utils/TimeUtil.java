package com.daltaria.xiaoxin.timmsg.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 会话列表和聊天里显示的时间
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * 会话列表的时间：今天为 "HH:mm"，昨天为 "昨天"，今年为 "MM-dd"，更早为 "yyyy-MM-dd"；0 为 ""
     *
     * @param timeStamp 秒
     */
    public static String getTimeStr(long timeStamp) {
        if (timeStamp == 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        // timeStamp is in seconds. Days are compared in the default time zone.
        time.setTimeInMillis(timeStamp * 1000);
        Date date = time.getTime();
        // "Today" is checked before "this year". A future time that is not today falls through to
        // the date formats.
        if (isSameDay(now, time)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        // Subtracting a day from 1 January gives 31 December of the previous year, and isSameDay
        // also compares the year, so this holds across the year change.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(yesterday, time)) {
            return "昨天";
        }
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * 聊天里消息上方的时间：今天为 "HH:mm"，昨天为 "昨天 HH:mm"，更早为 "yyyy-MM-dd HH:mm"
     *
     * @param timeStamp 秒
     */
    public static String getChatTimeStr(long timeStamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeStamp * 1000);
        Date date = time.getTime();
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (isSameDay(Calendar.getInstance(), time)) {
            return hm;
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(yesterday, time)) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
