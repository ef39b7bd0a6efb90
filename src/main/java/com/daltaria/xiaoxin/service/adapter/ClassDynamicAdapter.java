/*
 * Binds ClassDynamic posts to list rows, choosing for each row a shared-link card, a video
 * preview, an image grid or text only. getView reuses row views through a ViewHolder kept in the
 * row's tag. For share posts it first parses the packed eventImage string into the item's own
 * article fields, so a later bind of the same item can skip parsing. ZanListener toggles a like
 * over the network and writes the result to the item, the row and ClassDynamicManager, and
 * updateItemView repaints the counters of a row already on screen. Delete, row, long-press, gift,
 * red-packet and collapse events go by position to listeners the host sets; avatar, video, article
 * and reward taps start activities directly.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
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
import com.daltaria.xiaoxin.manager.ClassDynamicManager;
import com.daltaria.xiaoxin.model.ClassDynamic;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.main.ClassRewardDetailActivity;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.service.serviceschool.ClassDynamicActivity;
import com.daltaria.xiaoxin.service.serviceschool.VideoPlayerActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ExpandableTextView;
import com.daltaria.xiaoxin.view.NewNineGridlayout;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.ninegridview.CustomImageView;
import com.daltaria.xiaoxin.view.ninegridview.Image;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * The list is not copied, so rows read and write the ClassDynamic objects in it, and parsed
 * article fields and like state stay on those objects.
 */
