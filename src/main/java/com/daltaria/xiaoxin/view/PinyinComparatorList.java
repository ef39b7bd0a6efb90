/*
 * Orders users by pinyin, placing users whose pinyin does not start with a letter after
 * letter-initial ones.
 */
package com.daltaria.xiaoxin.view;

import android.text.TextUtils;

import com.daltaria.xiaoxin.model.User;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 本类用来对好友列表进行排序 根据拼音进行排序
 */
public class PinyinComparatorList implements Comparator<User> ,Serializable{
	
		@Override
		public int compare(User o1, User o2) {
			int compare = 0;
			try {
				String pinyin1 = "";
				String pinyin2 = "";
				String word = "[A-Z]|[a-z]";
				if(!TextUtils.isEmpty(o1.pinyin)){
					if(o1.pinyin.substring(0,1).matches(word)){
						pinyin1 = o1.pinyin;
					}else{
						//非字母开头的排到英文字母之后
						pinyin1 = "{" + o1.pinyin;
					}
				}
				if(!TextUtils.isEmpty(o2.pinyin)){
					if(o2.pinyin.substring(0,1).matches(word)){
						pinyin2 = o2.pinyin;
					}else{
						pinyin2 = "{" + o2.pinyin;
					}
				}
				// An empty or null pinyin stays "" and sorts first; the comparison is
				// case-sensitive, and any exception yields 0.
				compare = pinyin1.compareTo(pinyin2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return compare;
		}

}
