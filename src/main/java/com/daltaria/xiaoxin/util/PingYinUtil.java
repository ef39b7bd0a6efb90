package com.daltaria.xiaoxin.util;

import android.icu.text.Transliterator;

import com.daltaria.xiaoxin.model.Clazz;

import java.util.Locale;

/**
 * 汉字转拼音（系统的 ICU 音译），用于按拼音排序和分组
 */
public class PingYinUtil {

	/**
	 * Built on first use and reached only through the synchronized toLatin.
	 */
	private static Transliterator transliterator;

	private static synchronized String toLatin(String text) {
		if (transliterator == null) {
			// Han-Latin gives pinyin with tone marks; Latin-ASCII turns them into plain letters.
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(text);
	}

	/**
	 * 全拼，小写，不带空格，如 "张三" 为 "zhangsan"；其他字符原样保留
	 */
	public static String getPingYin(String inputString) {
		if (inputString == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Syllables come back separated by spaces; every run of whitespace is dropped, including
		// spaces already in the input.
		for (String part : toLatin(inputString).split("\\s+")) {
			sb.append(part);
		}
		return sb.toString().toLowerCase(Locale.getDefault());
	}

	/**
	 * 每个汉字拼音的首字母，小写，如 "张三" 为 "zs"；其他字符原样保留
	 */
	public static String converterToFirstSpell(String chines) {
		if (chines == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chines.length(); i++) {
			char c = chines.charAt(i);
			// Each Han character is transliterated on its own so its first letter can be taken;
			// other characters keep their case.
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String py = toLatin(String.valueOf(c)).trim();
				if (py.length() > 0) {
					sb.append(Character.toLowerCase(py.charAt(0)));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 按班级名称的拼音排序
	 */
	public static int sortName(Clazz lhs, Clazz rhs) {
		// Both names are converted again on every comparison; a null className becomes "" and
		// sorts first.
		return getPingYin(lhs.className).compareTo(getPingYin(rhs.className));
	}
}
