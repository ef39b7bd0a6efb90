package lorlerex.com.statistics.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lorlerex.com.statistics.Constants;

/**
 * Times, traffic counters and the text of the statistics records (one comma-separated line each).
 */
public class CommonTools {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * Seconds from time2 to time1 (time1 - time2); -1 when either time is missing or unreadable.
     */
    public static long compareDate(String time1, String time2) {
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        try {
            return (format.parse(time1).getTime() - format.parse(time2).getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Bytes this app received since the phone started. */
    public static long getRxTrafficCount() {
        return Math.max(0, TrafficStats.getUidRxBytes(android.os.Process.myUid()));
    }

    /** Bytes this app sent since the phone started. */
    public static long getTxTrafficCount() {
        return Math.max(0, TrafficStats.getUidTxBytes(android.os.Process.myUid()));
    }

    // 记录格式: 用户账号,省,市,区,街道,经度,纬度,登录时间,手机型号,系统版本,app版本
    public static String showLoginInfo(Context context, String province, String city, String district, String street,
                                       Double longitude, Double latitude) {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return userId + "," + empty(province) + "," + empty(city) + "," + empty(district) + "," + empty(street)
                + "," + longitude + "," + latitude + "," + getCurrentTime() + "," + Build.MODEL
                + "," + Build.VERSION.RELEASE + "," + getVersionName(context);
    }

    // 记录格式: 用户账号,开始时间,结束时间,使用时长(秒),接收流量,发送流量
    public static String getSystemTime(Context context, String startTime, String endTime, long diffTime,
                                       long rxSize, long txSize) {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return userId + "," + empty(startTime) + "," + empty(endTime) + "," + diffTime + "," + rxSize + "," + txSize;
    }

    /** The user id, else the appkey (as the page records take it). */
    private static String getUserId() {
        return !TextUtils.isEmpty(Constants.uid) ? Constants.uid : empty(Constants.appkey);
    }

    private static String empty(String s) {
        return s == null ? "" : s;
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
