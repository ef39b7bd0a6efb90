/*
 * Input filter that keeps an inserted chunk only if every character is a digit, an ASCII letter, @
 * or a dot. Otherwise it drops the whole chunk.
 */
package com.daltaria.xiaoxin.util;

import android.text.InputFilter;
import android.text.Spanned;

public class PhoneEmailInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        /**
         * 电话号码只能输入数字，邮箱只能输入数字字母@和.
         */
        if (source.toString().matches("[\\da-zA-Z@.]+")) {
            return source;
        } else {
            return "";
        }
    }
}
