package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;

/**
 * 带取消、确定两个按钮的对话框。同一时间只记住最后创建的一个，cancelAlertDialog 关闭的就是它，
 * getTv_title() 等取的也是它的控件
 */
public class CustomAlertDialog {

	/**
	 * Created lazily without locking, so use it only from the main thread.
	 */
	private static CustomAlertDialog alertDialogManager = null;
	private Dialog alertDialog;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_score;
	private Button btnSure;

	public static CustomAlertDialog getInstance() {
		if (alertDialogManager == null) {
			alertDialogManager = new CustomAlertDialog();
		}
		return alertDialogManager;
	}

	private Dialog create(Context context, View view, boolean cancelable) {
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCancelable(cancelable);
		// Touching outside never closes any of these dialogs; cancelable only controls the back
		// key.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view);
		return alertDialog;
	}

	private View inflateButtons(Context context, int layout, String cancleBtnMsg, String sureBtnMsg,
								View.OnClickListener canclelistener, View.OnClickListener surelistener) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
		btnSure = (Button) view.findViewById(R.id.btnSure);
		btnCancle.setText(cancleBtnMsg);
		btnSure.setText(sureBtnMsg);
		btnCancle.setOnClickListener(canclelistener);
		btnSure.setOnClickListener(surelistener);
		// Cleared so getters do not return views of an earlier dialog; each create method sets the
		// ones its layout has.
		tv_title = null;
		tv_content = null;
		tv_score = null;
		return view;
	}

	/**
	 * 提示 msg，按钮文字 cancleBtnMsg、sureBtnMsg；调用处自己 show()
	 */
	public Dialog createAlertDialog(Context context, String msg, String cancleBtnMsg, String sureBtnMsg,
									View.OnClickListener canclelistener, View.OnClickListener surelistener) {
		View view = inflateButtons(context, R.layout.layout_alert_dialog, cancleBtnMsg, sureBtnMsg,
				canclelistener, surelistener);
		tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		tv_title.setText(msg);
		return create(context, view, true);
	}

	/**
	 * 试看、开通等提示，与 createAlertDialog 相同，但不能按返回键关闭
	 */
	public Dialog createtryWatchAlertDialog(Context context, String msg, String cancleBtnMsg, String sureBtnMsg,
											View.OnClickListener canclelistener, View.OnClickListener surelistener) {
		View view = inflateButtons(context, R.layout.layout_alert_dialog, cancleBtnMsg, sureBtnMsg,
				canclelistener, surelistener);
		tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		tv_title.setText(msg);
		return create(context, view, false);
	}

	/**
	 * 新版本提示：标题 title，说明 content（可滚动）
	 */
	public Dialog createAlertDialogUpdate(Context context, String title, String content, String cancleBtnMsg,
										  String sureBtnMsg, View.OnClickListener canclelistener,
										  View.OnClickListener surelistener) {
		View view = inflateButtons(context, R.layout.layout_alert_update_dialog, cancleBtnMsg, sureBtnMsg,
				canclelistener, surelistener);
		tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);
		// Over ten lines the text scrolls inside the dialog instead of growing it.
		tv_content.setMaxLines(10);
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		return create(context, view, false);
	}

	/**
	 * 输入框对话框：hint 为输入框的提示；输入的内容用 getTv_title() 取，错误提示写到 getTv_content()
	 */
	public Dialog createInputAlertDialog(Context context, String hint, String cancleBtnMsg, String sureBtnMsg,
										 View.OnClickListener canclelistener, View.OnClickListener surelistener) {
		View view = inflateButtons(context, R.layout.layout_input_alert_dialog, cancleBtnMsg, sureBtnMsg,
				canclelistener, surelistener);
		// tv_title holds the input field here, so getTv_title().getText() returns what was typed.
		tv_title = (TextView) view.findViewById(R.id.et_input);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_title.setHint(hint);
		tv_content.setText("");
		return create(context, view, true);
	}

	/**
	 * 给老师赏红包：name 为老师，score 为默认积分（可改，用 getTv_score() 取），avatar 为头像；
	 * sure 赏红包，other 选其他积分
	 */
	public Dialog createRedDialog(Context context, String name, String score, String sureBtnMsg,
								  View.OnClickListener surelistener, View.OnClickListener otherlistener, String avatar) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_red_dialog, null);
		ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		TextView tv_other = (TextView) view.findViewById(R.id.tv_other);
		btnSure = (Button) view.findViewById(R.id.btnSure);
		// This layout has no content text or cancel button.
		tv_content = null;
		tv_title.setText(name);
		tv_score.setText(score);
		btnSure.setText(sureBtnMsg);
		btnSure.setOnClickListener(surelistener);
		tv_other.setOnClickListener(otherlistener);
		if (CommonTools.isEmpty(avatar)) {
			iv_avatar.setImageResource(R.mipmap.default_head);
		} else {
			// Relative avatar paths are resolved against Global.baseURL.
			LoadingImgUtil.loadimg(avatar.startsWith("http") ? avatar : Global.baseURL + avatar, iv_avatar, null, true);
		}
		return create(context, view, true);
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public TextView getTv_content() {
		return tv_content;
	}

	public TextView getTv_score() {
		return tv_score;
	}

	public Button getBtnSure() {
		return btnSure;
	}

	/**
	 * 对话框是否正在显示
	 */
	public boolean isShowAlertDialog() {
		return alertDialog != null && alertDialog.isShowing();
	}

	public void cancelAlertDialog() {
		if (alertDialog != null) {
			try {
				// Dismissing after the owning activity has gone can throw; the field is cleared
				// either way so isShowAlertDialog returns false.
				alertDialog.dismiss();
			} catch (Exception e) {
				// 所在界面已关闭
			}
			alertDialog = null;
		}
	}
}
