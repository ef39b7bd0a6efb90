package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 加载中对话框。同一时间只记住最后创建的一个，cancelDialog 关闭的就是它
 */
public class DialogManager {

	private static DialogManager dialogManager = null;
	private Dialog loadingDialog;

	public static DialogManager getInstance() {
		if (dialogManager == null) {
			dialogManager = new DialogManager();
		}
		return dialogManager;
	}

	/**
	 * 创建加载中对话框，msg 为提示文字；调用处自己 show()。之前的对话框若还在显示则先关闭
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		// Only one loading dialog is tracked. The previous one is closed first so it is not left
		// on screen with no reference left to dismiss it.
		cancelDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key cancels the dialog and fires the cancel listener. Touching outside the
		// dialog does nothing.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	/**
	 * 关闭加载中对话框
	 */
	public void cancelDialog() {
		if (loadingDialog != null) {
			// dismiss can throw once the owning Activity is gone. The reference is cleared either
			// way.
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				// 所在界面已关闭
			}
			// After this, isShow returns false and the listener setters do nothing until a new
			// dialog is created.
			loadingDialog = null;
		}
	}

	public void dialogDismiss() {
		cancelDialog();
	}

	/**
	 * 加载中对话框是否正在显示
	 */
	public boolean isShow() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	/**
	 * 用户按返回键取消加载中对话框时的回调
	 */
	public void setDialogCancelListener(DialogInterface.OnCancelListener listener) {
		// This only affects the current dialog, so call it after createLoadingDialog. Before that,
		// the listener is dropped.
		if (loadingDialog != null) {
			loadingDialog.setOnCancelListener(listener);
		}
	}

	/**
	 * 加载中对话框关闭（无论怎样关闭）时的回调
	 */
	public void setDialogDismissListener(DialogInterface.OnDismissListener listener) {
		if (loadingDialog != null) {
			loadingDialog.setOnDismissListener(listener);
		}
	}
}
