package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.daltaria.xiaoxin.config.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件：保存图片、复制文件
 */
public class FileUtils {

	/**
	 * 处理后的图片保存目录（以 "/" 结尾）
	 */
	public static String imgPath = Global.filePath + "formats" + File.separator;

	/**
	 * 保存为 JPEG：imgPath + fileName + ".JPEG"
	 */
	public static void saveBitmap(Bitmap bm, String fileName) {
		save(bm, new File(imgPath, fileName + ".JPEG"), Bitmap.CompressFormat.JPEG);
	}

	/**
	 * 保存为 PNG：imgPath + fileName + ".png"
	 */
	public static void savePNGBitmap(Bitmap bm, String fileName) {
		save(bm, new File(imgPath, fileName + ".png"), Bitmap.CompressFormat.PNG);
	}

	/**
	 * 以 JPEG 保存到完整路径 path
	 */
	public static void saveBitmapUseFullPath(Bitmap bm, String path) {
		save(bm, new File(path), Bitmap.CompressFormat.JPEG);
	}

	private static void save(Bitmap bm, File file, Bitmap.CompressFormat format) {
		if (bm == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			bm.compress(format, 90, out);
			out.flush();
		} catch (Exception e) {
			CommonTools.outputError(e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 复制文件，成功返回 true
	 */
	public static boolean fileCopy(String oldPath, String newPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(oldPath);
			out = new FileOutputStream(newPath);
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
	 * 文件的 Uri（交给安装程序等）：Android 7.0 起为 FileProvider 的 content Uri
	 */
	public static Uri getFileUri(Context context, File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
	}
}
