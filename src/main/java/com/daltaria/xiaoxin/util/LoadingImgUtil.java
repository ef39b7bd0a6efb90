package com.daltaria.xiaoxin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载：网络图片下载到缓存目录，按需要的大小解码，内存里保留最近用过的图片；
 * 本地路径直接解码。加载在后台线程进行，结果回到主线程设置到 ImageView
 * （ImageView 在此期间换了地址时不再设置）。isHead 为 true 的头像加载前和失败时显示默认头像。
 */
public class LoadingImgUtil {

	private static final String TAG = "LoadingImgUtil";

	/**
	 * 图片加载的结果
	 */
	public interface onLoadingImageListener {
		void onLoadingComplete(Bitmap loadedImage);

		void onLoadingFailed();
	}

	/**
	 * 图片文件加载的结果（GIF 等需要文件的图片）
	 */
	public interface OnFileImageLoadingListener {
		void onLoadingComplete(Bitmap loadedImage);

		void onFileLoadingComplete(File file);

		void onLoadingFailed();
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
	private static final LruCache<String, Bitmap> memoryCache =
			new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};

	public static void loadimg(String url, ImageView imageView, onLoadingImageListener listener, boolean isHead) {
		display(url, imageView, null, isHead ? R.mipmap.default_head : R.mipmap.banner_onloading, listener);
	}

	public static void displayImageWithImageSize(String url, ImageView imageView, ImageSize imageSize,
												 onLoadingImageListener listener, boolean isHead) {
		display(url, imageView, imageSize, isHead ? R.mipmap.default_head : R.mipmap.banner_onloading, listener);
	}

	/**
	 * 大图查看：与 displayImageWithImageSize 相同
	 */
	public static void displayImageWithImageSizeProgressBar(String url, ImageView imageView, ImageSize imageSize,
															onLoadingImageListener listener, boolean isHead) {
		displayImageWithImageSize(url, imageView, imageSize, listener, isHead);
	}

	/**
	 * 加载前和失败时显示 resId
	 */
	public static void displayImageWithSizeResIdListener(String url, ImageView imageView, ImageSize imageSize,
														 int resId, onLoadingImageListener listener) {
		display(url, imageView, imageSize, resId, listener);
	}

	/**
	 * 长图（按宽度缩放）
	 */
	public static void displayLongImageSize(String url, ImageView imageView, ImageSize imageSize) {
		display(url, imageView, imageSize, R.mipmap.banner_onloading, null);
	}

	/**
	 * 轮播图
	 */
	public static void displayLoopImageView(String url, ImageView imageView, ImageSize imageSize, int type) {
		display(url, imageView, imageSize, R.mipmap.banner_onloading, null);
	}

	/**
	 * 启动页广告，加载不到时通知 listener
	 */
	public static void loadImgAds(String url, ImageView imageView, onLoadingImageListener listener, ImageSize imageSize) {
		display(url, imageView, imageSize, 0, listener);
	}

	/**
	 * 本地图片
	 */
	public static void displayLocalImage(String path, ImageView imageView, ImageSize imageSize) {
		display(path, imageView, imageSize, R.mipmap.banner_onloading, null);
	}

	public static void loadingLocalImage(String path, ImageSize imageSize, ImageView imageView) {
		display(path, imageView, imageSize, R.mipmap.banner_onloading, null);
	}

