package com.daltaria.xiaoxin.timmsg.utils;

import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.PingYinUtil;

import java.util.Comparator;

/**
 * 群成员按名字拼音排序：先按首字母 firstChar（"#" 排在最后），同一字母里按全拼
 */
public class PinyinComparatorListGroupMem implements Comparator<User> {

    @Override
    public int compare(User o1, User o2) {
        // A null firstChar is treated as "", which sorts before "A", so members with no letter
        // come first and "#" comes last.
        int c = PinyinComparatorList.compareFirstChar(o1.firstChar == null ? "" : o1.firstChar,
                o2.firstChar == null ? "" : o2.firstChar);
        if (c != 0) {
            return c;
        }
        return PingYinUtil.getPingYin(o1.fullName).compareTo(PingYinUtil.getPingYin(o2.fullName));
    }
}
