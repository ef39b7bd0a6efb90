package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值保存（第三方授权、支付回调用）
 */
public class PrefUtils {

	/**
	 * All values share this one file, so keys must not clash between callers.
	 */
	private static final String PREF_NAME = "config";

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setString(Context ctx, String key, String value) {
		// commit writes before returning, so the value is stored even if the process ends right
		// after.
		getPreferences(ctx).edit().putString(key, value).commit();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getPreferences(ctx).getString(key, defValue);
	}

	public static void setInt(Context ctx, String key, int value) {
		getPreferences(ctx).edit().putInt(key, value).commit();
	}

	public static int getInt(Context ctx, String key, int defValue) {
		return getPreferences(ctx).getInt(key, defValue);
	}
}
