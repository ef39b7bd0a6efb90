package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import com.daltaria.xiaoxin.exiaoxin.EXXApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具方法（多数与 CommonTools 相同，供圈子、聊天等模块使用）
 */
public class Utils {

	/**
	 * 应用的 Context
	 */
	public static Context getContext() {
		EXXApplication application = EXXApplication.getInstance();
		// This is null before the application instance exists.
		return application == null ? null : application.getApplicationContext();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetwork(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		CommonTools.startActivity(context, cls, bundle);
	}

	public static String filterEmoji(String source) {
		return EmojiFilter.filterEmoji(source);
	}

	/**
	 * 当前日期 "yyyy-MM-dd"
	 */
	public static String getCurrentDate() {
		return CommonTools.currentDate();
	}

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime() {
		return CommonTools.getCurrentTime();
	}

	/**
	 * 当前时间，作文件名用 "yyyyMMddHHmmss"
	 */
	public static String getMsgCurrentTime() {
		// It uses the default locale. The result has 14 digits, for example "20240101120000" for
		// 12:00:00.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	public static int readPictureDegree(String path) {
		return CommonTools.readPictureDegree(path);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		return CommonTools.rotateBitmap(bitmap, degree);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		CommonTools.setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * 把 source 复制到 target（注意参数顺序：目标在前）。失败时返回 false
	 */
	public static boolean copyFile(File target, File source) {
		// Any existing target is overwritten. If the copy fails partway, the target may be left
		// partly written.
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = target.getParentFile();
			// Missing parent folders of the target are created first.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			CommonTools.outputError(e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 两个经纬度之间的距离，单位千米，保留两位小数，如 "1.25"
	 */
	public static String getdistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// This is the haversine formula. s is the central angle in radians.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// 6378.137 is the Earth's equatorial radius in km. Rounding gives at most two decimals:
		// 1.2549 km → 125.49 → 125 → "1.25". A whole 1 km gives "1.0".
		double km = Math.round(s * 6378.137 * 100) / 100.0;
		return String.valueOf(km);
	}
}
