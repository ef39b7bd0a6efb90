/*
 * Builds a confirm dialog showing a title, an introduction, a recipient name and a recipient icon,
 * with two buttons wired to the caller's listeners and the panel sized to the screen. getInstance
 * returns one shared, lazily created object. Its stored dialog is the one that cancelAlertDialog
 * dismisses. The caller must show the returned dialog.
 */
package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.tencent.imsdk.TIMConversationType;

/**
 * 自定义dialog
 * 
 */
public class CustomMsgKejianDialog {

	private static CustomMsgKejianDialog alertMsgArticleManager = null;
	/**
	 * Holds the last dialog built here; each createAlertDialog call overwrites it.
	 */
	private Dialog alertDialog;

	public static CustomMsgKejianDialog getInstance() {
		if (alertMsgArticleManager == null) {
			alertMsgArticleManager = new CustomMsgKejianDialog();
		}
		return alertMsgArticleManager;
	}

	public Dialog createAlertDialog(Context context, String msg,String introduce,String iconurl,String toName,
									TIMConversationType timType,String cancleBtnMsg,String sureBtnMsg,
									View.OnClickListener canclelistener,View.OnClickListener surelistener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_msgkejian_dialog, null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.alertdialog);

		LinearLayout layoutDialog = (LinearLayout)view.findViewById(R.id.llSuccessBoard);
		ViewGroup.LayoutParams params = layoutDialog.getLayoutParams();
		// The panel width is 8/11 of the screen, with the integer division done first: a
		// 1080-pixel screen gives 1080 / 11 = 98, times 8 = 784 pixels rather than 785.
		params.width = CommonTools.getScreenWidth(context) / 11 *8;
		layoutDialog.setLayoutParams(params);

		TextView tv_introduce = (TextView)view.findViewById(R.id.tv_introduce);
		ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
		TextView tv_title = (TextView)view.findViewById(R.id.tvPromptMsg);
		TextView tv_toName = (TextView)view.findViewById(R.id.tv_toName);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);

		btnCancle.setText(cancleBtnMsg);
		btnSure.setText("发送");
		tv_title.setText(msg);
		tv_toName.setText(toName);
		tv_introduce.setText(introduce);

		//加载图
		int iconResId = CommonTools.getFileImgResource(iconurl);
		System.out.println("===p===" + iconResId);
		if(iconResId == 0){
			// With no bundled image, group conversations always get the class icon. Otherwise the
			// url chooses the default head, a full http URL, or Global.baseURL plus the path with
			// /big/ replaced by /small/.
			if(timType == TIMConversationType.Group){
				iv_icon.setImageResource(R.mipmap.clazzicon);
			}else {
				if(CommonTools.isEmpty(iconurl)){
					iv_icon.setImageResource(R.mipmap.default_head);
				}else if(iconurl.contains("http")){
					LoadingImgUtil.loadimg(iconurl,iv_icon,null,true);
				}else{
					LoadingImgUtil.loadimg(Global.baseURL + iconurl.replace("/big/","/small/"),iv_icon,null,true);
				}
			}
		}else{
			iv_icon.setImageResource(iconResId);
		}

		btnCancle.setOnClickListener(canclelistener);
		btnSure.setOnClickListener(surelistener);

		alertDialog = new Dialog(context, R.style.textDialogStyle);
		// Cancelable, so the back key can close the dialog without either button being pressed.
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		return alertDialog;
	}

	public void cancelAlertDialog() {
		if (alertDialog != null)
			alertDialog.dismiss();
	}
}
