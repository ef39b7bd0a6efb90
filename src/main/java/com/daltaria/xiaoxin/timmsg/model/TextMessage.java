package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.timmsg.adapters.ChatAdapter;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字消息（表情以 "[微笑]" 这样的文字放在文字里，显示时换成图片）
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 输入框里的文字；atUserIds 为 @ 到的人（发送时为 "id,id"，保存草稿时为 "id,编码后的名字;..."），
     * 没有为 ""，放在消息的自定义字段里
     */
    public TextMessage(CharSequence s, String atUserIds) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        // s must not be null.
        elem.setText(s.toString());
        message.addElement(elem);
        // The @ list travels in the custom string; "" means nobody was mentioned.
        message.setCustomStr(atUserIds);
    }

    public TextMessage(String s) {
        // Plain text with no @ list.
        this(s, "");
    }

    /**
     * 消息里文字和表情元素连起来的文字，表情换成图片
     */
    public static SpannableStringBuilder getString(List<TIMElem> elems, Context context) {
        StringBuilder text = new StringBuilder();
        String[] smileys = context.getResources().getStringArray(R.array.default_smiley_texts);
        for (TIMElem elem : elems) {
            if (elem.getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face) {
                // Face elements are stored as an index into default_smiley_texts; an index outside
                // the array adds nothing.
                int index = ((TIMFaceElem) elem).getIndex();
                if (index >= 0 && index < smileys.length) {
                    text.append(smileys[index]);
                }
            }
        }
        // SmileyParser then turns those texts into images, so typed smiley text shows as an image
        // too.
        return new SpannableStringBuilder(new SmileyParser(context).replace(text.toString(), null));
    }

    private List<TIMElem> elems() {
        List<TIMElem> elems = new ArrayList<>();
        // Collects every element in order; text and faces may alternate within one message.
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        return elems;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.im_wd.setVisibility(View.GONE);
        if (checkRevoke(viewHolder)) {
            return;
        }
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // White text on own bubbles, black on others.
        tv.setTextColor(isSelf() ? Color.WHITE : Color.BLACK);
        tv.setText(getString(elems(), context));
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String summary = getRevokeSummary();
        if (summary != null) {
            return summary;
        }
        StringBuilder text = new StringBuilder();
        for (TIMElem elem : elems()) {
            if (elem.getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face) {
                // Summaries use the fixed "[表情]" for each face instead of its text.
                text.append("[表情]");
            }
        }
        return text.toString();
    }

    @Override
    public void save() {
    }
}
