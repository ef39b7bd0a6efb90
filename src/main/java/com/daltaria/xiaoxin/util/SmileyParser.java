package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情文字（R.array.default_smiley_texts，如 "[微笑]"）换成表情图片（第 i 个为 R.mipmap.f001 起），
 * 图片大小与 TextView 的文字一样高
 */
public class SmileyParser {

	private final Context mContext;
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	private final Pattern mPattern;

	public SmileyParser(Context context) {
		mContext = context;
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		DecimalFormat format = new DecimalFormat("000");
		StringBuilder patternString = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			try {
				// Looked up by name: text 0 maps to f001 and text 11 to f012. A text without such
				// a field is left out of both the map and the pattern.
				Field field = R.mipmap.class.getDeclaredField("f" + format.format(i + 1));
				mSmileyToRes.put(texts[i], field.getInt(null));
				if (patternString.length() > 0) {
					patternString.append('|');
				}
				// Quoted because texts such as "[微笑]" contain regex characters.
				patternString.append(Pattern.quote(texts[i]));
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// 这个表情没有图片
			}
		}
		// Null when no text has an image; replace then returns the text unchanged.
		mPattern = patternString.length() == 0 ? null : Pattern.compile(patternString.toString());
	}

	/**
	 * 换上表情图片后的文字
	 */
	public CharSequence replace(String text, TextView textView) {
		if (text == null) {
			return "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (mPattern == null) {
			return builder;
		}
		// 1.3 times the text size in pixels, e.g. 14px text gives 18 (18.2 truncated); without a
		// TextView, 20dp.
		int size = (int) (textView != null ? textView.getTextSize() * 1.3f : CommonTools.dip2px(mContext, 20));
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Alternatives are tried in array order, so when one text is a prefix of a later one,
			// the earlier text wins.
			Integer resId = mSmileyToRes.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = mContext.getResources().getDrawable(resId);
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
