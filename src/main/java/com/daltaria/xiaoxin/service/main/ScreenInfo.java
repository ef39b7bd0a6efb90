package com.daltaria.xiaoxin.service.main;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息: the size of the activity's screen, in pixels.
 */
public class ScreenInfo {

	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Height of the default display in physical pixels, read once here; a later rotation does
		// not change it.
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
