/*
 * Formats timestamps for display. getRelativeTime parses a yyyy-MM-dd HH:mm:ss string and gets a
 * relative label from Android's DateUtils. It then rewrites that label by matching Chinese words,
 * and falls back to an absolute date when the label names days, months or years or contains a
 * slash. getData and getTime format epoch milliseconds as month-day and as hour-minute in the
 * default time zone.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetRelativeTime {

    public static CharSequence getRelativeTime(Context context,String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter_show;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A plain substring test: if the current year's digits appear anywhere in the string, the
        // fallback format leaves out the year.
        if (time.contains(""+year)){
            formatter_show = new SimpleDateFormat("MM-dd HH:mm");
        }else {
            formatter_show = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        // If parsing fails, ts stays 0 and the label is computed for that instant.
        long ts = 0;
        try {
            Date date = formatter.parse(time);
            ts = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Uses minute resolution; times more than a week old come back as an absolute date, not a
        // relative phrase.
        CharSequence tsStr = DateUtils.getRelativeDateTimeString(context, ts, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        try {
            if (tsStr.toString().contains("天") || tsStr.toString().contains("月") || tsStr.toString().contains("年") || tsStr.toString().contains("/")) {
                Date date = formatter.parse(time);
                tsStr = formatter_show.format(date);
            } else if (tsStr.toString().length() > 7) {
                // Labels for zero minutes or for under one minute, with or without a space, become
                // 刚刚.
                if (tsStr.toString().startsWith("0分钟") || tsStr.toString().startsWith("0 分钟")|| tsStr.toString().startsWith("1 分钟内") ||tsStr.toString().startsWith("1分钟内") || tsStr.toString().startsWith("0 分钟内") || tsStr.toString().startsWith("0分钟内")) {
                    tsStr = "刚刚";
                } else if (tsStr.toString().contains("前")) {
                    // Cuts after the last 前 and drops whatever follows it, for example a clock
                    // time after a comma.
                    tsStr = tsStr.toString().substring(0, tsStr.toString().lastIndexOf("前") + 1);
                } else if (tsStr.toString().contains("，")) {
                    // Otherwise the label is cut just after the last full-width comma, and the
                    // comma itself stays in the result.
                    tsStr = tsStr.toString().substring(0, tsStr.toString().lastIndexOf("，") + 1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tsStr;
    }
    public static String getData(long time){
        Date d=new Date(time);
        SimpleDateFormat sdf=new SimpleDateFormat("MM-dd");
        String data=sdf.format(d);
        return data;
    }
    public static String getTime(long time){
        Date d=new Date(time);
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        String data=sdf.format(d);
        return data;
    }
}
