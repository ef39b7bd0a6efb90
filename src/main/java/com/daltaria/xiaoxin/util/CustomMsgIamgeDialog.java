/*
 * Builds a confirm dialog showing a recipient name, a preview image, the recipient's avatar and
 * two buttons wired to the caller's listeners. Both images resolve the same way: a bundled
 * resource first, then a default, a full http URL, or Global.baseURL plus the path with /big/
 * swapped for /small/. A shared instance from getInstance keeps the last built dialog for
 * cancelAlertDialog. Showing the dialog is up to the caller.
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
import com.tencent.imsdk.TIMConversationType;

/**
 * 自定义dialog
 * 
 */
public class CustomMsgIamgeDialog {

	private static CustomMsgIamgeDialog alertMsgArticleManager = null;
	private Dialog alertDialog;

	public static CustomMsgIamgeDialog getInstance() {
		if (alertMsgArticleManager == null) {
			alertMsgArticleManager = new CustomMsgIamgeDialog();
		}
		return alertMsgArticleManager;
	}

	public Dialog createAlertDialog(Context context, String toName,String face,String iconurl,TIMConversationType timType,String cancleBtnMsg,String sureBtnMsg,
									View.OnClickListener canclelistener,View.OnClickListener surelistener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_msgimage_dialog, null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.alertdialog);
		ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
		ImageView iv_iconcicon = (ImageView)view.findViewById(R.id.iv_iconicon);
		TextView tv_toName = (TextView)view.findViewById(R.id.tv_toName);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);

		btnCancle.setText(cancleBtnMsg);
		btnSure.setText(sureBtnMsg);
		tv_toName.setText(toName);

		//加载图
		int iconResId = CommonTools.getFileImgResource(iconurl);
		// A result of 0 means no bundled image; in that case an empty url shows the falseimg
		// placeholder.
		if(iconResId == 0){
			if(CommonTools.isEmpty(iconurl)){
				iv_icon.setImageResource(R.mipmap.falseimg);
			}else if(iconurl.contains("http")){
				LoadingImgUtil.loadimg(iconurl,iv_icon,null,false);
			}else{
				LoadingImgUtil.loadimg(Global.baseURL + iconurl.replace("/big/","/small/"),iv_icon,null,false);
			}
		}else{
			iv_icon.setImageResource(iconResId);
		}
		// The avatar is loaded with true as the last loadimg argument, whereas the preview image
		// passes false.
		int faceResId = CommonTools.getFileImgResource(face);
		if(faceResId == 0){
			// For a group conversation the class icon is used whenever no bundled face matches,
			// even if face holds a URL.
			if(timType == TIMConversationType.Group){
				iv_iconcicon.setImageResource(R.mipmap.clazzicon);
			}else {
				if(CommonTools.isEmpty(face)){
					iv_iconcicon.setImageResource(R.mipmap.default_head);
				}else if(face.contains("http")){
					LoadingImgUtil.loadimg(face,iv_iconcicon,null,true);
				}else{
					LoadingImgUtil.loadimg(Global.baseURL + face.replace("/big/","/small/"),iv_iconcicon,null,true);
				}
			}
		}else{
			iv_iconcicon.setImageResource(faceResId);
		}

		btnCancle.setOnClickListener(canclelistener);
		btnSure.setOnClickListener(surelistener);

		// Each call builds a new Dialog and overwrites the stored one.
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		return alertDialog;
	}

	public void cancelAlertDialog() {
		if (alertDialog != null)
			alertDialog.dismiss();
	}
}
