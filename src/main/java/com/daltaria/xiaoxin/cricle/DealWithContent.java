package com.daltaria.xiaoxin.cricle;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 话题详情里回复的文字："评论人：内容" 或 "评论人回复被回复人：内容"，其中的人名用蓝色显示。
 */
public class DealWithContent {

    /**
     * content 以 creatorName 开头；reportName 与 creatorName 不同时，紧跟在 creatorName + "回复" 之后。
     * 返回给 textView 显示的带颜色文字。
     */
    public static CharSequence getDealWithContent(Activity activity, TextView textView, String content,
                                                  String creatorName, String reportName) {
        SpannableString spannable = new SpannableString(content);
        int color = activity.getResources().getColor(R.color.dark_blue);
        if (creatorName != null && creatorName.length() > 0 && content.startsWith(creatorName)) {
            spannable.setSpan(new ForegroundColorSpan(color), 0, creatorName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String reply = creatorName + "回复";
            if (reportName != null && reportName.length() > 0 && !reportName.equals(creatorName)
                    && content.startsWith(reply + reportName)) {
                spannable.setSpan(new ForegroundColorSpan(color), reply.length(),
                        reply.length() + reportName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
