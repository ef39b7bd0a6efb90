package com.daltaria.xiaoxin.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字样式
 */
public class TextUtils {

	/**
	 * 把 text 里与正则 regex 匹配的部分设为 color 颜色
	 */
	public static SpannableString setTextStyle(String text, String regex, int color) {
		SpannableString spannable = new SpannableString(text);
		// regex is a Java regular expression, not literal text; every match gets its own span.
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * text 由 parts 依次连成，第 i 段用 colors[i] 颜色、sizes[i]（sp）大小
	 */
	public static SpannableString setTextStyle(String text, String[] parts, int[] colors, int[] sizes) {
		SpannableString spannable = new SpannableString(text);
		int start = 0;
		for (int i = 0; i < parts.length; i++) {
			// The search starts after the previous part, so a repeated part styles the next
			// occurrence. A part not found is skipped, and the next one is searched from the same
			// place.
			int index = text.indexOf(parts[i], start);
			if (index < 0) {
				continue;
			}
			int end = index + parts[i].length();
			// colors and sizes may be null or shorter than parts; a part with no entry keeps the
			// default for that style.
			if (colors != null && i < colors.length) {
				spannable.setSpan(new ForegroundColorSpan(colors[i]), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (sizes != null && i < sizes.length) {
				spannable.setSpan(new AbsoluteSizeSpan(sizes[i], true), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			start = end;
		}
		return spannable;
	}
}
