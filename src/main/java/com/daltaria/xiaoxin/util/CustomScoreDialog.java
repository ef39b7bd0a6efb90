/*
 * Builds a score-entry dialog and keeps the latest one in a lazily created shared instance, so the
 * close icon and cancelAlertDialog can cancel it. The flag argument picks one of three input
 * modes. Each mode's text watchers rewrite the EditText when input leaves the allowed range, put a
 * hint in the title and, in modes 1 and 3, shake the title with one shared translate animation.
 * The confirm button passes the EditText, title and button to the caller's onButtonClickListener,
 * after the empty and range checks in mode 1. The dialog is returned unshown, and
 * createAlertDialog must run before cancelAlertDialog has anything to close.
 */
package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

public class CustomScoreDialog implements TextWatcher {
	/**
	 * Holds the dialog from the most recent createAlertDialog call; each call replaces it, so the
	 * close icon and cancelAlertDialog act on the newest dialog only.
	 */
	private Dialog alertDialog;
	private static CustomScoreDialog instance;
	private CharSequence score;


	private CustomScoreDialog() {
	}

	public static CustomScoreDialog getInstance() {
		if (instance == null) {
			instance = new CustomScoreDialog();
		}
		return instance;
	}

	/**
	 * flag 1 allows whole numbers from 10 to 1000, flag 2 allows numbers up to 200 with at most
	 * two decimals, and flag 3 allows whole numbers up to 500; any other value adds no checks.
	 * tittle fills the title view and tipinfo fills the tip view.
	 */
	public Dialog createAlertDialog(final Context context, final onButtonClickListener listener, final String tittle, final String tipinfo,int flag) {
		// 提示抖动动画
		TranslateAnimation animation = new TranslateAnimation(0, -8, 0, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(100);
		// Moves the title 8 px left and back; a repeat count of 3 with REVERSE gives four 100 ms
		// runs, about 400 ms of shaking in all.
		animation.setRepeatCount(3);
		animation.setRepeatMode(TranslateAnimation.REVERSE);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_otherscore, null);
		ImageView close = (ImageView) v.findViewById(R.id.iv_close);
		final TextView title = (TextView) v.findViewById(R.id.tv_title);
		title.setText(tittle);
		final TextView tip = (TextView) v.findViewById(R.id.tv_tip);
		tip.setText(tipinfo);
		final Button btnSure = (Button) v.findViewById(R.id.btn_sure);
		final EditText et = (EditText) v.findViewById(R.id.et_score);
		if (flag == 1){
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					if (charSequence.length() > 0){
						// Input is limited to digits; it is compared as a double so a long string
						// cannot overflow.
						if (Double.parseDouble(charSequence.toString()) > 1000){//输入数值大于1000弹出动画提醒
							CharSequence ss = charSequence.subSequence(0,4);//截取前四位再判断
							// For 1001 the first four digits still exceed 1000, so 100 remains;
							// for 10000 they read 1000, which is kept. Only four digits are parsed
							// here, so the value fits an int.
							if (Integer.parseInt(ss.toString()) > 1000){
								// setText re-enters this watcher with the shortened text, which is
								// at most 1000, so this branch does not fire a second time.
								et.setText(ss.subSequence(0,3));//前四位仍大于1000则只保留前三位
							}else {
								et.setText(ss.subSequence(0,4));//否则显示四位
							}
							title.setText("请输入10-1000的整数");
							title.startAnimation(animation);
							et.setSelection(et.getText().length());//输入值大于1000后，光标回到最后
						}
					}else if (charSequence.length() == 0 ){
						// Empty input restores the default title and removes any range hint shown
						// before.
						title.setText("其他"+context.getString(R.string.ebill));
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (editable.length() > 0){
						// The whole field is cleared rather than trimmed, so input such as 05 is
						// dropped instead of becoming 5.
						CharSequence a = editable.subSequence(0,1);
						if (a.toString().equals("0")){
							et.setText("");//首位为0则清空
						}
					}
				}
			});
			// Only the characters 0 to 9 are accepted from the keyboard in this mode.
			et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if (flag == 2){
			// Accepts digits and a decimal point but no sign, so a negative value cannot be typed.
			et.setKeyListener(new DigitsKeyListener(false,true));
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (editable != null ){
						String str = editable.toString();
						// Counts the characters after the first dot. For 3.145 the dot is at index
						// 1, and 5 - 1 - 1 = 3 exceeds 2, so the text becomes substring(0, 4) =
						// 3.14.
						if (str.indexOf(".") > -1 && (str.length() - 1 - str.indexOf(".")) > 2){
							title.setText("最多输入两位小数");
							title.setTextColor(Color.RED);
							et.setText(str.substring(0,str.indexOf(".")+3));
							et.setSelection(et.getText().toString().length());
						}
						// A lone dot is skipped because Double.parseDouble(".") throws
						// NumberFormatException.
						if (!str.equals(".")){
							if (!CommonTools.isEmpty(str)){
								// Any value above 200, for example 250.5, is replaced by 200, and
								// the cursor moves to the end.
								if (Double.parseDouble(str)>200.0){
									title.setText("请输入0.10-200的数字");
									title.setTextColor(Color.RED);
									et.setText("200");
									et.setSelection(et.getText().toString().length());//输入值大于200后，光标回到最后
								}
							}
						}
					}
				}
			});
			et.setHint("请输入0.10-200的数字");
			btnSure.setText("赞赏");
		}else if (flag ==3){
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					if (charSequence.length() > 0){
						if (Double.parseDouble(charSequence.toString()) > 500){//输入数值大于500弹出动画提醒
							CharSequence ss = charSequence.subSequence(0,3);//截取前三位再判断
							// For 501 the first three digits exceed 500, so 50 remains; for 5000
							// they read 500, which is kept.
							if (Integer.parseInt(ss.toString()) > 500){
								et.setText(ss.subSequence(0,2));//前三位仍大于500则只保留前两位
							}else {
								et.setText(ss.subSequence(0,3));//否则显示三位
							}
							title.setText("可填写1-500");
							title.startAnimation(animation);
							et.setSelection(et.getText().length());//输入值大于500后，光标回到最后
						}
					}else if (charSequence.length() == 0 ){
						title.setText("其他"+context.getString(R.string.ebill));
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (editable.length() > 0){
						CharSequence a = editable.subSequence(0,1);
						if (a.toString().equals("0")){
							et.setText("");//首位为0则清空
						}
					}
				}
			});
			et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setHint("可填写1-500");
		}
		// The confirm checks apply to mode 1 only; other modes pass any text, even empty text,
		// straight to the listener. With a null listener the button does nothing.
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					if (TextUtils.isEmpty(et.getText().toString()) && flag == 1 ){
						title.setText("请输入"+context.getString(R.string.ebill));
						title.startAnimation(animation);
					}else if (!TextUtils.isEmpty(et.getText().toString()) && flag == 1
							&& (et.getText().toString().equals(".") || Double.parseDouble(et.getText().toString()) < 10)){
						title.setText("请输入10-1000的整数");
						title.startAnimation(animation);
					}else {
						// The keyboard is hidden only after the listener has run; this handler
						// does not close the dialog.
						listener.onclick(et,title,btnSure);
						((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);                    }
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelAlertDialog();
			}
		});
		// Because of the two settings below, a tap outside the dialog or the back key cancels it,
		// just as the close icon does.
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.setContentView(v);
		return alertDialog;
	}

	// 隐藏对话框
	public void cancelAlertDialog() {
		// Does nothing before the first createAlertDialog. cancel also fires any cancel listener
		// set on the dialog.
		if (null != alertDialog) {
			alertDialog.cancel();
		}
	}


	/**
	 * Receives the live EditText, title and button, so the caller can read the value and update
	 * the same views.
	 */
	public interface onButtonClickListener {
		void onclick(EditText et, TextView titleView, Button btnSure);
	}


	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Stores the latest text passed to this watcher in score; createAlertDialog registers only
		// its anonymous watchers, not this object.
		score = charSequence;
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}
}
