package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.VideoComment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;

/**
 * 直播评论列表：每行一条 VideoComment，头像、姓名、时间和内容
 */
public class CommentVideoAdapter extends BaseAdapter {

    private Context mContext;
    private List<VideoComment> commentList;

    public CommentVideoAdapter(Context context, List<VideoComment> comments) {
        mContext = context;
        commentList = comments;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public VideoComment getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the root layout_ attributes of the item
            // layout are not applied.
            convertView = View.inflate(mContext, R.layout.layout_videocommentitem, null);
            holder.image = (RectImageView) convertView.findViewById(R.id.iv_commentuser);
            holder.name = (TextView) convertView.findViewById(R.id.tv_commentname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_commenttime);
            holder.content = (TextView) convertView.findViewById(R.id.tv_commentinfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoComment comment = getItem(position);
        // 头像为空时用默认头像，复用的行也要重设
        if (CommonTools.isEmpty(comment.getCommentUserImage())) {
            holder.image.setImageResource(R.mipmap.default_head);
        } else {
            // The stored image path is relative and is prefixed with Global.baseURL.
            LoadingImgUtil.loadimg(Global.baseURL + comment.getCommentUserImage(), holder.image, null, true);
        }
        // All text fields are set on every bind so that recycled rows show only this comment.
        holder.name.setText(comment.getCommentUserFullName());
        holder.time.setText(comment.getCreateTime());
        holder.content.setText(comment.getCommentInfo());
        return convertView;
    }

    class ViewHolder {
        RectImageView image;
        TextView name;
        TextView time;
        TextView content;
    }
}
