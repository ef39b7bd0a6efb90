package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 毛玻璃效果：先缩小再模糊，返回新图；失败时返回 null
 */
public class BlurUtils {

	private static final int SCALE = 8;

	public static Bitmap blur(Context context, Bitmap source, int radius) {
		if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
			return null;
		}
		try {
			// Blurring a one-eighth copy is cheaper; e.g. 800x600 is blurred at 100x75. Math.max
			// keeps images under 8 pixels from becoming 0 wide.
			int width = Math.max(1, source.getWidth() / SCALE);
			int height = Math.max(1, source.getHeight() / SCALE);
			Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
			// The radius is quartered, never below 1; e.g. 20 becomes 5.
			Bitmap blurred = PictureUtils.doBlur(small, Math.max(1, radius / 4), true);
			return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
		} catch (Throwable e) {
			CommonTools.outputError(e);
			return null;
		}
	}
}
