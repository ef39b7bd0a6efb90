/*
 * Stores and reads a per-user notification time string in a private preferences file under the key
 * "<userId>-notificationTime". getInstance hands out one instance built from the application
 * context.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TimePreference {

	private static TimePreference instance = null;

	private SharedPreferences settings = null;

	/**
	 * Public, so extra instances can be made, and each one reads the same file.
	 */
	public TimePreference(Context ctx) {
		if (settings == null) {
			settings = ctx.getSharedPreferences("someTimeConfig", Context.MODE_PRIVATE);
		}
	}

	public static TimePreference getInstance(Context ctx) {
		if (instance == null) {
			synchronized (TimePreference.class) {
				if (instance == null)
					instance = new TimePreference(ctx.getApplicationContext());
			}
		}
		return instance;
	}

	/**
	 * 在后台线程中保存该用户的通知时间
	 */
	public void storeNotificationTime(final String time, final String userId) {
		// The write happens later on a pool thread. A read made right after storing can still
		// return the old value, or "" if nothing was stored before.
		ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(userId + "-notificationTime", time);
				editor.commit();
			}
		});

	}

	/**
	 * 获取该用户的通知时间，未保存时返回空字符串
	 */
	public String getNotificationTime(String userId) {
		return settings.getString(userId + "-notificationTime", "");
	}
}
