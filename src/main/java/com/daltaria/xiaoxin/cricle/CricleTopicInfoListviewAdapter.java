/*
 * Binds a list of topic comments to ListView rows, where each row shows one top-level comment with
 * its avatar, author, text, time, praise and reply counts, followed by its replies. Row widgets
 * are cached in a ViewHolder stored as the row's tag. The reply lines are rebuilt from scratch on
 * every bind. Clicks are not handled here but forwarded to two optional callbacks set through the
 * setters: praise clicks go to PraiseClicklListener, and reply and comment-layout clicks go to
 * CommentViewClickListener. The constructor reads uid and token from UserPreference, and
 * UserCommentListener uses uid to tell the signed-in user apart from other commenters.
 */
package com.daltaria.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @描述：话题详情页面Listview的Adapter
 */
@SuppressLint("NewApi")
public class CricleTopicInfoListviewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CircleTopicInfoCommentListModel> data;

    /**
     * The data list is kept by reference, so later changes to it show after notifyDataSetChanged;
     * it must not be null because getCount calls size on it.
     */
    public CricleTopicInfoListviewAdapter(ArrayList<CircleTopicInfoCommentListModel> data, Context context) {
        this.data = data;
        this.context = context;
        uid = UserPreference.getInstance(context).getUid();
        token = UserPreference.getInstance(context).getToken();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the row ID, so IDs shift whenever items are inserted or removed.
        return position;
    }
    User user;
    /**
     * Reassigned for every reply line inflated in getView; the click listeners read this field
     * when they fire, not when they are created.
     */
    private View commentView;
    private PraiseClicklListener praiseClicklListener;
    private CommentViewClickListener commentViewClickListener;

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final CircleTopicInfoCommentListModel datamodel = data.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_topicinfo_listview_item, null);
            holder.image_heard = (RectImageView) convertView.findViewById(R.id.image_heard);
            holder.topic_name_title = (TextView) convertView.findViewById(R.id.topic_name_title);
            holder.topicinfo_time_text = (TextView) convertView.findViewById(R.id.topicinfo_time_text);
            holder.comment_levelone_text = (TextView) convertView.findViewById(R.id.comment_levelone_text);
            holder.imageview_zan = (ImageView) convertView.findViewById(R.id.imageview_zan);
            holder.imageview_praise = (ImageView) convertView.findViewById(R.id.imageview_praise);
            holder.layout_zan = (RelativeLayout) convertView.findViewById(R.id.layout_zan);
            holder.layout_praise = (RelativeLayout) convertView.findViewById(R.id.layout_praise);
            holder.praise_textview = (TextView) convertView.findViewById(R.id.praise_textview);
            holder.comment_textview = (TextView) convertView.findViewById(R.id.comment_textview);
            holder.comment_addview_layout = (LinearLayout) convertView.findViewById(R.id.comment_addview_layout);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups in
            // the branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar URL is the relative img path prefixed with Global.baseURL.
        LoadingImgUtil.loadimg(Global.baseURL + datamodel.data.img, holder.image_heard, null, true);
        holder.topic_name_title.setText(datamodel.data.creatorName);
        holder.comment_levelone_text.setText(datamodel.data.commentDesc);
        // createTime is converted to a long by CommonTools.dateToLong and then formatted by
        // CommonTools.format, not by getRelativeTime below.
        holder.topicinfo_time_text.setText(CommonTools.format(CommonTools.dateToLong(datamodel.data.createTime)));
        // This text is parsed back into an int when the praise area is clicked, so praiseNum must
        // hold a plain integer.
        holder.praise_textview.setText(datamodel.data.praiseNum);
        holder.comment_textview.setText(datamodel.data.reponseNum);
        // A recycled row still holds the previous item's reply views, so they are cleared before
        // this item's replies are added.
        if (holder.comment_addview_layout.getChildCount() > 0) {
            holder.comment_addview_layout.removeAllViews();
        }
        if (datamodel.arrayData.size() > 0) {
            holder.comment_addview_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < datamodel.arrayData.size(); i++) {
                // A final copy of the loop index is needed so the anonymous listener can capture
                // it.
                final int copyindex = i;
                final CircleTopicInfoCommentModel commentmodel = datamodel.arrayData.get(i);
                LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                commentView = LayoutInflater.from(context).inflate(R.layout.circle_topicinfo_listview_item_addview, null);
                TextView add_comment_desc_text = (TextView) commentView.findViewById(R.id.add_comment_desc_text);
                String addComment;
                // When the reported name equals the creator, the line is "creator：text". Otherwise
                // both names appear. For example, creator A, reported B and text hi give
                // "A回复B：hi".
                if (commentmodel.reportName.equals(commentmodel.creatorName)) {
                    addComment = commentmodel.creatorName + "：" + commentmodel.commentDesc;
                } else {
                    addComment = commentmodel.creatorName + "回复" + commentmodel.reportName + "：" + commentmodel.commentDesc;

                }
                // The context is cast to Activity here, so this adapter must be built with an
                // Activity context or binding throws ClassCastException.
                add_comment_desc_text.setText(DealWithContent.getDealWithContent((Activity) context, add_comment_desc_text, addComment, commentmodel.creatorName, commentmodel.reportName));
                commentView.setLayoutParams(relLayoutParams);
                add_comment_desc_text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (commentViewClickListener != null) {
                            // Reply clicks pass false for fromPraiseLayout and the reply's index
                            // within the row as index.
                            commentViewClickListener.commentViewListener(commentView, position, datamodel.data.commentID, commentmodel.creator, commentmodel.creatorName, false, copyindex);
                        }
                    }
                });
                holder.comment_addview_layout.addView(commentView);
            }
        } else {
            holder.comment_addview_layout.setVisibility(View.GONE);
        }
        // Clicks on this layout go to the comment callback, not the praise callback, with
        // fromPraiseLayout true and the row position passed as index.
        holder.layout_praise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (commentViewClickListener != null) {
                    commentViewClickListener.commentViewListener(commentView, position, datamodel.data.commentID, datamodel.data.creator, datamodel.data.creatorName, true, position);
                }
            }
        });
        // Only the value "0" shows the unpraised drawable; any other value shows the praised one.
        // A null isPraise throws here.
        if (datamodel.data.isPraise.equals("0")) {
            holder.imageview_zan.setBackgroundResource(R.drawable.new_praise_default);
        } else {
            holder.imageview_zan.setBackgroundResource(R.drawable.new_praise_focus);
        }
        // A final alias of the holder, so the listener can pass the row's praise icon and count
        // view to the callback.
        final ViewHolder holder1 = holder;
        holder.layout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseClicklListener != null) {
                    // isPraise is read at click time, so the action code follows the model's
                    // current state: "1" when it is "0", otherwise "4". The callback must update
                    // the model for a second click to toggle.
                    if (datamodel.data.isPraise.equals("0")) {
                        // The current count comes from the displayed text, so text that is not an
                        // integer throws NumberFormatException.
                        praiseClicklListener.praiseListener(position, "1", datamodel.data.commentID, holder1.imageview_zan, holder1.praise_textview, Integer.parseInt(holder1.praise_textview.getText().toString().trim()));
                    } else {
                        praiseClicklListener.praiseListener(position, "4", datamodel.data.commentID, holder1.imageview_zan, holder1.praise_textview, Integer.parseInt(holder1.praise_textview.getText().toString().trim()));
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Parses createTime as "yyyy-MM-dd HH:mm:ss". On a parse failure, s stays 0 and the relative
     * time is measured from the epoch.
     */
    public CharSequence getRelativeTime(String createTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long s = 0;
        try {
            Date date = simpleDateFormat.parse(createTime);
            s = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Uses minute resolution. Times older than a week get an absolute date instead of a
        // relative phrase.
        CharSequence tsStr = DateUtils.getRelativeDateTimeString(context, s, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        try {
            // An absolute date contains "/", and only the text before the first space is kept. If
            // there is no space, indexOf gives -1, substring throws, and the catch below leaves
            // the untrimmed value.
            if (tsStr.toString().contains("/")) {
                tsStr = tsStr.toString().substring(0, tsStr.toString().indexOf(" "));
            }
            // Text longer than seven characters that starts with the fixed four-character prefix
            // is cut to what follows the last full-width comma, or if there is none, what follows
            // the last "前".
            if (tsStr.toString().length() > 7 && tsStr.toString().substring(0, 4).equals("0 分钟")) {
                if (tsStr.toString().contains("，")) {
                    tsStr = tsStr.toString().substring(tsStr.toString().lastIndexOf("，") + 1);
                } else {
                    tsStr = tsStr.toString().substring(tsStr.toString().lastIndexOf("前") + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    @SuppressLint("ResourceAsColor")
    private static class ViewHolder {
        private RectImageView image_heard;
        private TextView comment_levelone_text, praise_textview, comment_textview;
        private TextView topic_name_title;
        private TextView topicinfo_time_text;
        private LinearLayout comment_addview_layout;
        private ImageView imageview_zan, imageview_praise;
        private RelativeLayout layout_praise, layout_zan;
    }

    /**
     * 点赞
     * @param listener
     */
    public void setPraiseClicklListener(PraiseClicklListener listener) {
        // Replaces any earlier listener. Passing null turns praise clicks into no-ops, since
        // getView checks for null when a click happens.
        this.praiseClicklListener = listener;
    }

    /**
     * 评论点击
     * @param listener
     */
    public void setCommentViewClickListener(CommentViewClickListener listener) {
        // Replaces any earlier listener. Null makes reply and comment-layout clicks do nothing.
        this.commentViewClickListener = listener;
    }

    /**
     * praiseNum is the count shown when the click happened, and isPraise is the action code "1" or
     * "4" chosen in getView.
     */
    public interface PraiseClicklListener {
        void praiseListener(int position, String isPraise, String contentId, ImageView zanImage, TextView praiseText, int praiseNum);
    }

    public interface CommentViewClickListener {
        //fromPraiseLayout是判断点击事件是否来自于点赞控件
        void commentViewListener(View commonView, int position, String contentId, String commentCreator,
                                 String commentCreatorName, boolean fromPraiseLayout, int index);
    }

    /**
     * Field initializers run before the constructor body, so these empty defaults are always
     * overwritten by the UserPreference values read in the constructor.
     */
    private String uid = "";
    private String token = "";

    class UserCommentListener implements View.OnClickListener {
        private CircleTopicInfoCommentListModel comment;
        private int position;

        public UserCommentListener(int position) {
            // The comment is fetched once, at construction, so the listener keeps pointing at that
            // object even if the list changes later.
            comment = data.get(position);
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Your own comments only show a toast. A friend's opens ProfileActivity with the extra
            // "identify", and anyone else's opens AddFriendActivity with the extra "id".
            if (!comment.data.creator.equals(uid)) {
                boolean isfriend = FriendshipInfo.getInstance().isFriend(comment.data.creator);
                if (isfriend) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("identify", comment.data.creator);
                    context.startActivity(intent);
                } else {
                    Intent person = new Intent(context, AddFriendActivity.class);
                    person.putExtra("id", comment.data.creator);
                    context.startActivity(person);
                }
            } else {
                CommonTools.showToast(context, "亲，这是您自己哦!");
            }
        }
    }
}
