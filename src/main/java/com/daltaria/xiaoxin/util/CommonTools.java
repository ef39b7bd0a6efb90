package com.daltaria.xiaoxin.util;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Clazz;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

/**
 * 常用工具：提示、尺寸、时间、权限、图片、文件类型等
 */
public class CommonTools {

	private static final String TAG = "CommonTools";

	/**
	 * 字符串为 null 或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 短时间提示
	 */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 记下异常并返回它的堆栈文字
	 */
	public static String outputError(Throwable ex) {
		if (ex == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String text = writer.toString();
		Log.w(TAG, text);
		return text;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 版本名称，如 "1.2.3"
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 复制到剪贴板
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb != null) {
			cmb.setPrimaryClip(ClipData.newPlainText(null, content == null ? "" : content.trim()));
			showToast(context, "已复制到剪贴板");
		}
	}

	/**
	 * 设置界面背景的透明度（弹出窗口时变暗）
	 */
	public static void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	public static void showInput(View view) {
		if (view == null) {
			return;
		}
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 没有的权限向用户申请。返回 true 表示发出了申请（结果在 onRequestPermissionsResult 里），
	 * false 表示权限都已具备
	 */
	public static boolean checkPermission(Activity activity, Fragment fragment, String[] permissions, int requestCode) {
		ArrayList<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			return false;
		}
		String[] request = denied.toArray(new String[denied.size()]);
		if (fragment != null) {
			fragment.requestPermissions(request, requestCode);
		} else {
			activity.requestPermissions(request, requestCode);
		}
		return true;
	}

	public static boolean checkPermissionCompat(Activity activity, String[] permissions, int requestCode) {
		return checkPermission(activity, null, permissions, requestCode);
	}

