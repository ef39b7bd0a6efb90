/*
 * Builds a confirm dialog with a title, an introduction, two buttons wired to the caller's
 * listeners, and an icon taken from a bundled resource, a full URL or a server path. getInstance
 * hands out one shared, lazily created object. createAlertDialog stores the dialog it builds so
 * that cancelAlertDialog can dismiss it later. The caller still has to show the returned dialog.
 */
package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;

/**
 * 自定义dialog
 * 
 */
public class CustomMsgArticleDialog {

	private static CustomMsgArticleDialog alertMsgArticleManager = null;
	/**
	 * Holds only the latest dialog built here; a second createAlertDialog call replaces it, and
	 * cancelAlertDialog then closes the newer one.
	 */
	private Dialog alertDialog;

	public static CustomMsgArticleDialog getInstance() {
		if (alertMsgArticleManager == null) {
			alertMsgArticleManager = new CustomMsgArticleDialog();
		}
		return alertMsgArticleManager;
	}

	public Dialog createAlertDialog(Context context, String msg,String introduce,String iconurl,String cancleBtnMsg,String sureBtnMsg,
									View.OnClickListener canclelistener,View.OnClickListener surelistener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_msgarticle_dialog, null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.alertdialog);
		TextView tv_introduce = (TextView)view.findViewById(R.id.tv_introduce);
		ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
		TextView tv_title = (TextView)view.findViewById(R.id.tvPromptMsg);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);

		btnCancle.setText(cancleBtnMsg);
		btnSure.setText(sureBtnMsg);
		tv_title.setText(msg);
		tv_introduce.setText(introduce);

		//加载图
		int iconResId = CommonTools.getFileImgResource(iconurl);
		// A result of 0 means no bundled image. The icon then falls back to the default for an
		// empty url, uses a url containing http as it is, or prefixes Global.baseURL after
		// swapping /big/ for /small/, so /a/big/b.png becomes baseURL + /a/small/b.png.
		if(iconResId == 0){
			if(CommonTools.isEmpty(iconurl)){
				iv_icon.setImageResource(R.mipmap.icon);
			}else if(iconurl.contains("http")){
				LoadingImgUtil.loadimg(iconurl,iv_icon,null,false);
			}else{
				LoadingImgUtil.loadimg(Global.baseURL + iconurl.replace("/big/","/small/"),iv_icon,null,false);
			}
		}else{
			iv_icon.setImageResource(iconResId);
		}

		btnCancle.setOnClickListener(canclelistener);
		btnSure.setOnClickListener(surelistener);

		alertDialog = new Dialog(context, R.style.textDialogStyle);
		// Cancelable, so the back key can also close the dialog without either button being
		// pressed.
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		return alertDialog;
	}

	public void cancelAlertDialog() {
		if (alertDialog != null)
			alertDialog.dismiss();
	}
}
