package com.daltaria.xiaoxin.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信，取出其中的验证码（4 到 6 位数字），以 what 1、obj 为验证码发给 handler
 */
public class SMSContentObserver extends ContentObserver {

	private Activity activity;
	private Handler handler;

	public SMSContentObserver(Activity activity, Handler handler) {
		// The handler is passed to super, so onChange runs on the handler's thread.
		super(handler);
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// Only the newest inbox message is read. A change that is not a new message reads the
			// same one again and may send its code again.
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[]{"body"}, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				if (body != null) {
					// The lookarounds stop the match from being part of a longer number:
					// "12345678" gives nothing, "code 123456." gives 123456. Only the first match
					// is sent.
					Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body);
					if (matcher.find() && handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = matcher.group();
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			CommonTools.outputError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
