package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤表情符号（系统输入法的 emoji），服务端存不了这些字符
 */
public class EmojiFilter implements InputFilter {

	private Context context;

	public EmojiFilter(Context context) {
		this.context = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String text = source.subSequence(start, end).toString();
		String filtered = filterEmoji(text);
		// Returning null keeps the input exactly as typed. Equal lengths mean nothing was removed.
		if (filtered.length() == text.length()) {
			return null;// 不变
		}
		// The toast appears on every edit that loses characters, including pastes.
		CommonTools.showToast(context, "不支持输入表情");
		return filtered;
	}

	/**
	 * 是否是可以保存的字符（不是 emoji 等四字节字符和符号）
	 */
	private static boolean isNotEmojiCharacter(int codePoint) {
		// Every code point above U+FFFF, which arrives as a surrogate pair, is rejected. This
		// covers most emoji.
		if (Character.isSupplementaryCodePoint(codePoint)) {
			return false;
		}
		return !((codePoint >= 0x2600 && codePoint <= 0x27BF)// 杂项符号、装饰符号
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0x200D || codePoint == 0x20E3
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)// 变体选择符
				|| (codePoint >= 0xD800 && codePoint <= 0xDFFF));
	}

	/**
	 * 去掉 emoji，其余字符保留
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(source.length());
		int i = 0;
		while (i < source.length()) {
			int codePoint = source.codePointAt(i);
			if (isNotEmojiCharacter(codePoint)) {
				sb.appendCodePoint(codePoint);
			}
			// Advance by 1 or 2 chars so that a surrogate pair is checked and kept or dropped as
			// one unit.
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}
}
