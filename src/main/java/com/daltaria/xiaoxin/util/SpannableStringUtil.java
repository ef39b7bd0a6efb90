/*
 * Colours parts of a text by attaching MyClickableSpan objects, which set a colour resource on the
 * paint and remove the underline. Their onClick is empty, so they serve only as styling.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.daltaria.xiaoxin.R;

public class SpannableStringUtil {


    /**
     * money must parse as a number, and both money and a non-empty typeName must occur in source,
     * because each span covers the first indexOf match. Without typeName, money is red above 0 and
     * green otherwise: with source Paid -12.50 and money -12.50, indices 5 to 11 turn green. With
     * typeName, typeName is orange and money is red.
     */
    public static SpannableString getContent(Context context, String typeName, String money, String source){
        SpannableString str=new SpannableString(source);
        if (TextUtils.isEmpty(typeName)) {
            if (Double.valueOf(money) > 0 ) {
                str.setSpan(new MyClickableSpan(R.color.account_red, context), source.indexOf(""+money), source.indexOf(""+money) + ("" + money).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                str.setSpan(new MyClickableSpan(R.color.account_green,context), source.indexOf(""+money), source.indexOf(""+money) + ("" + money).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            str.setSpan(new MyClickableSpan(R.color.account_orange,context), source.indexOf(""+typeName), source.indexOf(""+typeName) + ("" + typeName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new MyClickableSpan(R.color.account_red, context), source.indexOf(""+money), source.indexOf(""+money) + ("" + money).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * 设置不同颜色
     */
    static class MyClickableSpan extends ClickableSpan {
        private int colorId = 0;
        private Context mContext = null;

        public MyClickableSpan(int colorId, Context mContext) {
            this.colorId = colorId;
            this.mContext = mContext;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // colorId is a resource id; it is resolved through the stored context each time the
            // text is drawn.
            ds.setColor(mContext.getResources().getColor(colorId));//设置文字颜色
            ds.setUnderlineText(false);//去除超链接的下划线
        }
    }
}
