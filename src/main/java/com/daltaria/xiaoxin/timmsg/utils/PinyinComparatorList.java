package com.daltaria.xiaoxin.timmsg.utils;

import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.util.PingYinUtil;

import java.util.Comparator;

/**
 * 好友按名字拼音排序：先按首字母（"#" 排在最后），同一字母里按全拼
 */
public class PinyinComparatorList implements Comparator<FriendProfile> {

    @Override
    public int compare(FriendProfile o1, FriendProfile o2) {
        int c = compareFirstChar(o1.getFirstChar(), o2.getFirstChar());
        if (c != 0) {
            return c;
        }
        // Names with the same first letter are ordered by their full pinyin in plain,
        // case-sensitive String order.
        return PingYinUtil.getPingYin(o1.getName()).compareTo(PingYinUtil.getPingYin(o2.getName()));
    }

    /**
     * '#' sorts before 'A' in plain string order, so it is handled first to put "#" last. Unless
     * one side is "#", a must not be null.
     */
    static int compareFirstChar(String a, String b) {
        boolean aSharp = "#".equals(a);
        boolean bSharp = "#".equals(b);
        if (aSharp != bSharp) {
            return aSharp ? 1 : -1;
        }
        return a.compareTo(b);
    }
}
