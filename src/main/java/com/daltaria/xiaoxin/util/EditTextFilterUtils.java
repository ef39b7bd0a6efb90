package com.daltaria.xiaoxin.util;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * 输入框的限制：不能输入表情，最多 maxLength 个字
 */
public class EditTextFilterUtils {

	public static void setEtFilter(EditText editText, int maxLength) {
		// This replaces any filters already on the field. Filters run in array order, so emoji are
		// removed before LengthFilter counts, and stripped characters do not use up maxLength.
		editText.setFilters(new InputFilter[]{new EmojiFilter(editText.getContext()), new InputFilter.LengthFilter(maxLength)});
	}
}
