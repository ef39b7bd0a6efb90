package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.daltaria.xiaoxin.R;

/**
 * 只有一个按钮的提示对话框。同一时间只记住最后创建的一个
 */
public class CustomSureDialog extends OneButtonDialog {

	private static CustomSureDialog alertDialogManager = null;

	/**
	 * Created lazily without locking, so use it only from the main thread.
	 */
	public static CustomSureDialog getInstance() {
		if (alertDialogManager == null) {
			alertDialogManager = new CustomSureDialog();
		}
		return alertDialogManager;
	}

	/**
	 * msg 为提示内容，sureBtnMsg 为按钮文字；调用处自己 show()
	 */
	public Dialog createAlertDialog(Context context, String msg, String sureBtnMsg, View.OnClickListener surelistener) {
		return create(context, R.layout.layout_sure_dialog, true, msg, sureBtnMsg, surelistener);
	}

	/**
	 * 对话框是否正在显示
	 */
	public boolean isAlertDialog() {
		// Reads the dialog field inherited from OneButtonDialog; false before any dialog has been
		// created.
		return alertDialog != null && alertDialog.isShowing();
	}
}
