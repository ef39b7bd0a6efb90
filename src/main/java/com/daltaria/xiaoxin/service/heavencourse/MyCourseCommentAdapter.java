/*
 * Displays a list of HeavenCourseComment rows. Each row shows the commenter's avatar, name and
 * comment time, the comment text passed through SmileyParser and, when the school has replied, the
 * reply with its time. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;

public class MyCourseCommentAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list appear once the adapter is refreshed.
     */
    private List<HeavenCourseComment> list;
    /**
     * Built once from the constructor's context; its replace converts comment text before it is
     * set on the MTextView.
     */
    private SmileyParser smileyParser;

    public MyCourseCommentAdapter(List<HeavenCourseComment> list, Context context) {
        this.list = list;
        smileyParser = new SmileyParser(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HeavenCourseComment getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder in
        // its tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mycourse_comment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.lv_all_replys = view.findViewById(R.id.lv_all_replys);
            viewHolder.tv_comment_content = view.findViewById(R.id.tv_comment_content);
            viewHolder.tv_reply_content = view.findViewById(R.id.tv_reply_content);
            viewHolder.tv_start_time = view.findViewById(R.id.tv_start_time);
            viewHolder.tv_teply_time = view.findViewById(R.id.tv_teply_time);
            viewHolder.tv_user_name = view.findViewById(R.id.tv_user_name);
            viewHolder.user_image = view.findViewById(R.id.user_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        HeavenCourseComment item = getItem(i);
        // An empty time stays empty instead of being parsed; a non-empty one is reformatted from
        // yyyy-MM-dd HH:mm:ss to MM月dd日 HH:mm.
        String s_create_time = "";
        if(!item.s_create_time.isEmpty()){
            s_create_time = CommonTools.getFormatTime(CommonTools.string2Date(item.s_create_time, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm");
        }
        // The reply block is hidden when the reply content is null or empty, though its texts are
        // still set below.
        viewHolder.lv_all_replys.setVisibility(TextUtils.isEmpty(item.s_reply_content)?View.GONE:View.VISIBLE);
        String s_reply_time = "";
        if (!item.s_reply_time.isEmpty()) {
            s_reply_time = CommonTools.getFormatTime(CommonTools.string2Date(item.s_reply_time, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm");
        }
        // The avatar address is item.url appended to Global.baseURL.
        LoadingImgUtil.loadimg(Global.baseURL + item.url, viewHolder.user_image, null, true);
        viewHolder.tv_user_name.setText(item.userName);
        viewHolder.tv_start_time.setText(s_create_time);
        viewHolder.tv_comment_content.setMText(smileyParser.replace(item.s_comment_content, viewHolder.tv_comment_content));
        viewHolder.tv_teply_time.setText(s_reply_time);
        // The reply text is prefixed with 学校回复：, and the word 学校 is passed to the project's
        // TextUtils.setTextStyle along with main_color.
        viewHolder.tv_reply_content.setText(com.daltaria.xiaoxin.util.TextUtils.setTextStyle("学校回复：" + item.s_reply_content, "学校", viewGroup.getResources().getColor(R.color.main_color)));
        return view;
    }

    static class ViewHolder {
        View lv_all_replys;
        RectImageView user_image;
        TextView tv_user_name;
        TextView tv_start_time;
        TextView tv_teply_time;
        MTextView tv_comment_content;
        TextView tv_reply_content;
    }
}
