package com.daltaria.xiaoxin.view;

import android.text.TextUtils;

import com.daltaria.xiaoxin.model.OnlineSchool;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 本类用来对学堂列表进行排序 根据拼音进行排序
 */
public class PinyinComparatorSchoolList implements Comparator<OnlineSchool>, Serializable {

    @Override
    public int compare(OnlineSchool o1, OnlineSchool o2) {
        // Matches one ASCII letter.
        String word = "[A-Z]|[a-z]";
        String pinyin1 = "";
        String pinyin2 = "";
        // An empty or null pinyin stays "", so it sorts before every other entry.
        if (!TextUtils.isEmpty(o1.pinyin)) {
            //非字母开头的排到英文字母之后
            pinyin1 = o1.pinyin.substring(0, 1).matches(word) ? o1.pinyin : "{" + o1.pinyin;
        }
        if (!TextUtils.isEmpty(o2.pinyin)) {
            pinyin2 = o2.pinyin.substring(0, 1).matches(word) ? o2.pinyin : "{" + o2.pinyin;
        }
        // '{' comes after 'z' in char order, so prefixed entries sort after all letters. Upper
        // case sorts before lower case ("Zhang" before "an").
        return pinyin1.compareTo(pinyin2);
    }
}
