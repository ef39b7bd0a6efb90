package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 只有一个按钮的提示对话框（提示文字 tvPromptMsg、按钮 btnSure）。同一时间只记住最后创建的一个
 */
abstract class OneButtonDialog {

	/**
	 * Holds only the dialog from the latest create call; an earlier one can no longer be dismissed
	 * through cancelAlertDialog.
	 */
	Dialog alertDialog;

	/**
	 * layout 为对话框的布局，cancelable 为能否按返回键关闭；调用处自己 show()
	 */
	Dialog create(Context context, int layout, boolean cancelable, String msg, String sureBtnMsg,
				  View.OnClickListener surelistener) {
		// Inflated without a parent because the view becomes the dialog's content below.
		View view = LayoutInflater.from(context).inflate(layout, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);
		tv_title.setText(msg);
		btnSure.setText(sureBtnMsg);
		btnSure.setOnClickListener(surelistener);
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCancelable(cancelable);
		// A touch outside never closes it, even when cancelable lets the back key do so.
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
			// Cleared even when dismiss throws, so a second call does nothing until create runs
			// again.
			alertDialog = null;
		}
	}
}
