package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 下线提示（账号在别处登录、密码已改等），只有一个按钮，不能点外面关闭
 */
public class CustomXIaXianDialog {

	private static CustomXIaXianDialog alertDialogManager = null;
	private Dialog alertDialog;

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
		View view = LayoutInflater.from(context).inflate(R.layout.layout_xiaxian_dialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);
		tv_title.setText(msg);
		btnSure.setText(sureBtnMsg);
		btnSure.setOnClickListener(surelistener);
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);
		return alertDialog;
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
