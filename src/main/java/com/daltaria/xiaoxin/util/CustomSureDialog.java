package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 只有一个按钮的提示对话框。同一时间只记住最后创建的一个
 */
public class CustomSureDialog {

	private static CustomSureDialog alertDialogManager = null;
	private Dialog alertDialog;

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
		View view = LayoutInflater.from(context).inflate(R.layout.layout_sure_dialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);
		tv_title.setText(msg);
		btnSure.setText(sureBtnMsg);
		btnSure.setOnClickListener(surelistener);
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);
		return alertDialog;
	}

	/**
	 * 对话框是否正在显示
	 */
	public boolean isAlertDialog() {
		return alertDialog != null && alertDialog.isShowing();
	}

	public void cancelAlertDialog() {
		if (alertDialog != null) {
			try {
				alertDialog.dismiss();
			} catch (Exception e) {
				// 所在界面已关闭
			}
			alertDialog = null;
		}
	}
}
