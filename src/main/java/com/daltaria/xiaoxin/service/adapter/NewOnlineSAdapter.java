/*
 * Binds a list of Article objects to RecyclerView rows. Each row shows either a full post or a
 * promoted card, chosen by whether isTuiguang is empty. A full post has a publisher header, time,
 * title, a picture or kejian preview, and collect, comment and share counters; a promoted card has
 * an image, an abstract and one tag button. onBindViewHolder reads the Article at the row's
 * position and wires the clicks: share, header, name and whole-row taps go to listeners the host
 * sets through SetShare, setOnXuetangNumClickListener and SetonItemClick, while collect taps call
 * collection or delCollect. Those two methods send a request with the uid and token read in the
 * constructor, write the result into the same Article and into OnlineSchoolArticleManager, and
 * then refresh every row.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.OnlineSchoolArticleManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.onlineschool.NewOnlinesSchoolActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 云校园发文列表Adapter
 */
public class NewOnlineSAdapter extends RecyclerView.Adapter<NewOnlineSAdapter.MyViewHolder> {

    /**
     * Stays null until setOnXuetangNumClickListener is called; the header and name click handlers
     * call it without a check, so the host must set it before rows can be tapped.
     */
    private OnXuetangNumClickListener mOnXuetangNumClickListener;
    /**
     * Set by SetonItemClick and used by both row kinds, so the host must set it before any row is
     * tapped.
     */
    private OnAllItemClickListen onAllItemClickListen;
    /**
     * Set by SetShare; the share click calls it directly once the article passes the deleted
     * check.
     */
    private ShareAbout shareAbout;
    private Context context;
    /**
     * Shared by every bind for the comment icon only; the collect branch declares its own local
     * img, so this field just holds the last comment drawable built.
     */
    private Drawable img;
    private ArrayList<Article> list;
    /**
     * Together with collectId, this is used by collection and delCollect only in the branch where
     * the list entry at the position is null.
     */
    private String articleId = "";
    private String collectId = "";
    /**
     * Read once at construction, so a later login change in UserPreference is not seen by this
     * adapter's requests.
     */
    private final String uid;
    private final String token;
    /**
     * Screen width minus a 12dp margin on each side. For example, on a 1080 px wide screen where
     * dip2px turns 12dp into 36 px, the width is 1080 - 72 = 1008 px.
     */
    private final int imageWidth;

