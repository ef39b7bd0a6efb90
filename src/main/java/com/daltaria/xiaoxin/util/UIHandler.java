package com.daltaria.xiaoxin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程的 Handler，用来从后台线程回到主线程或延时执行
 */
public class UIHandler extends Handler {

	private static UIHandler instance;

	private UIHandler() {
		// It is bound to the main looper, so anything posted runs on the UI thread whatever thread
		// posts it.
		super(Looper.getMainLooper());
	}

	public static UIHandler getInstance() {
		if (instance == null) {
			synchronized (UIHandler.class) {
				if (instance == null) {
					instance = new UIHandler();
				}
			}
		}
		return instance;
	}
}