	/**
	 * 数组里是否有 value
	 */
	public static boolean containInt(int[] array, int value) {
		if (array == null) {
			return false;
		}
		for (int i : array) {
			if (i == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean containValue(int[] array, int value) {
		return containInt(array, value);
	}

	/**
	 * 班级变动后重新得出登录用户的身份并保存：type 0 游客 1 家长 2 教师 3 既是家长又是教师；
	 * openType 2 公开课老师 1 公开课学员 0 没有公开课
	 */
	public static void setType(Context context, ArrayList<Clazz> clazzs, ArrayList<Clazz> openClazzs) {
		boolean parent = false;
		boolean teacher = false;
		if (clazzs != null) {
			for (Clazz clazz : clazzs) {
				if ("教师".equals(clazz.role)) {
					teacher = true;
				} else {
					parent = true;
				}
			}
		}
		int type = parent && teacher ? 3 : teacher ? 2 : parent ? 1 : 0;
		int openType = 0;
		if (openClazzs != null && !openClazzs.isEmpty()) {
			openType = 1;
			for (Clazz clazz : openClazzs) {
				if ("教师".equals(clazz.role)) {
					openType = 2;
					break;
				}
			}
		}
		String uid = UserPreference.getInstance(context).getUid();
		UserInfoManager.getInstance(context).updateUserType(uid, type, openType);
	}

	/**
	 * 班主任的班级（owner "class"）或校长的学校（owner "school"）
	 */
	public static boolean isClassOwnerOrSchoolOwner(String owner) {
		return "class".equals(owner) || "school".equals(owner);
	}

	/**
	 * 去掉 html 标签和空白实体
	 */
	public static String RemoveHtml(String html) {
		if (html == null) {
			return "";
		}
		String text = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "");
		text = text.replaceAll("(?s)<[^>]*>", "");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
		return text.trim();
	}

	/**
	 * 换行统一成 "\n"
	 */
	public static String replaceEnter(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("\r\n", "\n").replace("\r", "\n");
	}

	/**
	 * 去掉表情等不能保存的字符
	 */
	public static String filterEmoji(String source) {
		return EmojiFilter.filterEmoji(source);
	}

	/**
	 * 是否只有汉字、字母和数字
	 */
	public static boolean isChineseLetterNumber(String str) {
		return Pattern.matches("^[a-zA-Z0-9\u4e00-\u9fa5]*$", str);
	}

	/**
	 * 手机号或邮箱
	 */
	public static boolean isEmailOrPhone(String str) {
		if (str == null) {
			return false;
		}
		str = str.trim();
		return Pattern.matches("^1[0-9]{10}$", str)
				|| Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	// ---------------- 时间 ----------------

	/**
	 * 按 pattern 解析，失败返回 null
	 */
	public static Date string2Date(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getFormatTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"（或只到分钟、只有日期）转毫秒，解析不了返回 0
	 */
	public static long dateToLong(String date) {
		if (isEmpty(date)) {
			return 0;
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String pattern : patterns) {
			Date d = string2Date(date.trim(), pattern);
			if (d != null) {
				return d.getTime();
			}
		}
		return 0;
	}

	/**
	 * 现在的服务器时间（本机时间加上与服务器的时差）
	 */
	private static long now() {
		return System.currentTimeMillis() + Global.date;
	}

	/**
	 * 相对时间：刚刚、x分钟前、x小时前、昨天，更早的显示日期
	 */
	public static String format(long time) {
		return format(time, false);
	}

	/**
	 * withTime 为 true 时，昨天和更早的时间后面带上时分
	 */
	public static String format(long time, boolean withTime) {
		long diff = now() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now());
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		boolean sameYear = today.get(Calendar.YEAR) == then.get(Calendar.YEAR);
		if (sameYear && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		String hm = withTime ? " " + getFormatTime(new Date(time), "HH:mm") : "";
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天" + hm;
		}
		if (sameYear) {
			return getFormatTime(new Date(time), "MM-dd") + hm;
		}
		return getFormatTime(new Date(time), "yyyy-MM-dd") + hm;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 显示为 "yyyy-MM-dd HH:mm"（今年的省去年份）
	 */
	public static String formatDateTime(String time) {
		long millis = dateToLong(time);
		if (millis == 0) {
			return time == null ? "" : time;
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return getFormatTime(new Date(millis), "MM-dd HH:mm");
		}
		return getFormatTime(new Date(millis), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurrentTime() {
		return getFormatTime(new Date(now()), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 当前日期 "yyyy-MM-dd"
	 */
	public static String currentDate() {
		return getFormatTime(new Date(now()), "yyyy-MM-dd");
	}

	/**
	 * 当前日期 "yyyy-MM-dd"（每日食谱用）
	 */
	public static String getCurrentTimeForDaily() {
		return getFormatTime(new Date(now()), "yyyy-MM-dd");
	}

	/**
	 * 当前时间，作文件名用 "yyyyMMddHHmmss"
	 */
	public static String getMsgCurrentTime() {
		return getFormatTime(new Date(), "yyyyMMddHHmmss");
	}

	/**
	 * 星期几：星期一为 1，星期日为 7
	 */
	public static int getWeekOfDate(String date) {
		Date d = string2Date(date, "yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		if (d != null) {
			calendar.setTime(d);
		}
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return week == 0 ? 7 : week;
	}

	/**
	 * 本周之后第 weeks 周（负数为之前）的七天，从星期一到星期日，"yyyy-MM-dd"。
	 * 周按日历从星期日算起，所以星期日当天属于下一周，调用处对星期日另减一周
	 */
	public static ArrayList<String> dateToLastWeek(int weeks) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now());
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.add(Calendar.WEEK_OF_YEAR, weeks);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		ArrayList<String> days = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			days.add(getFormatTime(calendar.getTime(), "yyyy-MM-dd"));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * date 所在那一周的七天，从星期一到星期日，"yyyy-MM-dd"
	 */
	public static ArrayList<String> dateToWeek(String date) {
		Date d = string2Date(date, "yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		if (d != null) {
			calendar.setTime(d);
		}
		calendar.add(Calendar.DAY_OF_MONTH, 1 - getWeekOfDate(getFormatTime(calendar.getTime(), "yyyy-MM-dd")));
		ArrayList<String> days = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			days.add(getFormatTime(calendar.getTime(), "yyyy-MM-dd"));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * 两个日期 "yyyy-MM-dd" 相差的天数（date2 - date1）
	 */
	public static long compare_int(String date1, String date2) {
		long d1 = dateToLong(date1 == null ? null : date1.trim());
		long d2 = dateToLong(date2 == null ? null : date2.trim());
		return (d2 - d1) / (24 * 60 * 60 * 1000L);
	}

	/**
	 * 两位数显示，如 5 显示为 "05"
	 */
	public static String unitFormat(int i) {
		if (i >= 0 && i < 10) {
			return "0" + i;
		}
		return "" + i;
	}

	/**
	 * 登录后设置当天通知的起始时间：没有保存过或早于今天时，设为今天零点
	 */
	public static void setNotificationTime(Context context, String userId) {
		String today = currentDate() + " 00:00:00";
		String saved = TimePreference.getInstance(context).getNotificationTime(userId);
		if (isEmpty(saved) || saved.compareTo(today) < 0) {
			TimePreference.getInstance(context).storeNotificationTime(today, userId);
		}
	}

	/**
	 * 按新消息提醒的设置给通知加上声音、振动
	 */
	public static void setAlarmParams(Notification notification, Context context) {
		String audio = UserPreference.getInstance(context).getAudio();
		if (isEmpty(audio)) {
			audio = "3";
		}
		int defaults = Notification.DEFAULT_LIGHTS;
		if ("2".equals(audio) || "3".equals(audio)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if ("1".equals(audio) || "3".equals(audio)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.defaults = defaults;
	}

	// ---------------- 图片 ----------------

	/**
	 * 图片缩小的倍数，长边缩到 1280 以内
	 */
	public static int getBitmapSampleSize(int width, int height) {
		int max = Math.max(width, height);
		int sampleSize = 1;
		while (max / sampleSize > 1280) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 照片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 圆角图片，圆角半径 8dp
	 */
	public static Bitmap getRoundRectBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = dip2px(context, 8);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 媒体库地址对应的文件路径
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			Log.w(TAG, "getRealPathFromURI: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 让相册重新扫描保存图片的目录
	 */
	public static void updateAlbum(Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(Global.SAVEPICTURE)));
		context.sendBroadcast(intent);
	}

	/**
	 * 视频的宽、高、旋转角度：键 "width"、"height"、"rotation"
	 */
	public static ArrayMap<String, String> getVideoInfo(String path) {
		ArrayMap<String, String> info = new ArrayMap<String, String>();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			info.put("width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			info.put("height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			info.put("rotation", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		} catch (Exception e) {
			Log.w(TAG, "getVideoInfo: " + e);
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		return info;
	}

	/**
	 * ListView 放在 ScrollView 里时按内容设高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	// ---------------- 文件 ----------------

	/**
	 * 删除目录里的文件（保留目录）
	 */
	public static void deleteFilesInDir(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDir(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 删除目录和其中的全部内容
	 */
	public static void deleteDir(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			return;
		}
		deleteFilesInDir(dirPath);
		dir.delete();
	}

	private static String typeOf(String ext) {
		if (ext == null) {
			return null;
		}
		String e = ext.toLowerCase(Locale.getDefault());
		if (e.equals("doc") || e.equals("docx") || e.equals("wps")) {
			return "doc";
		}
		if (e.equals("xls") || e.equals("xlsx") || e.equals("et")) {
			return "xls";
		}
		if (e.equals("ppt") || e.equals("pptx") || e.equals("dps")) {
			return "ppt";
		}
		if (e.equals("pdf")) {
			return "pdf";
		}
		if (e.equals("txt")) {
			return "txt";
		}
		if (e.equals("zip") || e.equals("rar") || e.equals("7z")) {
			return "zip";
		}
		if (e.equals("mp3") || e.equals("wav") || e.equals("amr") || e.equals("wma")) {
			return "music";
		}
		if (e.equals("mp4") || e.equals("avi") || e.equals("rmvb") || e.equals("3gp") || e.equals("mov") || e.equals("flv")) {
			return "video";
		}
		return null;
	}

	private static final List<String> FILE_TYPES = Arrays.asList("doc", "xls", "ppt", "pdf", "txt", "zip", "music", "video");

	/**
	 * icons 依次为 FILE_TYPES 各类型的图标，other 为不是文件类型时的
	 */
	private static int iconOf(String ext, int[] icons, int other) {
		String type = typeOf(ext);
		return type == null ? other : icons[FILE_TYPES.indexOf(type)];
	}

	/**
	 * 文件类型（扩展名）对应的小图标；不是文件类型时返回 0
	 */
	public static int getFileImgResource(String ext) {
		return iconOf(ext, new int[]{R.mipmap.file_doc, R.mipmap.file_xls, R.mipmap.file_ppt, R.mipmap.file_pdf,
				R.mipmap.file_txt, R.mipmap.file_zip, R.mipmap.file_music, R.mipmap.file_video}, 0);
	}

	/**
	 * 文件类型（扩展名）对应的大图标，其他类型用通用图标
	 */
	public static int getFileBigImgResource(String ext) {
		return iconOf(ext, new int[]{R.mipmap.file_big_doc, R.mipmap.file_big_xls, R.mipmap.file_big_ppt,
				R.mipmap.file_big_pdf, R.mipmap.file_big_txt, R.mipmap.file_big_zip, R.mipmap.file_big_music,
				R.mipmap.file_big_video}, R.mipmap.file_big_other);
	}

	/**
	 * 网校课件列表里的文件图标
	 */
	public static int getFileBigImgResource2(String ext) {
		return getFileBigImgResource(ext);
	}

	/**
	 * 文件类型（扩展名）对应的图标地址，分享文件时作图片用
	 */
	public static String getFileType(String ext) {
		String type = typeOf(ext);
		return Global.baseURL + "/images/file_" + (type == null ? "other" : type) + ".png";
	}

	/**
	 * 分享到微信：0 好友，1 朋友圈。没有微信可用，交给系统的分享
	 */
	public static void shareWX(Context context, String url, String title, String picUrl, String desc, int scene) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, (isEmpty(title) ? "" : title + "\n") + (isEmpty(desc) ? "" : desc + "\n") + url);
		Intent chooser = Intent.createChooser(intent, scene == 1 ? "分享到朋友圈" : "分享给好友");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (Exception e) {
			showToast(context, "分享失败");
		}
	}

	/**
	 * 网页是否在本应用服务器上：网页地址在主线程读取，网页桥接口在自己的线程上调用
	 */
	public static boolean isOwnPage(Activity activity, final WebView webView) {
		FutureTask<String> pageUrl = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() {
				return webView.getUrl();
			}
		});
		activity.runOnUiThread(pageUrl);
		try {
			String host = Uri.parse(String.valueOf(pageUrl.get())).getHost();
			return host != null && host.equalsIgnoreCase(Uri.parse(Global.UrlApi).getHost());
		} catch (Exception e) {
			return false;
		}
	}
}