    public NewOnlineSAdapter(Context context, ArrayList<Article> list) {
        this.context = context;
        this.list = list;
        this.uid = UserPreference.getInstance(context).getUid();
        this.token = UserPreference.getInstance(context).getToken();
        imageWidth = CommonTools.getScreenWidth(context) - CommonTools.dip2px(context, 12.0F) * 2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Inflating with a null parent means the root's layout_* attributes in
        // new_onlineschool_item are not applied relative to the RecyclerView.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.new_onlineschool_item, null));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // The listeners below capture this position and this Article. Every change made by this
        // adapter ends in notifyDataSetChanged, which rebinds the row, so the captured values are
        // replaced on the next bind.
        final Article article = list.get(position);
        // An empty isTuiguang means a normal post; any other value renders the promoted card in
        // the else branch.
        if (CommonTools.isEmpty(article.isTuiguang)) {
            holder.item.setVisibility(View.VISIBLE);
            holder.linear_other.setVisibility(View.GONE);

            holder.name.setText(article.platName);
            holder.time.setText(CommonTools.format(CommonTools.dateToLong(article.s_creater_time)));
            holder.details.setText(article.s_title);
            LoadingImgUtil.loadimg(article.platImg, holder.headerImg, null, false);
            // An empty collectId, or the text "null" in any letter case, counts as not collected.
            // The collect click uses the same test, so the icon shown and the action taken agree.
            if (CommonTools.isEmpty(article.collectId) || article.collectId.equalsIgnoreCase("null")) {
                // 用户未收藏
                if (article.s_collect_num != 0) {
                    Drawable img = context.getResources().getDrawable(R.mipmap.btn_like_nor);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so each
                    // icon is sized to its own minimum width and height first.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    holder.collect_num.setText(article.s_collect_num + "");
                    holder.collect_num.setTextColor(context.getResources().getColor(R.color.color_gray));
                    holder.collect_num.setCompoundDrawables(img, null, null, null);
                } else if (article.s_collect_num == 0) {
                    Drawable img = context.getResources().getDrawable(R.mipmap.btn_like_nor);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    holder.collect_num.setText("收藏");
                    holder.collect_num.setTextColor(context.getResources().getColor(R.color.color_gray));
                    holder.collect_num.setCompoundDrawables(img, null, null, null);
                }
            } else {
                // When collected, the selected icon and online_text colour are used, and the count
                // is shown as a number even when it is 0.
                Drawable img = context.getResources().getDrawable(R.mipmap.btn_like_sel);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.collect_num.setText(article.s_collect_num + "");
                holder.collect_num.setTextColor(context.getResources().getColor(R.color.online_text));
                holder.collect_num.setCompoundDrawables(img, null, null, null);
            }

            // A non-zero comment count shows the number, with the selected icon only when
            // commentId is non-empty. A zero count shows "评论" with the unselected icon, whatever
            // commentId holds.
            if (article.s_comment_num != 0) {
                // 用户是否评论过
                if (!CommonTools.isEmpty(article.commentId)) {
                    img = context.getResources().getDrawable(R.mipmap.btn_review_sel);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    holder.pinglun_num.setTextColor(context.getResources().getColor(R.color.online_text));
                } else {
                    img = context.getResources().getDrawable(R.mipmap.btn_review_nor);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    holder.pinglun_num.setTextColor(context.getResources().getColor(R.color.color_gray));

                }
                holder.pinglun_num.setText(article.s_comment_num + "");
                holder.pinglun_num.setCompoundDrawables(img, null, null, null);

            } else {
                img = context.getResources().getDrawable(R.mipmap.btn_review_nor);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.pinglun_num.setTextColor(context.getResources().getColor(R.color.color_gray));
                holder.pinglun_num.setText("评论");
                holder.pinglun_num.setCompoundDrawables(img, null, null, null);
            }

            // s_type "0" and "1" show the picture area, and "1" also shows the tubiao overlay; "2"
            // shows the kejian block instead.
            if (article.s_type.equals("0") || article.s_type.equals("1")) {
                holder.layout_aboutImg.setVisibility(View.VISIBLE);
                holder.layout_kejian.setVisibility(View.GONE);
                if (article.s_type.equals("1")) {
                    holder.tubiao_img.setVisibility(View.VISIBLE);
                } else {
                    holder.tubiao_img.setVisibility(View.GONE);
                }
                // The picture is requested at the side-margin width computed in the constructor
                // and a fixed 160dp height.
                LoadingImgUtil.displayLongImageSize(article.s_pic,holder.detail_img, new ImageSize(imageWidth, CommonTools.dip2px(context, 160.0F)));
            } else if (article.s_type.equals("2")) {
                holder.layout_aboutImg.setVisibility(View.GONE);
                holder.layout_kejian.setVisibility(View.VISIBLE);
                holder.kejian_title.setText(article.s_title);
                // The icon is picked from the text after the last dot of s_url. For example,
                // ".../notes.pdf" gives "pdf"; with no dot, lastIndexOf returns -1, so
                // substring(0) passes the whole URL.
                holder.kejian_img.setImageResource(CommonTools.getFileBigImgResource2(article.s_url.substring(article.s_url.lastIndexOf(".") + 1)));
            }

            // Tapping the picture opens ClazzPhotoActivity with s_pic, starting index 0, source
            // "onlineschool" and the question flag set to true.
            holder.detail_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", 0);
                    bundle.putString("pics", article.s_pic);
                    bundle.putString("from", "onlineschool");
                    bundle.putBoolean("question", true);

                    CommonTools.startActivity(context, ClazzPhotoActivity.class, bundle);
                }
            });

            holder.collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires this adapter to have been built with a
                    // NewOnlinesSchoolActivity as its context. The action label is added to its
                    // functionNames before the request is sent.
                    NewOnlinesSchoolActivity activity = (NewOnlinesSchoolActivity) context;
                    if (!TextUtils.isEmpty(article.collectId) && !article.collectId.equalsIgnoreCase("null")) {
                        activity.functionNames.add("取消收藏");
                        delCollect(position);
                    } else {
                        //收藏
                        if (article.s_isdel.equals("0")) {
                            CommonTools.showToast(NewOnlineSAdapter.this.context, "该文章已删除");
                        } else {
                            activity.functionNames.add("收藏");
                            collection(position);
                        }

                    }
                }
            });


            holder.fenxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing uses the same deleted check as collecting before handing the
                    // position to the host's ShareAbout.
                    if (article.s_isdel.equals("0")) {
                        CommonTools.showToast(NewOnlineSAdapter.this.context, "该文章已删除");
                    } else {
                        shareAbout.share(position);
                    }

                }
            });


            // The header image and the name both route to the same listener with the row position.
            holder.headerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnXuetangNumClickListener.onXuetangnumClick(position);
                }
            });
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnXuetangNumClickListener.onXuetangnumClick(position);
                }
            });
            // A tap anywhere else on a normal post goes to the host's item listener.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAllItemClickListen.onItemclick(position);
                }
            });
        } else {
            // A promoted card hides the whole post layout and the tubiao overlay, because a
            // recycled holder may still show them from an earlier normal bind.
            holder.item.setVisibility(View.GONE);
            holder.tubiao_img.setVisibility(View.GONE);
            holder.linear_other.setVisibility(View.VISIBLE);
            LoadingImgUtil.displayLongImageSize(article.s_pic,holder.img_other, null);
            holder.tv_jieshao.setText(article.s_abstract);
            // The s_tag text selects which one of the three tag buttons is visible.
            if(article.s_tag.equals("活动")){
                holder.bt_recommend.setVisibility(View.GONE);
                holder.bt_activity.setVisibility(View.VISIBLE);
                holder.bt_extension.setVisibility(View.GONE);
            }else if(article.s_tag.equals("推荐")){
                holder.bt_recommend.setVisibility(View.VISIBLE);
                holder.bt_activity.setVisibility(View.GONE);
                holder.bt_extension.setVisibility(View.GONE);
            }else if(article.s_tag.equals("推广")){
                holder.bt_recommend.setVisibility(View.GONE);
                holder.bt_activity.setVisibility(View.GONE);
                holder.bt_extension.setVisibility(View.VISIBLE);
            }

            // Promoted cards report taps through the same listener as normal posts, so the host
            // tells them apart by the Article at that position.
            holder.linear_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAllItemClickListen.onItemclick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The list is the reference passed to the constructor, so the caller must notify the
        // adapter after changing it.
        return list.size();
    }

    /**
     * Both layouts exist in every row and are only shown or hidden, so each view is looked up once
     * here and reused on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout item;
        private final RelativeLayout relation_xuetang;
        private final ImageView headerImg;
        private final TextView name;
        private final TextView time;
        private final TextView details;
        private final RelativeLayout layout_aboutImg;
        private final ImageView detail_img;
        private final ImageView tubiao_img;
        private final RelativeLayout layout_kejian;
        private final ImageView kejian_img;
        private final TextView kejian_title;
        private final LinearLayout collect;
        private final TextView collect_num;
        private final LinearLayout pinglun;
        private final TextView pinglun_num;
        private final LinearLayout fenxiang;
        private final LinearLayout linear_other;
        private final ImageView img_other;
        private final TextView tv_jieshao;
        private final Button bt_recommend;
        private final Button bt_activity;
        private final Button bt_extension;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.linearlayout_item);
            relation_xuetang = (RelativeLayout) itemView.findViewById(R.id.relation_xuetang);
            headerImg = (ImageView) itemView.findViewById(R.id.header);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            details = (TextView) itemView.findViewById(R.id.details);
            layout_aboutImg = (RelativeLayout) itemView.findViewById(R.id.layout_imgOrvideo);
            detail_img = (ImageView) itemView.findViewById(R.id.detail_img);
            tubiao_img = (ImageView) itemView.findViewById(R.id.tubiao);
            layout_kejian = (RelativeLayout) itemView.findViewById(R.id.layout_kejian);
            kejian_img = (ImageView) itemView.findViewById(R.id.kejian_img);
            kejian_title = (TextView) itemView.findViewById(R.id.title);
            collect = (LinearLayout) itemView.findViewById(R.id.collect);
            collect_num = (TextView) itemView.findViewById(R.id.collect_number);
            pinglun = (LinearLayout) itemView.findViewById(R.id.pinglun);
            pinglun_num = (TextView) itemView.findViewById(R.id.pinglun_number);
            fenxiang = (LinearLayout) itemView.findViewById(R.id.fenxiang);
            linear_other = (LinearLayout) itemView.findViewById(R.id.linear_other);
            img_other = (ImageView) itemView.findViewById(R.id.img_other);
            tv_jieshao = (TextView) itemView.findViewById(R.id.jieshao);
            bt_recommend = (Button) itemView.findViewById(R.id.bt_recommend);
            bt_activity = (Button) itemView.findViewById(R.id.bt_activity);
            bt_extension = (Button) itemView.findViewById(R.id.bt_extension);
        }
    }


    /**
     * Marks the article at position as collected. It posts a JSON body with platId, articleId and
     * opt 2 to v1/operation, with Uid and AccessToken in the map.
     */
    private void collection(final int position) {
        if (NetworkUtils.isNetworkAvailable(context)) {


            try {
                final Article article = list.get(position);

                String url = Global.BoBoApi + "v1/operation";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                JSONObject json = new JSONObject();
                // If the list entry is null, the body stays as an empty JSON object.
                if (article != null) {
                    try {
                        json.put("platId", article.platId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    json.put("articleId", article.p_id);
                    json.put("opt", 2);
                }
                NetConnectTools.getInstance().postData(url, map, null, json.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The response's hkey becomes the article's collectId, which makes the
                            // row count as collected on the next bind.
                            JSONObject json = new JSONObject(result);
                            if (article != null) {
                                article.collectId = json.getString("hkey");
                            } else {
                                collectId = json.getString("hkey");
                            }
                            if (article != null) {
                                // The stored copy is updated with the same key so it matches what
                                // the row shows.
                                OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, article.p_id, article.collectId);
                            } else {
                                OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, articleId, collectId);
                            }
                            // The count goes up locally instead of being re-read; for example 3
                            // becomes 4, and the full refresh redraws the row with the selected
                            // icon and 4.
                            article.s_collect_num++;
                            NewOnlineSAdapter.this.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Only an HttpException whose body contains "article.have.collect" leads
                        // to the collectId lookup; every other failure shows the generic retry
                        // toast. The error is logged in every case.
                        if (ex instanceof HttpException) {
                            HttpException exception = (HttpException) ex;
                            String result = exception.getResult();
                            if (!CommonTools.isEmpty(result)) {
                                if (result.contains("article.have.collect")) {
                                    CommonTools.showToast(context, "该文章已经收藏了");
                                    if (article != null) {
                                        // The server says this article is already collected but
                                        // gave no key. The article is read again for its
                                        // collectId, so that onBindViewHolder and the collect
                                        // click treat it as collected and the delete sends that
                                        // id. The count and the saved record are left as they
                                        // were, and nothing is refreshed here, so the row
                                        // changes only on its next bind.
                                        NetConnectTools.getInstance().getData(Global.BoBoApi + "v1/getArticle/" + article.p_id, map, new NetConnectTools.CallBackListen() {
                                            @Override
                                            public void onSuccess(String result) {
                                                try {
                                                    article.collectId = new JSONObject(result).getString("collectId");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                CommonTools.outputError(ex);
                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });
                                    }
                                } else {
                                    CommonTools.showToast(context, "收藏失败，请重试");
                                }
                            } else {
                                CommonTools.showToast(context, "收藏失败，请重试");
                            }
                        } else {
                            CommonTools.showToast(context, "收藏失败，请重试");
                        }
                        CommonTools.outputError(ex);

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Without a network, only a toast is shown and nothing is sent.
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * 取消收藏
     *
     * @param position 文章在列表中的位置
     */
    private void delCollect(final int position) {
        // Removes the collect record named by the article's collectId. That id is placed in the
        // v1/delCollect path and sent through requestData with mode 1 and the same Uid and
        // AccessToken map.
        if (NetworkUtils.isNetworkAvailable(context)) {

            final Article article = list.get(position);
            String collectionId;
            if (article != null) {
                collectionId = article.collectId;
            } else {
                collectionId = collectId;
            }
            String url = Global.BoBoApi + "v1/delCollect/" + collectionId;
            ArrayMap<String, String> ap = new ArrayMap<String, String>();
            ap.put("Uid", uid);
            ap.put("AccessToken", token);
            NetConnectTools.getInstance().requestData(url, ap, null, 1, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    try {
                        // On success the count goes down by one and collectId becomes "", which
                        // the bind code reads as not collected. The stored copy is cleared too,
                        // then every row is redrawn.
                        article.s_collect_num--;
                        if (article != null) {
                            article.collectId = "";
                            OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, article.p_id, article.collectId);
                        } else {
                            collectId = "";
                            OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, articleId, collectId);
                        }

                        NewOnlineSAdapter.this.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure nothing local changes, so the row still shows the article as
                    // collected.
                    CommonTools.showToast(context, "取消失败");
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(context, R.string.useless_network);
        }

    }

    /**
     * Must be called before any share tap on a non-deleted article.
     */
    public void SetShare(ShareAbout shareAbout) {

        this.shareAbout = shareAbout;
    }

    //点击所有item 接口
    public interface OnAllItemClickListen {
        /**
         * Receives the adapter position of the tapped row, for normal posts and promoted cards
         * alike.
         */
        public void onItemclick(int position);
    }

    /**
     * Sets the listener used by header and name taps.
     */
    public void setOnXuetangNumClickListener(OnXuetangNumClickListener listener) {
        this.mOnXuetangNumClickListener = listener;

    }

    /**
     * 学堂数字跳转监听
     */
    public interface OnXuetangNumClickListener {
        /**
         * Receives the position of the row whose header image or name was tapped.
         */
        public void onXuetangnumClick(int position);
    }

    /**
     * Sets the listener used for whole-row taps on both row kinds.
     */
    public void SetonItemClick(OnAllItemClickListen l) {
        this.onAllItemClickListen = l;
    }

    /**
     * 分享
     */
    public interface ShareAbout {
        /**
         * Receives the position of the article to share; it is only called for articles whose
         * s_isdel is not "0".
         */
        public void share(int position);
    }

}
