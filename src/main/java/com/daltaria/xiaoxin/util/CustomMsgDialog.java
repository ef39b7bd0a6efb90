package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 发送名片等到聊天前的确认框：提示文字和取消、确定两个按钮。同一时间只记住最后创建的一个
 */
public class CustomMsgDialog {

	private static CustomMsgDialog alertMsgManager = null;
	private Dialog alertDialog;

	public static CustomMsgDialog getInstance() {
		if (alertMsgManager == null) {
			alertMsgManager = new CustomMsgDialog();
		}
		return alertMsgManager;
	}

	/**
	 * 调用处自己 show()
	 */
	public Dialog createAlertDialog(Context context, String msg, String cancleBtnMsg, String sureBtnMsg,
									View.OnClickListener canclelistener, View.OnClickListener surelistener) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);
		tv_title.setText(msg);
		btnCancle.setText(cancleBtnMsg);
		btnSure.setText(sureBtnMsg);
		btnCancle.setOnClickListener(canclelistener);
		btnSure.setOnClickListener(surelistener);

		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCancelable(true);
		alertDialog.setContentView(view);
		return alertDialog;
	}

	public void cancelAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
}
