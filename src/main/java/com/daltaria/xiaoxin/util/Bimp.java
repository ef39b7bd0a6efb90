package com.daltaria.xiaoxin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 发布时选中的图片
 */
public class Bimp {

	/**
	 * 已处理（转成 JPEG）的张数，即 drr 中下一个要处理的位置
	 */
	public static int max = 0;
	/**
	 * 选中的图片路径
	 */
	public static ArrayList<String> drr = new ArrayList<String>();
	/**
	 * 处理后待上传的图片路径
	 */
	public static ArrayList<String> uploadDir = new ArrayList<String>();

	/**
	 * 按图片大小缩小后读出（长边不超过 1000 像素）
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A failed bounds-only decode leaves width or height non-positive, which also covers a
		// missing or non-image file.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("不能读取图片: " + path);
		}
		int i = 0;
		// Keep halving until both sides fit in 1000 pixels; e.g. 4000x3000 stops at i = 2,
		// decoding at 1000x750.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		// Always a power of two: 2^i is the same halving the loop measured.
		options.inSampleSize = (int) Math.pow(2.0, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("不能读取图片: " + path);
		}
		return bitmap;
	}
}