	/**
	 * 只取得图片：成功时 handler 收到 what 0、obj 为 WeakHashMap（地址到图片），listener 收到图片；
	 * 失败时 listener.onLoadingFailed()
	 */
	public static void getCacheImageBitmap(final String url, final Handler handler, ImageSize imageSize,
										   final onLoadingImageListener listener) {
		load(url, imageSize, new onLoadingImageListener() {
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				if (handler != null) {
					WeakHashMap<String, Bitmap> map = new WeakHashMap<String, Bitmap>();
					map.put(url, loadedImage);
					Message msg = handler.obtainMessage(0, map);
					handler.sendMessage(msg);
				}
				if (listener != null) {
					listener.onLoadingComplete(loadedImage);
				}
			}

			@Override
			public void onLoadingFailed() {
				if (listener != null) {
					listener.onLoadingFailed();
				}
			}
		});
	}

	public static void getCacheImage(String url, Handler handler, onLoadingImageListener listener) {
		getCacheImageBitmap(url, handler, null, listener);
	}

	/**
	 * 取得图片文件（下载到缓存目录）
	 */
	public static void getImageFile(final String url, final OnFileImageLoadingListener listener) {
		ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
			@Override
			public void run() {
				final File file = fetchFile(url);
				final Bitmap bitmap = file == null ? null : decode(file.getAbsolutePath(), null);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (file == null) {
							listener.onLoadingFailed();
							return;
						}
						listener.onFileLoadingComplete(file);
						if (bitmap != null) {
							listener.onLoadingComplete(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 是否是 GIF 图片
	 */
	public static boolean isLoadGIF(String url) {
		return url != null && url.toLowerCase(Locale.getDefault()).endsWith(".gif");
	}

	/**
	 * 清空内存里的图片
	 */
	public static void clearMemory() {
		memoryCache.evictAll();
	}

	/**
	 * 内存里的图片；使用者已回收（recycle）的不再交出，并从缓存里去掉
	 */
	private static Bitmap cached(String key) {
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null && bitmap.isRecycled()) {
			memoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	private static String key(String url, ImageSize size) {
		return size == null ? url : url + "#" + size.getWidth() + "x" + size.getHeight();
	}

	private static void display(final String url, final ImageView imageView, ImageSize size, final int defaultResId,
								final onLoadingImageListener listener) {
		if (imageView == null) {
			return;
		}
		if (CommonTools.isEmpty(url)) {
			synchronized (viewUrls) {
				viewUrls.remove(imageView);
			}
			if (defaultResId != 0) {
				imageView.setImageResource(defaultResId);
			}
			if (listener != null) {
				listener.onLoadingFailed();
			}
			return;
		}
		synchronized (viewUrls) {
			viewUrls.put(imageView, url);
		}
		Bitmap cached = cached(key(url, size));
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (listener != null) {
				listener.onLoadingComplete(cached);
			}
			return;
		}
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
		load(url, size, new onLoadingImageListener() {
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				if (isCurrent(imageView, url)) {
					imageView.setImageBitmap(loadedImage);
				}
				if (listener != null) {
					listener.onLoadingComplete(loadedImage);
				}
			}

			@Override
			public void onLoadingFailed() {
				if (defaultResId != 0 && isCurrent(imageView, url)) {
					imageView.setImageResource(defaultResId);
				}
				if (listener != null) {
					listener.onLoadingFailed();
				}
			}
		});
	}

	private static boolean isCurrent(ImageView imageView, String url) {
		synchronized (viewUrls) {
			return url.equals(viewUrls.get(imageView));
		}
	}

	/**
	 * 在后台加载，结果在主线程交给 listener
	 */
	private static void load(final String url, final ImageSize size, final onLoadingImageListener listener) {
		if (CommonTools.isEmpty(url)) {
			if (listener != null) {
				listener.onLoadingFailed();
			}
			return;
		}
		ThreadExecutorManager.getInstance().runInThreadPool(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = cached(key(url, size));
				if (bitmap == null) {
					String path;
					if (isRemote(url)) {
						File file = fetchFile(url);
						path = file == null ? null : file.getAbsolutePath();
					} else {
						path = url.startsWith("file://") ? url.substring("file://".length()) : url;
					}
					bitmap = path == null ? null : decode(path, size);
					if (bitmap != null) {
						memoryCache.put(key(url, size), bitmap);
					}
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (result != null) {
							listener.onLoadingComplete(result);
						} else {
							listener.onLoadingFailed();
						}
					}
				});
			}
		});
	}

	private static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/**
	 * 图片缓存目录：临时目录（应用的缓存目录）下的 images
	 */
	private static File cacheDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 网络图片下载到缓存目录（已下载的直接用）；本地路径原样返回。失败返回 null
	 */
	private static File fetchFile(String url) {
		if (CommonTools.isEmpty(url)) {
			return null;
		}
		if (!isRemote(url)) {
			File local = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
			return local.exists() ? local : null;
		}
		String name = Md5.MD5(url);
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
			name += url.substring(dot);
		}
		File file = new File(cacheDir(), name);
		if (file.exists() && file.length() > 0) {
			return file;
		}
		HttpURLConnection connection = null;
		File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(30 * 1000);
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "load " + url + ": HTTP " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				return tmp;
			}
			return file;
		} catch (Exception e) {
			Log.w(TAG, "load " + url + ": " + e);
			tmp.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 解码图片，按 size 缩小（没有 size 时长边不超过 1280）
	 */
	private static Bitmap decode(String path, ImageSize size) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			if (options.outWidth > 0 && options.outHeight > 0) {
				if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
					while (options.outWidth / (sample * 2) >= size.getWidth()
							&& options.outHeight / (sample * 2) >= size.getHeight()) {
						sample *= 2;
					}
				} else {
					sample = CommonTools.getBitmapSampleSize(options.outWidth, options.outHeight);
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			Log.w(TAG, "decode " + path + ": " + e);
			return null;
		}
	}
}
