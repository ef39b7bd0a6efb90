/*
 * Input filter that keeps an insertion only when CommonTools.isChineseLetterNumber accepts the
 * inserted text, and drops it otherwise.
 */
package com.daltaria.xiaoxin.util;

import android.text.InputFilter;
import android.text.Spanned;

public class ChineseLetterNumberInputFilter implements InputFilter {


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Checks the entire source rather than only start to end, so a single rejected character
        // discards the whole paste.
        boolean flag = CommonTools.isChineseLetterNumber(source.toString());
        if(!flag){
            return "";
        } else {
            return source;
        }
    }
}
