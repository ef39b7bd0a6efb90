package com.daltaria.xiaoxin.timmsg.utils;

import com.daltaria.xiaoxin.util.PingYinUtil;

import java.util.Locale;

/**
 * 名字的拼音首字母，用于通讯录分组
 */
public class PinYin {

    private PinYin() {
    }

    /**
     * 文字（一般是名字的第一个字）拼音的首字母，大写，如 "王" 为 "W"；不是字母的为 "#"
     */
    public static String getPinYin(String text) {
        String pinyin = PingYinUtil.getPingYin(text);
        if (pinyin.length() > 0) {
            String first = pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
            if (first.matches("[A-Z]")) {
                return first;
            }
        }
        return "#";
    }
}
