package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.daltaria.xiaoxin.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 表情面板的删除键：删除光标前的一个字，光标前是表情文字（如 "[微笑]"）时整个删掉
 */
public class MsgDelete {

	private static MsgDelete instance;
	private final Set<String> smileyTexts;

	private MsgDelete(Context context) {
		smileyTexts = new HashSet<String>(Arrays.asList(
				context.getResources().getStringArray(R.array.default_smiley_texts)));
	}

	public static MsgDelete getInstance(Context context) {
		if (instance == null) {
			instance = new MsgDelete(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * isEmoji 为 true 时把表情文字当作一个整体删除
	 */
	public void delete(EditText editText, boolean isEmoji) {
		Editable text = editText.getText();
		int end = editText.getSelectionStart();
		if (end < 0) {
			end = text.length();
		}
		if (end == 0) {
			return;
		}
		int start = end - 1;
		if (isEmoji && text.charAt(end - 1) == ']') {
			int open = text.toString().lastIndexOf('[', end - 1);
			if (open >= 0 && smileyTexts.contains(text.subSequence(open, end).toString())) {
				start = open;
			}
		}
		text.delete(start, end);
	}
}
