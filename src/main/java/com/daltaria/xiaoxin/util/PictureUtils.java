package com.daltaria.xiaoxin.util;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class PictureUtils {

	/**
	 * 模糊图片（三次盒式模糊，近似高斯模糊）。canReuseInBitmap 为 true 时直接改原图
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// A null bitmap or a radius below 1 returns the input itself, not a copy.
		if (sentBitmap == null || radius < 1) {
			return sentBitmap;
		}
		Bitmap bitmap;
		// A bitmap that is not mutable is always copied, even when reuse is asked for, because
		// setPixels needs a mutable bitmap.
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass runs horizontally into tmp and then vertically back into pix, so pix holds the
		// result after every pass. The cost is w*h*(2r+1) per direction.
		for (int pass = 0; pass < 3; pass++) {
			boxBlurHorizontal(pix, tmp, w, h, radius);
			boxBlurVertical(tmp, pix, w, h, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlurHorizontal(int[] in, int[] out, int w, int h, int r) {
		for (int y = 0; y < h; y++) {
			int row = y * w;
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so n shrinks there: with r = 2, x = 0
				// averages 3 pixels, not 5.
				for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++) {
					int c = in[row + k];
					// The unsigned shift keeps alpha in 0..255; a signed shift would make alpha
					// above 127 negative.
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[row + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	private static void boxBlurVertical(int[] in, int[] out, int w, int h, int r) {
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++) {
					int c = in[k * w + x];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[y * w + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