public class ClassDynamicAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClassDynamic> list;
    private OnItemLongClickListener longClickListener;
    private OnExpandableChangeListener changeListener;
    private OnGiftClickListener onGiftClickListener;
    private OnRedClickListener onRedClickListener;
    /**
     * Read once in the constructor. It is compared with each post's userId to show delete and to
     * stop a user opening their own profile, and it is sent as the Uid header of the like request.
     */
    private String uid = "";
    /**
     * Sent as the AccessToken header of the like request; like uid, it is not refreshed after
     * construction.
     */
    private String token = "";
    private SmileyParser smileyParser;
    /**
     * One state array shared by every row, passed to each ExpandableTextView together with the row
     * position, so it is keyed by position rather than by item.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    private int widthHeight = 0;
    private HashMap<Integer, ArrayList<Image>> map = new HashMap<Integer, ArrayList<Image>>();
    /**
     * 图片框直接宽度
     */
    private int nineGridViewWidth = 0;

    public void setOnRedClickListener(OnRedClickListener onRedClickListener) {
        this.onRedClickListener = onRedClickListener;
    }

    /**
     * GiftOnClickListener and RedPackageOnClickListener call their listener without a null check,
     * so both setters must be called before a gift or red-packet icon can be tapped.
     */
    public void setOnGiftClickListener(OnGiftClickListener onGiftClickListener) {
        this.onGiftClickListener = onGiftClickListener;
    }

    public interface OnGiftClickListener {
        public void onGiftListener(int position);
    }

    public interface OnRedClickListener {
        public void onRedpackageListener(int position);
    }

    /**
     * Keeps the list by reference, reads uid and token once, and computes the pixel sizes from the
     * screen width at construction, so they reflect the screen as it was then.
     */
    public ClassDynamicAdapter(Context mContext, List<ClassDynamic> list) {
        super();

        this.mContext = mContext;
        this.list = list;
        this.uid = UserPreference.getInstance(mContext).getUid();
        this.token = UserPreference.getInstance(mContext).getToken();

        smileyParser = new SmileyParser(mContext);

        widthHeight = CommonTools.dip2px(mContext, 100);

        // This width goes to the nine-grid, and showVideoImage subtracts another 80 dp from it to
        // get the largest preview edge.
        nineGridViewWidth = CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 79);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ClassDynamic getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each click listener below captures this item as final, so it acts on the post bound at
        // this call even after the row is recycled.
        final ClassDynamic clazzTime = getItem(position);

        ViewHolder holder;
        // Views are looked up only when a new row is inflated; a recycled convertView brings its
        // ViewHolder in the tag. Rows of different kinds share views, so every branch below must
        // reset the visibility and listeners that any other branch changes.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the inflater does not apply the root's layout params
            // from XML.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_classdynamic_item_new, null);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.topic_name_title = (TextView) convertView.findViewById(R.id.topic_name_title);
            holder.topic_time_title = (TextView) convertView.findViewById(R.id.topic_time_title);
            holder.zan = (TextView) convertView.findViewById(R.id.zan);
            holder.desc_textview = (ExpandableTextView) convertView.findViewById(R.id.desc_textview);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            holder.article_title = (TextView) convertView.findViewById(R.id.article_title);
            holder.image_heard = (RectImageView) convertView.findViewById(R.id.image_heard);
            holder.image_relative = (RelativeLayout) convertView.findViewById(R.id.image_relative);
            holder.main = (RelativeLayout) convertView.findViewById(R.id.main);
            holder.ninegrid = (NewNineGridlayout) convertView.findViewById(R.id.ninegrid);
            holder.zan_img = (ImageView) convertView.findViewById(R.id.zan_img);
            holder.article_img = (ImageView) convertView.findViewById(R.id.article_img);
            holder.article_img2 = (ImageView) convertView.findViewById(R.id.article_img2);
            holder.comment_ll = (LinearLayout) convertView.findViewById(R.id.comment_ll);
            holder.zan_ll = (LinearLayout) convertView.findViewById(R.id.zan_ll);
            holder.line = convertView.findViewById(R.id.line);
            holder.article_ll = (LinearLayout) convertView.findViewById(R.id.article_ll);
            holder.comment_img = (ImageView) convertView.findViewById(R.id.comment_img);
            holder.gift_img = (ImageView) convertView.findViewById(R.id.gift_img);
            holder.redpackage_img = (ImageView) convertView.findViewById(R.id.redpackage_img);
            holder.ll_paypackage = (LinearLayout) convertView.findViewById(R.id.ll_paypackage);
            holder.ll_paygift = (LinearLayout) convertView.findViewById(R.id.ll_paygift);
            holder.tv_redcount = (TextView) convertView.findViewById(R.id.tv_redcount);
            holder.tv_giftcount = (TextView) convertView.findViewById(R.id.tv_giftcount);
            holder.view_dividertwo = convertView.findViewById(R.id.view_dividertwo);
            holder.iv_video_pic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
            holder.rl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // type must not be null: "2" selects the shared-link card, and any other value selects the
        // media or text layout.
        if (clazzTime.type.equals("2")) // 分享链接
        {
            holder.image_relative.setVisibility(View.GONE);
            holder.article_ll.setVisibility(View.VISIBLE);
            holder.rl_video.setVisibility(View.GONE);

            // 自己处理的老数据内容解析
            final String[] strings;
            // Parsing runs only while the item lacks an article URL or id. Because the branches
            // below write those fields onto the item, a later bind of the same item usually goes
            // straight to showSharedUrlContent.
            if (CommonTools.isEmpty(clazzTime.articleUrl) || TextUtils.isEmpty(clazzTime.articleId)) {
                // Only used when the item lacks a parsed article URL or id: eventImage then holds
                // the share fields joined by ';', with the URL in segment 0 and the image in
                // segment 1. Splitting "a;b" gives 2 segments, and trailing empty segments are
                // kept, so an empty last segment counts in the length checks below.
                strings = clazzTime.eventImage.split(";", -1);
            } else {
                strings = null;
            }
            if (strings != null && strings.length >= 5) {
                // 按分段数量（5、6 或更多）及最后两段的内容区分不同的数据格式
                final String lastString = strings[strings.length - 1];
                final String lastPreString = strings[strings.length - 2];
                // Five segments, e.g. "u;i;t1;t2;42": URL u, image i and id 42, and the title
                // rejoins segments 2 and 3 as "t1;t2".
                if (strings.length == 5) {
                    clazzTime.articleImg = strings[1];
                    clazzTime.articleUrl = strings[0];
                    clazzTime.articleId = strings[4];
                    clazzTime.articleTitle = strings[2] + ";" + strings[3];
                } else if (strings.length == 6)
                {
                    // Six segments with an empty last segment and "2" before it, e.g.
                    // "u;i;T;D;2;": the id becomes the literal "null", and the title and
                    // description are URL-decoded from T and D. If decoding throws, the fields
                    // already assigned stay set.
                    if (CommonTools.isEmpty(lastString) && !CommonTools.isEmpty(lastPreString) && lastPreString.equals("2")) {
                        clazzTime.articleId = "null";
                        clazzTime.articleUrl = strings[0];
                        clazzTime.articleImg = strings[1];
                        try {
                            clazzTime.articleDesc = URLDecoder.decode(strings[3], "UTF-8");
                            clazzTime.articleTitle = URLDecoder.decode(strings[2], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (!CommonTools.isEmpty(lastString) && !CommonTools.isEmpty(lastPreString) && lastPreString.equals("1")) {
                        clazzTime.articleId = lastString;
                        clazzTime.articleUrl = strings[0];
                        clazzTime.articleImg = strings[1];
                        try {
                            clazzTime.articleTitle = URLDecoder.decode(strings[2], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            LogUtil.i("", e);
                        }
                    } else if (CommonTools.isEmpty(lastString) && !CommonTools.isEmpty(lastPreString) && !lastPreString.equals("2")) {
                        clazzTime.articleId = "unknow";
                        clazzTime.articleUrl = strings[0];
                        clazzTime.articleImg = strings[1];
                        final StringBuilder stringBuilder = new StringBuilder(100);
                        // Each pass prepends ';' and substring(1) drops the first one, so the
                        // segments come out joined exactly as they were in the input.
                        for (int i = 2; i < strings.length - 1; i++) {
                            stringBuilder.append(";" + strings[i]);
                        }
                        clazzTime.articleTitle = stringBuilder.substring(1);
                    } else if (!CommonTools.isEmpty(lastString)) {
                        clazzTime.articleId = lastString;
                        clazzTime.articleUrl = strings[0];
                        clazzTime.articleImg = strings[1];
                        final StringBuilder stringBuilder = new StringBuilder(100);
                        for (int i = 2; i < strings.length - 1; i++) {
                            stringBuilder.append(";" + strings[i]);
                        }
                        clazzTime.articleTitle = stringBuilder.substring(1);
                    }
                } else {
                    // With seven or more segments the last one is the id and everything between
                    // the image and the id is the title, so "u;i;a;b;c;d;8" gives the title
                    // "a;b;c;d".
                    clazzTime.articleId = lastString;
                    clazzTime.articleUrl = strings[0];
                    clazzTime.articleImg = strings[1];
                    final StringBuilder stringBuilder = new StringBuilder(500);
                    for (int i = 2; i < strings.length - 1; i++) {
                        stringBuilder.append(";" + strings[i]);
                    }
                    clazzTime.articleTitle = stringBuilder.substring(1);
                }
            } else if (strings != null && strings.length == 4) {
                clazzTime.articleImg = strings[1];
                clazzTime.articleUrl = strings[0];
                clazzTime.articleId = strings[strings.length - 1];
                clazzTime.articleTitle = strings[2];
            } else if (strings != null) {
                clazzTime.articleImg = "";
                clazzTime.articleUrl = "";
                clazzTime.articleId = "";
                clazzTime.articleTitle = "";
            }

            // Called after parsing, so the card reads the fields just written.
            showSharedUrlContent(holder, clazzTime);
        } else { // 图片、视频或者文字
            // Media or text post: the article card is hidden and its click listener is cleared,
            // because a recycled row may still carry one from a share post.
            holder.image_relative.setVisibility(View.VISIBLE);
            holder.article_ll.setVisibility(View.GONE);
            holder.article_ll.setOnClickListener(null);
            // A non-empty video thumbnail URL takes priority over eventImage, so a post with both
            // shows only the video preview.
            if (!CommonTools.isEmpty(clazzTime.videoPicUrl)) {
                holder.image_relative.setVisibility(View.GONE);
                holder.rl_video.setVisibility(View.VISIBLE);

                showVideoImage(clazzTime, holder);
            } else {
                // Without a video, eventImage is handed whole to the nine-grid at the width
                // computed in the constructor. Any exception from the grid is printed and the rest
                // of the row still binds.
                if (clazzTime.eventImage == null || clazzTime.eventImage.equals("")) {
                    holder.image_relative.setVisibility(View.GONE);
                    holder.rl_video.setVisibility(View.GONE);
                } else {
                    holder.image_relative.setVisibility(View.VISIBLE);
                    holder.rl_video.setVisibility(View.GONE);
                    try {
                        holder.ninegrid.setVisibility(View.VISIBLE);
                        holder.ninegrid.showPic(nineGridViewWidth, clazzTime.eventImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This listener is set on every media or text row, even when the video block is
            // hidden. The tap passes the video URL and the thumbnail URL as the "url" and "imgUrl"
            // extras.
            holder.iv_video_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("url", clazzTime.videoUrl);
                    intent.putExtra("imgUrl", clazzTime.videoPicUrl);
                    mContext.startActivity(intent);
                }
            });
        }
        // The description goes through SmileyParser before display. The shared state array and
        // this position are passed along with it.
        if (clazzTime.eventInfo == null || clazzTime.eventInfo.equals("")) {
            holder.desc_textview.setVisibility(View.GONE);
        } else {
            holder.desc_textview.setVisibility(View.VISIBLE);
            holder.desc_textview.setText(smileyParser.replace(clazzTime.eventInfo, holder.desc_textview.getmTv()), sparseBooleanArray, position);
        }
        // Only a change to the collapsed state reaches changeListener; expanding is not reported.
        holder.desc_textview.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isOpen) {
                if (!isOpen) {
                    if (changeListener != null) {
                        changeListener.onChange(position);
                    }
                }
            }
        });
        holder.topic_name_title.setText(clazzTime.fullName + "老师");
        // If the time can't be parsed, the exception is printed and the TextView keeps the text it
        // already had, which on a recycled row is the previous post's time.
        try {
            holder.topic_time_title.setText(CommonTools.format(CommonTools.dateToLong(clazzTime.createTime)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The separator line is hidden only on the row at the last index, getCount() - 1.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // Delete appears only on the user's own posts, and its tap goes through MyOnClickItem to
        // the listener from setDelOnClickListener.
        if (uid.equals(clazzTime.userId)) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new MyOnClickItem(position));
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        if (CommonTools.isEmpty(clazzTime.avatar)) {
            holder.image_heard.setImageResource(R.mipmap.default_head);
        } else {
            // The avatar path is appended to Global.baseURL and requested at 50 by 50. An empty
            // avatar shows the bundled default head instead.
            LoadingImgUtil.displayImageWithImageSize(Global.baseURL + clazzTime.avatar, holder.image_heard, new ImageSize(50, 50),
                    null, true);
        }
        holder.image_heard.setOnClickListener(new UserIconListener(position));

        // commentNum and favouriteNum must be integer strings, since parseInt throws on null or
        // other text. Counts above 99 show as "99+", so 150 shows "99+" and 99 shows "99".
        if (Integer.parseInt(clazzTime.commentNum) > 99) {
            holder.comment.setText("99+");
        } else {
            holder.comment.setText(clazzTime.commentNum);
        }
        if (Integer.parseInt(clazzTime.favouriteNum) > 99) {
            holder.zan.setText("99+");
        } else {
            holder.zan.setText(clazzTime.favouriteNum);
        }

        // 根据isPinglun更换Icon样式
        if (CommonTools.isEmpty(clazzTime.isPinglun) || !clazzTime.isPinglun.equals("1")) {
            holder.comment_img.setImageResource(R.mipmap.class_dynamic_comment);
            holder.comment.setTextColor(mContext.getResources().getColor(R.color.light_grey14));
        } else {
            holder.comment_img.setImageResource(R.mipmap.hasclass_dynamic_comment);
            holder.comment.setTextColor(mContext.getResources().getColor(R.color.orange));
        }

        // isFavourite must not be null: "0" draws the plain like icon with grey text, and any
        // other value draws the highlighted icon with orange text.
        if (clazzTime.isFavourite.equals("0")) {
            holder.zan_img.setImageResource(R.mipmap.class_dynamic_zan);
            holder.zan.setTextColor(mContext.getResources().getColor(R.color.light_grey14));
        } else {
            holder.zan_img.setImageResource(R.mipmap.hasclass_dynamic_zan);
            holder.zan.setTextColor(mContext.getResources().getColor(R.color.orange));
        }
        // For both gift and red packet, "0" selects the "has" variant of the icon; an empty value
        // or any other value selects the plain one.
        if (!CommonTools.isEmpty(clazzTime.isSendGift) && clazzTime.isSendGift.equals("0")) {
            holder.gift_img.setImageResource(R.mipmap.hasliwu);
        } else {
            holder.gift_img.setImageResource(R.mipmap.liwu);
        }

        if (!CommonTools.isEmpty(clazzTime.isSendScore) && clazzTime.isSendScore.equals("0")) {
            holder.redpackage_img.setImageResource(R.mipmap.hashongbao);
        } else {
            holder.redpackage_img.setImageResource(R.mipmap.hongbao);
        }

        // An empty count hides its row; a count that is present must be an integer string. With
        // scoreCount "3", the text is the sendtip string, then 3, then the red-packet unit.
        if (!CommonTools.isEmpty(clazzTime.scoreCount) && Integer.parseInt(clazzTime.scoreCount) > 0) {
            holder.ll_paypackage.setVisibility(View.VISIBLE);
            holder.tv_redcount.setText(mContext.getString(R.string.sendtip) + clazzTime.scoreCount + "个红包");
        } else {
            holder.ll_paypackage.setVisibility(View.GONE);
        }

        if (!CommonTools.isEmpty(clazzTime.giftCount) && Integer.parseInt(clazzTime.giftCount) > 0) {
            holder.tv_giftcount.setText(mContext.getString(R.string.sendtip) + clazzTime.giftCount + "份礼物");
            holder.ll_paygift.setVisibility(View.VISIBLE);
        } else {
            holder.ll_paygift.setVisibility(View.GONE);
        }

        // The second divider is hidden only when both counts are present and both parse to 0. If
        // either count is empty the divider stays visible, even though both reward rows are then
        // hidden.
        if ((!CommonTools.isEmpty(clazzTime.scoreCount) && !CommonTools.isEmpty(clazzTime.giftCount) && Integer.parseInt(clazzTime.giftCount) == 0 && Integer.parseInt(clazzTime.scoreCount) == 0)) {
            holder.view_dividertwo.setVisibility(View.GONE);
        } else {
            holder.view_dividertwo.setVisibility(View.VISIBLE);
        }

        // New listener objects are created on every bind, so any state inside them, such as
        // ZanListener's request guard, lasts only until the row is bound again.
        holder.zan_ll.setOnClickListener(new ZanListener(position, holder.zan, holder.zan_img));
        holder.main.setOnClickListener(new ItemListener(position));
        holder.main.setOnLongClickListener(new ItemLongListener(position));
        holder.gift_img.setOnClickListener(new GiftOnClickListener(position));
        holder.redpackage_img.setOnClickListener(new RedPackageOnClickListener(position));
        // Both reward rows open the same detail screen, told apart by rewardType, and pass the
        // post's eventId, author id and createTime.
        holder.ll_paypackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detail = new Intent(mContext, ClassRewardDetailActivity.class);
                // 1=红包，0=礼物
                detail.putExtra("rewardType", "1");
                detail.putExtra("eventId", clazzTime.eventId);
                detail.putExtra("accessUserId", clazzTime.userId);
                detail.putExtra("createTime", clazzTime.createTime);
                mContext.startActivity(detail);
            }
        });
        holder.ll_paygift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detail = new Intent(mContext, ClassRewardDetailActivity.class);
                // 1=红包，0=礼物
                detail.putExtra("rewardType", "0");
                detail.putExtra("eventId", clazzTime.eventId);
                detail.putExtra("accessUserId", clazzTime.userId);
                detail.putExtra("createTime", clazzTime.createTime);
                // This cast requires the adapter's context to be a ClassDynamicActivity; with any
                // other context, tapping the gift row throws ClassCastException.
                detail.putExtra("isAvailable", ((ClassDynamicActivity) mContext).isAvailable);
                mContext.startActivity(detail);
            }
        });
        return convertView;
    }

    /**
     * Sizes the video thumbnail view before the image is shown. With a usable "w;h" videoSize, the
     * size is computed up front and the image is loaded at that size; otherwise the bitmap is
     * fetched first and sized from its own dimensions by the same rules.
     */
    private void showVideoImage(final ClassDynamic clazzTime, final ViewHolder finalHolder) {
        // videoListWidth caps the longer edge of the preview, and height is the 120 dp short edge
        // used when the video's own short side is not larger.
        final int videoListWidth = nineGridViewWidth - CommonTools.dip2px(mContext, 80);
        final int height = CommonTools.dip2px(mContext, 120);
        if (!CommonTools.isEmpty(clazzTime.videoSize)) {
            String[] sizes = clazzTime.videoSize.split(";");
            if (sizes.length == 2 && !CommonTools.isEmpty(sizes[0]) && !CommonTools.isEmpty(sizes[1])) {
                try {
                    int w = Integer.parseInt(sizes[0]);
                    int h = Integer.parseInt(sizes[1]);

                    // Example with videoListWidth 600 and height 360: "800;450" is wider than 600,
                    // so it becomes 600 by 450*600/800 = 337. "500;300" fits but is shorter than
                    // 360, so it becomes 360*500/300 = 600 by 360. "500;400" keeps 500 by 400.
                    if (w > h) { // 横向视频
                        if (w < videoListWidth) { // w小于最大宽度
                            if (h > height) { // h大于默认高度，使用原尺寸
                                finalHolder.iv_video_pic.getLayoutParams().width = w;
                                finalHolder.iv_video_pic.getLayoutParams().height = h;
                            } else { // 使用默认高度，按比例修改宽度
                                finalHolder.iv_video_pic.getLayoutParams().width = (int) (1.0 * height * w / h);
                                finalHolder.iv_video_pic.getLayoutParams().height = height;
                            }
                        } else { // w大于最大宽度     直接使用最大宽度
                            finalHolder.iv_video_pic.getLayoutParams().width = videoListWidth;
                            finalHolder.iv_video_pic.getLayoutParams().height = (int) (1.0 * h * videoListWidth / w);
                        }
                    } else {
                        if (h < videoListWidth) {
                            if (w > height) { // w大于默认高度，使用原尺寸
                                finalHolder.iv_video_pic.getLayoutParams().width = w;
                                finalHolder.iv_video_pic.getLayoutParams().height = h;
                            } else {
                                finalHolder.iv_video_pic.getLayoutParams().width = height;
                                finalHolder.iv_video_pic.getLayoutParams().height = (int) (1.0 * height * h / w);
                            }
                        } else { // h大于最大宽度     高度直接使用最大宽度
                            finalHolder.iv_video_pic.getLayoutParams().height = videoListWidth;
                            finalHolder.iv_video_pic.getLayoutParams().width = (int) (1.0 * w * videoListWidth / h);
                        }
                    }

                    // The image is requested at the same width and height just set on the layout
                    // params, so it loads at the size it will be shown.
                    LoadingImgUtil.displayLongImageSize(clazzTime.videoPicUrl, finalHolder.iv_video_pic, new ImageSize(finalHolder.iv_video_pic.getLayoutParams().width, finalHolder.iv_video_pic.getLayoutParams().height));

                    // Returning here skips the bitmap fallback, and this point is reached only
                    // when videoSize had two non-empty integer parts. A parse failure lands in the
                    // catch and falls through to the fallback.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Fallback when videoSize is missing or unusable: the bitmap is loaded first, and then the
        // view is sized from the bitmap's width and height with the same branches as above.
        LoadingImgUtil.getCacheImageBitmap(clazzTime.videoPicUrl, null, null, new LoadingImgUtil.onLoadingImageListener() {

            // A width of -1 is the LayoutParams match-parent value, so the placeholder spans the
            // row at the default 120 dp height.
            private void showFailImage() {
                finalHolder.iv_video_pic.setImageResource(R.mipmap.banner_onloading);

                finalHolder.iv_video_pic.getLayoutParams().width = -1;
                finalHolder.iv_video_pic.getLayoutParams().height = CommonTools.dip2px(mContext, 120);
            }

            // Used where the original size is kept: the view takes the bitmap's pixel width and
            // height.
            private void setImageBitmap(Bitmap bitmap) {
                finalHolder.iv_video_pic.setImageBitmap(bitmap);

                finalHolder.iv_video_pic.getLayoutParams().width = bitmap.getWidth();
                finalHolder.iv_video_pic.getLayoutParams().height = bitmap.getHeight();
            }

            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                // A null bitmap on completion is handled the same way as a load failure.
                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    if (w > h) { // 横向视频
                        if (w < videoListWidth) { // w小于最大宽度
                            if (h > height) { // h大于默认高度，使用原尺寸
                                setImageBitmap(bitmap);
                            } else { // 使用默认高度，按比例修改宽度
                                finalHolder.iv_video_pic.setImageBitmap(bitmap);
                                finalHolder.iv_video_pic.getLayoutParams().width = (int) (1.0 * height * w / h);
                                finalHolder.iv_video_pic.getLayoutParams().height = height;
                            }
                        } else { // w大于最大宽度     直接使用最大宽度
                            finalHolder.iv_video_pic.setImageBitmap(bitmap);
                            finalHolder.iv_video_pic.getLayoutParams().width = videoListWidth;
                            finalHolder.iv_video_pic.getLayoutParams().height = (int) (1.0 * h * videoListWidth / w);
                        }
                    } else {
                        if (h < videoListWidth) {
                            if (w > height) { // w大于默认高度，使用原尺寸
                                setImageBitmap(bitmap);
                            } else {
                                finalHolder.iv_video_pic.setImageBitmap(bitmap);
                                finalHolder.iv_video_pic.getLayoutParams().width = height;
                                finalHolder.iv_video_pic.getLayoutParams().height = (int) (1.0 * height * h / w);
                            }
                        } else { // h大于最大宽度     高度直接使用最大宽度
                            finalHolder.iv_video_pic.setImageBitmap(bitmap);
                            finalHolder.iv_video_pic.getLayoutParams().height = videoListWidth;
                            finalHolder.iv_video_pic.getLayoutParams().width = (int) (1.0 * w * videoListWidth / h);
                        }
                    }
                } else {
                    showFailImage();
                }
            }

            @Override
            public void onLoadingFailed() {
                showFailImage();
            }
        });
    }

    /**
     * Fills the share card from the article fields, whether just parsed or already stored, and
     * sets a tap action chosen by articleId.
     */
    private void showSharedUrlContent(final ViewHolder holder, final ClassDynamic clazzTime) {
        if (!CommonTools.isEmpty(clazzTime.articleImg)) {
            // A positive resource id from getFileImgResource is shown from resources in
            // article_img2, with no network load. Otherwise the remote preview is loaded into
            // article_img with "/big/" in its URL replaced by "/small/".
            int fileImgResource = CommonTools.getFileImgResource(clazzTime.articleImg);
            if (fileImgResource > 0) {
                holder.article_img.setVisibility(View.GONE);
                holder.article_img2.setVisibility(View.VISIBLE);
                holder.article_img2.setImageResource(fileImgResource);
            } else {
                holder.article_img.setVisibility(View.VISIBLE);
                holder.article_img2.setVisibility(View.GONE);
                if (CommonTools.isEmpty(clazzTime.articleImg)) {
                    holder.article_img.setImageResource(R.mipmap.icon);
                } else {
                    LoadingImgUtil.loadimg(clazzTime.articleImg.replace("/big/", "/small/"), holder.article_img, null, false);
                }
            }
        } else {
            // With no article image, the first image view is shown holding the bundled icon.
            holder.article_img.setVisibility(View.VISIBLE);
            holder.article_img2.setVisibility(View.GONE);

            if (CommonTools.isEmpty(clazzTime.articleImg)) {
                holder.article_img.setImageResource(R.mipmap.icon);
            } else {
                LoadingImgUtil.loadimg(clazzTime.articleImg + "", holder.article_img, null, false);
            }
        }
        holder.article_title.setText(clazzTime.articleTitle);
        holder.article_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                // An empty id opens DetailNewsActivity with the URL, image, title and description.
                // "unknow", set for an unrecognised six-part format, shows a dialog. Any other id,
                // including the literal "null" from the decoded format, opens
                // WebviewJavaScriptActivityS with that id as p_id.
                if (CommonTools.isEmpty(clazzTime.articleId)) {
                    bundle.putString("url", clazzTime.articleUrl);
                    bundle.putString("picurl", clazzTime.articleImg);
                    bundle.putString("title", clazzTime.articleTitle);
                    bundle.putString("newsCode", clazzTime.articleId);
                    bundle.putString("desc", clazzTime.articleDesc);
                    bundle.putBoolean("isShowTrueTitle", true);
                    CommonTools.startActivity(mContext, DetailNewsActivity.class, bundle);
                } else if (clazzTime.articleId.equals("unknow")) {
                    // The dialog's only button just dismisses it.
                    CustomSureDialog.getInstance().createAlertDialog(mContext, "当前版本不支持查看该链接，请下载最新的版本", "知道了", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            CustomSureDialog.getInstance().cancelAlertDialog();
                        }
                    });

                } else {
                    bundle.putString("p_id", clazzTime.articleId);
                    CommonTools.startActivity(mContext, WebviewJavaScriptActivityS.class, bundle);
                }
            }
        });
    }

    /**
     * Repaints the like and comment state of a row already on screen after its item has changed,
     * without a full rebind. view must be a row returned by getView so that its tag is a
     * ViewHolder. A wrong tag, a bad position or a non-numeric count throws inside the try, and
     * the update is silently dropped.
     */
    public void updateItemView(View view, int position) {
        if (view == null)
            return;
        try {
            ViewHolder holder = (ViewHolder) view.getTag();

            ClassDynamic classDynamic = list.get(position);
            holder.zan.setText("" + classDynamic.favouriteNum);

            if (CommonTools.isEmpty(classDynamic.isPinglun) || !classDynamic.isPinglun.equals("1")) {
                holder.comment_img.setImageResource(R.mipmap.class_dynamic_comment);
                holder.comment.setTextColor(mContext.getResources().getColor(R.color.light_grey14));
            } else {
                holder.comment_img.setImageResource(R.mipmap.hasclass_dynamic_comment);
                holder.comment.setTextColor(mContext.getResources().getColor(R.color.orange));
            }

            if (Integer.parseInt(classDynamic.commentNum) > 99) {
                holder.comment.setText("99+");
            } else {
                holder.comment.setText(classDynamic.commentNum);
            }

            if (classDynamic.isFavourite.equals("0")) {
                holder.zan_img.setImageResource(R.mipmap.class_dynamic_zan);
                holder.zan.setTextColor(mContext.getResources().getColor(R.color.light_grey14));
            } else {
                holder.zan_img.setImageResource(R.mipmap.class_dynamic_zan_selected);
                holder.zan.setTextColor(mContext.getResources().getColor(R.color.orange));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Reports a long press with the position captured at bind time. Returning true consumes the
     * event, so no click follows it, even when no listener is set.
     */
    private class ItemLongListener implements View.OnLongClickListener {
        private int position;

        public ItemLongListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemClick(v, position);
            }
            return true;
        }
    }

    private class GiftOnClickListener implements View.OnClickListener {
        int position;

        public GiftOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            onGiftClickListener.onGiftListener(position);
        }
    }

    private class RedPackageOnClickListener implements View.OnClickListener {
        int position;

        public RedPackageOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            onRedClickListener.onRedpackageListener(position);
        }
    }

    /**
     * Captures the item at construction. A tap on another user's avatar opens ProfileActivity if
     * FriendshipInfo lists them as a friend, and AddFriendActivity otherwise; a tap on the user's
     * own avatar only shows a toast.
     */
    class UserIconListener implements View.OnClickListener {

        private ClassDynamic clazzTime;
        private boolean add_flag;
        private boolean flag = true;

        public UserIconListener(int position) {
            clazzTime = list.get(position);
        }

        @Override
        public void onClick(View v) {
            boolean isfriend;

            // userId must not be null; it is compared against the uid read when the adapter was
            // created.
            if (!clazzTime.userId.equals(uid)) {
                isfriend = FriendshipInfo.getInstance().isFriend(clazzTime.userId);
                if (isfriend) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("identify", clazzTime.userId);
                    mContext.startActivity(intent);
                } else {
                    Intent person = new Intent(mContext, AddFriendActivity.class);
                    person.putExtra("id", clazzTime.userId);
                    mContext.startActivity(person);
                }
            } else {
                CommonTools.showToast(mContext, "亲，这是您自己哦");
            }
        }

    }

    /**
     * Taps on the row body go to the listener from setOnItemClickListener; with none set, the tap
     * does nothing.
     */
    private class ItemListener implements View.OnClickListener {
        private int position;

        public ItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            if (itemListener != null) {
                itemListener.onItemClick(v, position);
            }
        }
    }

    /**
     * Toggles the like on a post. The same request is sent for both like and unlike, the response
     * body is not read, and success flips whatever state the item holds at that moment.
     */
    class ZanListener implements View.OnClickListener {

        private ClassDynamic clazzTime;
        private TextView zannum;
        private Boolean flag = true;
        private ImageView zan_img;

        public ZanListener(int position, TextView zannum, ImageView zan_img) {
            clazzTime = list.get(position);
            this.zannum = zannum;
            this.zan_img = zan_img;
        }

        @Override
        public void onClick(View v) {
            // The endpoint is built from the post's classId and eventId under Global.UrlApi.
            String url = Global.UrlApi + "api/v2/classes/" + clazzTime.classId + "/events/" + clazzTime.eventId;
            // flag stops this listener from sending a second request while one is pending. It is
            // reset on success or error, so after a failed request the user can tap again to
            // retry.
            if (flag) {
                flag = false;
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().requestData(url, header, null, 0, new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        // Unliking lowers the count but never below 0, so "5" becomes "4" and "0"
                        // stays "0"; liking adds one. The new state is written to the item, to the
                        // views this listener was built with, and through
                        // ClassDynamicManager.updateZan.
                        if (clazzTime.isFavourite.equals("1")) {
                            clazzTime.isFavourite = "0";
                            zan_img.setImageResource(R.mipmap.class_dynamic_zan);
                            if (Integer.parseInt(clazzTime.favouriteNum) > 0) {
                                clazzTime.favouriteNum = (Integer.parseInt(clazzTime.favouriteNum) - 1) + "";
                            }
                            zannum.setText(clazzTime.favouriteNum);
                            zannum.setTextColor(mContext.getResources().getColor(R.color.light_grey14));
                            ClassDynamicManager.getInstance(mContext).updateZan(clazzTime.eventId, "0", clazzTime.favouriteNum, clazzTime.userId);
                        } else {
                            clazzTime.isFavourite = "1";
                            zan_img.setImageResource(R.mipmap.hasclass_dynamic_zan);
                            clazzTime.favouriteNum = (Integer.parseInt(clazzTime.favouriteNum) + 1) + "";
                            zannum.setText(clazzTime.favouriteNum);
                            zannum.setTextColor(mContext.getResources().getColor(R.color.orange));
                            ClassDynamicManager.getInstance(mContext).updateZan(clazzTime.eventId, "1", clazzTime.favouriteNum, clazzTime.userId);
                        }
                        flag = true;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        flag = true;
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

        }
    }

    /**
     * Handles the delete tap, which is bound only on the user's own posts.
     */
    private class MyOnClickItem implements View.OnClickListener {
        private int position;

        public MyOnClickItem(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, position);
            }
        }
    }

    /**
     * Both listeners are optional; their click wrappers check for null before calling them.
     */
    private onDelClickListener mListener = null;
    private onItemClickListener itemListener = null;

    public void setDelOnClickListener(onDelClickListener listener) {
        this.mListener = listener;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setOnLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnExpandableChangeListener(OnExpandableChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Each callback receives the tapped view and the row position captured when the row was last
     * bound.
     */
    public interface onDelClickListener {
        public void onItemClick(View v, int position);
    }

    public interface onItemClickListener {
        public void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemClick(View v, int position);
    }

    public interface OnExpandableChangeListener {
        public void onChange(int position);
    }

    /**
     * Holds the views of one inflated row, looked up once and kept in the row's tag.
     */
    static class ViewHolder {
        TextView comment;
        LinearLayout comment_ll;
        TextView zan;
        LinearLayout zan_ll;
        TextView delete;
        TextView article_title;
        TextView topic_time_title;
        TextView topic_name_title;
        RectImageView image_heard;
        NewNineGridlayout ninegrid;
        RelativeLayout image_relative;
        ExpandableTextView desc_textview;
        LinearLayout article_ll;
        ImageView article_img;
        ImageView article_img2;
        ImageView zan_img;
        RelativeLayout main;
        CustomImageView oneimage;
        View line;
        ImageView comment_img;
        ImageView gift_img;
        ImageView redpackage_img;
        LinearLayout ll_paygift;
        LinearLayout ll_paypackage;
        TextView tv_redcount;
        TextView tv_giftcount;
        View view_dividertwo;
        RelativeLayout rl_video;
        ImageView iv_video_pic;
    }
}
