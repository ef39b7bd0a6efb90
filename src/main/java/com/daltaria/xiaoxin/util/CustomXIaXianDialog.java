package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.daltaria.xiaoxin.R;

/**
 * 下线提示（账号在别处登录、密码已改等），只有一个按钮，不能点外面关闭
 */
public class CustomXIaXianDialog extends OneButtonDialog {

	private static CustomXIaXianDialog alertDialogManager = null;

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static CustomXIaXianDialog getInstance() {
		if (alertDialogManager == null) {
			alertDialogManager = new CustomXIaXianDialog();
		}
		return alertDialogManager;
	}

	/**
	 * msg 为提示内容，sureBtnMsg 为按钮文字；调用处自己 show()
	 */
	public Dialog createAlertDialog(Context context, String msg, String sureBtnMsg, View.OnClickListener surelistener) {
		return create(context, R.layout.layout_xiaxian_dialog, false, msg, sureBtnMsg, surelistener);
	}
}
