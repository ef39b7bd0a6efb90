/*
 * Feeds a ListView from one mixed list holding native ad entries (NativeMediaADData) and question
 * entries (QuetionDataBean), choosing the row layout by each entry's runtime class. getView builds
 * or recycles a holder per row type and binds it: ads get icon, poster, texts, an action label and
 * optional inline video, while questions get author, content, up to three pictures, type, points
 * and up to three answer previews. Row and answer-button taps are forwarded to an external
 * MyClickListener. Avatar and picture taps start activities from here. updateDownloadingItem,
 * resumeVideo and stopVideo walk the currently visible rows through mListView, so they depend on
 * the three-argument constructor.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.model.NewRewardAnswerData.QuetionDataBean.AnswerListBean;
import com.daltaria.xiaoxin.model.NewRewardAnswerData.QuetionDataBean.QuestionBean;
import com.daltaria.xiaoxin.service.ask.AskAndAnswerActivity;
import com.daltaria.xiaoxin.service.ask.DetailQuestionActivity;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.RewardAnswerCommentView;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;
import java.util.List;

public class RewardAnswerAdapter extends BaseAdapter {
    /**
     * Raw list mixing ad and question objects; the constructors replace it with the caller's list
     * reference, so entries the caller adds show after notifyDataSetChanged.
     */
    private List list = new ArrayList();
    /**
     * Read once at construction and compared against question creators in HeadIconClick; a user
     * change needs a new adapter to be seen.
     */
    private String uid = "";
    private String token = "";
    /**
     * Set only by the three-argument constructor; the visible-row methods dereference it directly.
     */
    private ListView mListView;
    private Context mContext;
    /**
     * One parser is shared by the question content view and all three answer preview views.
     */
    private SmileyParser smileyParser;

    /**
     * View type ids must lie in 0..getViewTypeCount()-1 for ListView recycling, which is why
     * TYPE_COUNT is 2.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_COUNT = 2;

    private LinearLayout rootView;
    private boolean add_flag;
    //自定义条目点击回调接口
    public interface MyClickListener{
        /**
         * Receives the question bean and the adapter position of the tapped row.
         */
        void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean view, int pos);
    }

    /**
     * When null, row taps and answer-button taps do nothing beyond building their local bundles.
     */
    private MyClickListener listener;

    public MyClickListener getListener() {
        return listener;
    }

    public void setListener(MyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Without a ListView, updateDownloadingItem, resumeVideo and stopVideo cannot be used with
     * this adapter.
     */
    public RewardAnswerAdapter(List list, Context mContext) {
        uid = UserPreference.getInstance(mContext).getUid();
        token = UserPreference.getInstance(mContext).getToken();
        this.list = list;
        this.mContext = mContext;
        smileyParser = new SmileyParser(mContext);
    }

    /**
     * Use this form when the caller needs in-place ad label refreshes or video pause and resume on
     * visible rows.
     */
    public RewardAnswerAdapter(List list, Context mContext, ListView mListView) {
        uid = UserPreference.getInstance(mContext).getUid();
        token = UserPreference.getInstance(mContext).getToken();
        this.list = list;
        this.mContext = mContext;
        smileyParser = new SmileyParser(mContext);
        this.mListView = mListView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when entries are inserted before a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        // Negative positions, which the visible-row loops can produce when header rows are on
        // screen, fall back to TYPE_ITEM.
        if (position < 0) {
            return type;
        }
        // Past the end returns -1, ListView's ignore type, so such a row is never recycled; for a
        // three-entry list, position 3 gives -1.
        if (position > list.size() - 1) {
            type = -1;
        } else if (list.get(position) instanceof NativeMediaADData) {
            type = TYPE_BANNER;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        BannerHolder bannerHolder = null;
        switch (type) {
            case TYPE_BANNER:
                if (convertView == null) {
                    bannerHolder = new BannerHolder();
                    // Inflated without a parent, so layout params come from the ListView when the
                    // row is attached.
                    convertView = View.inflate(mContext, R.layout.tencent_ads, null);
                    bannerHolder.mediaView = (MediaView) convertView.findViewById(R.id.gdt_media_view);
                    bannerHolder.adInfoContainer = (RelativeLayout) convertView.findViewById(R.id.ad_info);
                    bannerHolder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
                    bannerHolder.poster = (ImageView) convertView.findViewById(R.id.img_poster);
                    bannerHolder.name = (TextView) convertView.findViewById(R.id.text_title);
                    bannerHolder.desc = (TextView) convertView.findViewById(R.id.text_desc);
                    bannerHolder.download = (Button) convertView.findViewById(R.id.btn_download);
                    bannerHolder.play = (Button) convertView.findViewById(R.id.btn_play);

                    convertView.setTag(bannerHolder);
                } else {
                    bannerHolder = (BannerHolder) convertView.getTag();
                }
                // Captured as final so the click listener and media binding below refer to this
                // row's ad, not a later one reusing the view.
                final NativeMediaADData ad = (NativeMediaADData) list.get(position);
                // Icon is requested at a fixed 100 by 100 size; the poster uses the long-image
                // loader.
                LoadingImgUtil.displayImageWithImageSize(ad.getIconUrl(), bannerHolder.logo, new ImageSize(100,100), null, false);
                LoadingImgUtil.displayLongImageSize(ad.getImgUrl(), bannerHolder.poster, null);
                bannerHolder.poster.setVisibility(View.VISIBLE);
                bannerHolder.name.setText(ad.getTitle());
                bannerHolder.desc.setText(ad.getDesc());
                // Exposure is reported on every bind, including each time the row scrolls back
                // into view.
                ad.onExposured(bannerHolder.adInfoContainer);

                // A fresh listener per bind replaces the one left by the ad that previously used
                // this recycled view.
                bannerHolder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.onClicked(v);
                    }
                });
                // Non-app ads always show the browse label; app ads map status 0, 1, 2, 4, 8 and
                // 16 to download, launch, update, downloading, install and retry labels, and any
                // other status to browse. updateDownloadingItem repeats this mapping, so keep both
                // in step.
                if(!ad.isAPP()) {
                    bannerHolder.download.setText("浏览");
                } else {
                    switch (ad.getAPPStatus()) {
                        case 0:
                            bannerHolder.download.setText("下载");
                            break;
                        case 1:
                            bannerHolder.download.setText("启动");
                            break;
                        case 2:
                            bannerHolder.download.setText("更新");
                            break;
                        case 4:
                            bannerHolder.download.setText("下载中");
                            break;
                        case 8:
                            bannerHolder.download.setText("安装");
                            break;
                        case 16:
                            bannerHolder.download.setText("下载失败，重新下载");
                            break;
                        default:
                            bannerHolder.download.setText("浏览");
                            break;
                    }
                }

                // Reset to poster mode first, because a recycled row may still be showing the
                // previous ad's video.
                bannerHolder.mediaView.setVisibility(View.GONE);
                bannerHolder.poster.setVisibility(View.VISIBLE);
                // Video only replaces the poster once the ad reports its video is loaded;
                // otherwise the poster stays.
                if (ad.isVideoAD() && ad.isVideoLoaded()) {
                    bannerHolder.mediaView.setVisibility(View.VISIBLE);
                    bannerHolder.poster.setVisibility(View.GONE);
                    // The media view is bound before play starts, and playback state is later
                    // driven by resumeVideo, stopVideo and destroyVideo.
                    ad.bindView(bannerHolder.mediaView, true);
                    ad.play();

                    // Every callback is empty, so video events change nothing in the row.
                    ad.setMediaListener(new MediaListener() {
                        @Override
                        public void onVideoReady(long videoDuration) {

                        }

                        @Override
                        public void onVideoStart() {

                        }

                        @Override
                        public void onVideoPause() {

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onVideoError(int errorCode) {

                        }

                        @Override
                        public void onReplayButtonClicked() {

                        }

                        @Override
                        public void onADButtonClicked() {

                        }

                        @Override
                        public void onFullScreenChanged(boolean inFullScreen) {

                        }
                    });
                }
                break;
            case TYPE_ITEM:
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    // Inflated without a parent, like the ad row.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ask_item, null);
                    viewHolder.username = (TextView) convertView.findViewById(R.id.topic_name_title);
                    viewHolder.usericon = (RectImageView) convertView.findViewById(R.id.image_heard);
                    viewHolder.content = (MTextView) convertView.findViewById(R.id.desc_title_two);
                    viewHolder.point = (TextView) convertView.findViewById(R.id.tv_point);
                    viewHolder.course = (TextView) convertView.findViewById(R.id.tv_course);
                    viewHolder.ljqd = (TextView) convertView.findViewById(R.id.tv_ljqd);
                    // The layout's original colors are saved once at inflation so the answer
                    // button can be restored after being tinted for another question.
                    viewHolder.ljqdColors = viewHolder.ljqd.getTextColors();
                    viewHolder.time = (TextView) convertView.findViewById(R.id.topic_time_title);
                    viewHolder.all_image = (RelativeLayout) convertView.findViewById(R.id.all_image);
                    viewHolder.tv_kongbai = (TextView) convertView.findViewById(R.id.tv_kongbai);
                    viewHolder.main = convertView.findViewById(R.id.main);
                    viewHolder.ll_nodata = (LinearLayout) convertView.findViewById(R.id.ll_nodata);
                    viewHolder.img_solve = (ImageView) convertView.findViewById(R.id.img_solve);
                    viewHolder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
                    viewHolder.more_comment = (TextView) convertView.findViewById(R.id.more_comment);
                    viewHolder.ll_addPic3 = convertView.findViewById(R.id.ll_addPic3);
                    viewHolder.answer_layout = convertView.findViewById(R.id.answer_layout);
                    viewHolder.comment_layout = convertView.findViewById(R.id.comment_layout);
                    viewHolder.more_comment_layout = convertView.findViewById(R.id.more_comment_layout);
                    viewHolder.three_oneimg = (ImageView) convertView.findViewById(R.id.three_oneimg);
                    viewHolder.three_twoimg = (ImageView) convertView.findViewById(R.id.three_twoimg);
                    viewHolder.three_threeimg = (ImageView) convertView.findViewById(R.id.three_threeimg);
                    viewHolder.imageView16 = (ImageView) convertView.findViewById(R.id.imageView16);
                    viewHolder.ll_addcomment = (LinearLayout) convertView.findViewById(R.id.ll_addcomment);
                    viewHolder.rec_first = (RewardAnswerCommentView) convertView.findViewById(R.id.rec_first);
                    // Each of the three answer previews is given the shared parser once, when the
                    // row is first created.
                    viewHolder.rec_first.setSmileyParser(smileyParser);
                    viewHolder.rec_second = (RewardAnswerCommentView) convertView.findViewById(R.id.rec_second);
                    viewHolder.rec_second.setSmileyParser(smileyParser);
                    viewHolder.rec_third = (RewardAnswerCommentView) convertView.findViewById(R.id.rec_third);
                    viewHolder.rec_third.setSmileyParser(smileyParser);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Any entry that is not an ad is cast to a question entry, so other types in the
                // list would throw ClassCastException here.
                final NewRewardAnswerData.QuetionDataBean data = (NewRewardAnswerData.QuetionDataBean) list.get(position);

                // An entry without a question renders as the no-data placeholder; the break skips
                // all remaining binding, and the row listener is cleared so a recycled row does
                // not keep the previous question's tap.
                if (data.getQuestion() == null) {
                    viewHolder.ll_nodata.setVisibility(View.VISIBLE);
                    viewHolder.main.setVisibility(View.GONE);
                    viewHolder.ll_addPic3.setVisibility(View.GONE);
                    viewHolder.answer_layout.setVisibility(View.GONE);
                    viewHolder.comment_layout.setVisibility(View.GONE);
                    viewHolder.more_comment_layout.setVisibility(View.GONE);
                    viewHolder.rootView.setOnClickListener(null);
                    break;
                } else {
                    viewHolder.ll_nodata.setVisibility(View.GONE);
                    viewHolder.main.setVisibility(View.VISIBLE);
                    viewHolder.ll_addPic3.setVisibility(View.VISIBLE);
                    viewHolder.answer_layout.setVisibility(View.VISIBLE);
                    viewHolder.comment_layout.setVisibility(View.VISIBLE);
                    viewHolder.more_comment_layout.setVisibility(View.VISIBLE);
                }
                // State 1 marks the question as solved: the accepted badge shows and the points
                // and their icon hide.
                if (data.getQuestion().getS_state() == 1) {
                    //已被采纳
                    viewHolder.img_solve.setVisibility(View.VISIBLE);
                    //获取答案数组
                    List<AnswerListBean> answerLists = data.getAnswerList();
                    // Becomes true when the current user has an answer here still in state 0,
                    // which picks the alternate badge.
                    boolean flag = false;
                    for (AnswerListBean answer : answerLists) {
                        // Uses a fresh uid from preferences rather than the cached field, and
                        // throws if an answer's creator is null.
                        if (answer.getS_creator().equals(UserPreference.getInstance(mContext).getUid())
                                && answer.getS_state() == 0) {
                            //0:表示未被采纳的正常数据
                            flag = true;
                        }
                    }
                    //如果包含自己的答案，表示已被采纳，但是不是我的答案
                    if (flag) {
                        viewHolder.img_solve.setBackgroundResource(R.mipmap.queaccept);
                    } else {
                        viewHolder.img_solve.setBackgroundResource(R.mipmap.solved);
                    }
                    viewHolder.point.setVisibility(View.GONE);
                    viewHolder.imageView16.setVisibility(View.GONE);
                    // Solved questions relabel the button to continue answering; open ones use the
                    // answer-now label.
                    viewHolder.ljqd.setText("继续回答");
                } else {
                    viewHolder.point.setVisibility(View.VISIBLE);
                    viewHolder.imageView16.setVisibility(View.VISIBLE);
                    viewHolder.img_solve.setVisibility(View.INVISIBLE);
                    viewHolder.ljqd.setText("立即抢答");
                }
                // Y paints the name red and N light black; a null or other value leaves whatever
                // color the recycled view last had.
                if (data.getQuestion().getUserType() != null) {
                    if (data.getQuestion().getUserType().equals("Y")) {
                        viewHolder.username.setTextColor(mContext.getResources().getColor(R.color.red));
                    } else if (data.getQuestion().getUserType().equals("N")) {
                        viewHolder.username.setTextColor(mContext.getResources().getColor(R.color.light_black1));
                    }
                }

                viewHolder.username.setText(data.getQuestion().getUserName());
                //点击事件
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TODO 进入问题详情
                        Intent intent = new Intent(mContext, DetailQuestionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("question", data.getQuestion());
                        intent.putExtras(bundle);
                        if(listener!=null){
                            listener.myClick(data.getQuestion(), position);
                        }
                    }
                });

                // An empty avatar path shows the default head image; otherwise the relative path
                // is prefixed with Global.baseURL.
                if (CommonTools.isEmpty(data.getQuestion().getUserImg())) {
                    viewHolder.usericon.setImageResource(R.mipmap.default_head);
                } else {
                    LoadingImgUtil.loadimg(Global.baseURL + data.getQuestion().getUserImg(), viewHolder.usericon, null, true);
                }
                // Smiley codes in the content are replaced with images sized against the content
                // view.
                viewHolder.content.setMText(smileyParser.replace(data.getQuestion().getS_content(), viewHolder.content));
                // An empty picture field hides the strip; otherwise it is split on semicolons and
                // each piece gets the base URL, so "a.jpg;b.jpg" yields two URLs and the two-image
                // layout.
                if (CommonTools.isEmpty(data.getQuestion().getS_pic())) {
                    viewHolder.ll_addPic3.setVisibility(View.GONE);
                } else {
                    String[] picurls = data.getQuestion().getS_pic().split(";");
                    for (int i = 0; i < picurls.length; i++) {
                        picurls[i] = Global.baseURL + picurls[i];
                    }
                    // Counts above three match no branch below, leaving the strip visible as set
                    // earlier with the previous bind's image sizes.
                    if (picurls.length == 1) {
                        viewHolder.ll_addPic3.setVisibility(View.VISIBLE);
                        viewHolder.three_oneimg.setVisibility(View.VISIBLE);
                        viewHolder.three_twoimg.setVisibility(View.GONE);
                        viewHolder.three_threeimg.setVisibility(View.GONE);
                        // A single image spans the screen width minus 20dp at a fixed 120dp
                        // height.
                        viewHolder.three_oneimg.getLayoutParams().height = CommonTools.dip2px(mContext, 120);
                        viewHolder.three_oneimg.getLayoutParams().width = CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20);
                        LoadingImgUtil.displayLongImageSize(picurls[0], viewHolder.three_oneimg, null);
                    }
                    if (picurls.length == 2) {
                        viewHolder.ll_addPic3.setVisibility(View.VISIBLE);
                        viewHolder.three_oneimg.setVisibility(View.VISIBLE);
                        viewHolder.three_twoimg.setVisibility(View.VISIBLE);
                        viewHolder.three_threeimg.setVisibility(View.GONE);
                        // Two images are squares of half the usable width; on a 1080px-wide screen
                        // at density 3, 20dp is 60px, giving (1080 - 60) / 2 = 510px.
                        viewHolder.three_oneimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                        viewHolder.three_oneimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                        viewHolder.three_twoimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                        viewHolder.three_twoimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                        LoadingImgUtil.loadimg(picurls[0], viewHolder.three_oneimg, null, false);
                        LoadingImgUtil.loadimg(picurls[1], viewHolder.three_twoimg, null, false);
                    }
                    if (picurls.length == 3) {
                        viewHolder.ll_addPic3.setVisibility(View.VISIBLE);
                        viewHolder.three_oneimg.setVisibility(View.VISIBLE);
                        viewHolder.three_twoimg.setVisibility(View.VISIBLE);
                        viewHolder.three_threeimg.setVisibility(View.VISIBLE);
                        // Three images are squares of a third of the usable width; with the same
                        // screen that is 1020 / 3 = 340px each.
                        viewHolder.three_oneimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                        viewHolder.three_twoimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                        viewHolder.three_threeimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;

                        viewHolder.three_oneimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                        viewHolder.three_twoimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                        viewHolder.three_threeimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                        LoadingImgUtil.loadimg(picurls[0], viewHolder.three_oneimg, null, false);
                        LoadingImgUtil.loadimg(picurls[1], viewHolder.three_twoimg, null, false);
                        LoadingImgUtil.loadimg(picurls[2], viewHolder.three_threeimg, null, false);
                    }
                }
                // Each listener gets the raw semicolon-separated field without the base URL, and
                // picks its index from the tapped view's id.
                viewHolder.three_oneimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
                viewHolder.three_twoimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
                viewHolder.three_threeimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
                //设置积分
                viewHolder.point.setText(data.getQuestion().getS_point() + "");
                //设置时间
                viewHolder.time.setText(CommonTools.format(CommonTools.dateToLong(data.getQuestion().getS_create_time())));
                //设置类型
                if (TextUtils.isEmpty(data.getQuestion().getS_queType())) {
                    viewHolder.course.setText("难题求解");
                } else {
                    String queTypeName = getTypeName(data.getQuestion().getS_queType());
                    if (TextUtils.isEmpty(queTypeName)) {
                        viewHolder.course.setText("难题求解");
                    } else {
                        viewHolder.course.setText(queTypeName);
                    }
                }
                //设置答案的状态
                if (data.getQuestion().getAnswerNum() != null) {
                    viewHolder.ljqd.setTextColor(mContext.getResources().getColor(R.color.ljqdok));
                    viewHolder.ljqd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // TODO 进入问题详情
                            Intent intent = new Intent(mContext, DetailQuestionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ljqd", "ljqd");
                            // setClickFlag changes the model bean itself, so the flag stays on
                            // this question after the tap.
                            QuestionBean question = data.getQuestion();
                            question.setClickFlag("ljqd");
                            bundle.putSerializable("question", question);
                            intent.putExtras(bundle);
                            // The same listener as the row tap is called; listener code cannot
                            // tell the two taps apart by its arguments.
                            if(listener!=null){
                                listener.myClick(data.getQuestion(), position);
                            }
                        }
                    });
                } else {
                    viewHolder.ljqd.setTextColor(viewHolder.ljqdColors);
                    viewHolder.ljqd.setOnClickListener(null);
                }
                //设置评论
                List<AnswerListBean> answerLists = data.getAnswerList();
                // Parsed on every bind, so a null or non-numeric total throws
                // NumberFormatException; a total of 5 shows the more-comments line with
                // getNextCommentNum.
                if (Integer.parseInt(data.getQuestion().getTotleCommentNum()) > 3) {
                    viewHolder.more_comment.setVisibility(View.VISIBLE);
                    viewHolder.tv_kongbai.setVisibility(View.VISIBLE);
                    viewHolder.more_comment.setText("更多" + data.getNextCommentNum() + "条评论...");
                } else {
                    viewHolder.more_comment.setVisibility(View.GONE);
                    // One to three comments still show the spacer, and zero hides it.
                    if (Integer.parseInt(data.getQuestion().getTotleCommentNum()) > 0) {
                        viewHolder.tv_kongbai.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_kongbai.setVisibility(View.GONE);
                    }
                }
                // At most three answers are previewed; a list of five shows entries 0 to 2, with
                // visibility reset each time so recycled rows hide unused previews.
                if (answerLists.size() == 0) {
                    viewHolder.ll_addcomment.setVisibility(View.GONE);
                } else if (answerLists.size() == 1) {
                    viewHolder.ll_addcomment.setVisibility(View.VISIBLE);
                    viewHolder.rec_first.setVisibility(View.VISIBLE);
                    viewHolder.rec_second.setVisibility(View.GONE);
                    viewHolder.rec_third.setVisibility(View.GONE);
                    viewHolder.rec_first.setDataAndShow(answerLists.get(0), data);
                } else if (answerLists.size() == 2) {
                    viewHolder.ll_addcomment.setVisibility(View.VISIBLE);
                    viewHolder.rec_first.setVisibility(View.VISIBLE);
                    viewHolder.rec_second.setVisibility(View.VISIBLE);
                    viewHolder.rec_third.setVisibility(View.GONE);
                    viewHolder.rec_first.setDataAndShow(answerLists.get(0), data);
                    viewHolder.rec_second.setDataAndShow(answerLists.get(1), data);
                } else if (answerLists.size() == 3) {
                    viewHolder.ll_addcomment.setVisibility(View.VISIBLE);
                    viewHolder.rec_first.setVisibility(View.VISIBLE);
                    viewHolder.rec_second.setVisibility(View.VISIBLE);
                    viewHolder.rec_third.setVisibility(View.VISIBLE);
                    viewHolder.rec_first.setDataAndShow(answerLists.get(0), data);
                    viewHolder.rec_second.setDataAndShow(answerLists.get(1), data);
                    viewHolder.rec_third.setDataAndShow(answerLists.get(2), data);
                } else if (answerLists.size() > 3) {
                    viewHolder.ll_addcomment.setVisibility(View.VISIBLE);
                    viewHolder.rec_first.setVisibility(View.VISIBLE);
                    viewHolder.rec_second.setVisibility(View.VISIBLE);
                    viewHolder.rec_third.setVisibility(View.VISIBLE);
                    viewHolder.rec_first.setDataAndShow(answerLists.get(0), data);
                    viewHolder.rec_second.setDataAndShow(answerLists.get(1), data);
                    viewHolder.rec_third.setDataAndShow(answerLists.get(2), data);
                }

                // Set last, after all row content is bound, and not reached for placeholder rows.
                viewHolder.usericon.setOnClickListener(new HeadIconClick(data));
        }
        return convertView;
    }


    /**
     * Refreshes only the action label of a visible row showing ad, without rebinding the whole
     * row, so download progress shows without notifyDataSetChanged.
     */
    public void updateDownloadingItem(NativeMediaADData ad){
        // Header rows are subtracted to turn ListView positions into list indexes; with one header
        // and first visible position 4, first is 3.
        int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int last = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
        for (int i = first; i <= last; i++) {
            // getItemViewType guards list.get, because i can be negative or past the end while
            // headers or footers are visible.
            if (getItemViewType(i) == TYPE_BANNER && list.get(i).equals(ad)) {
                // Child index is relative to the first visible row: for first 3 and i 5, it is
                // child 2.
                View view = mListView.getChildAt(i - first);
                // The tag check makes sure the child really is an ad row before the cast.
                if(view.getTag() instanceof BannerHolder){
                    BannerHolder bannerHolder = (BannerHolder) view.getTag();
                    if(!ad.isAPP()) {
                        bannerHolder.download.setText("浏览");
                    } else {
                        switch (ad.getAPPStatus()) {
                            case 0:
                                bannerHolder.download.setText("下载");
                                break;
                            case 1:
                                bannerHolder.download.setText("启动");
                                break;
                            case 2:
                                bannerHolder.download.setText("更新");
                                break;
                            case 4:
                                bannerHolder.download.setText("下载中");
                                break;
                            case 8:
                                bannerHolder.download.setText("安装");
                                break;
                            case 16:
                                bannerHolder.download.setText("下载失败，重新下载");
                                break;
                            default:
                                bannerHolder.download.setText("浏览");
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Caches the ad row's views so recycled rows skip findViewById.
     */
    static class BannerHolder {
        public TextView title;
        public MediaView mediaView;
        public ImageView poster;
        public ImageView logo;
        public TextView name;
        public TextView desc;
        public Button download;
        public RelativeLayout adInfoContainer;
        public Button play;
    }

    /**
     * Caches the question row's views; ljqdColors holds the answer button's default colors
     * captured at inflation.
     */
    static class ViewHolder {
        RectImageView usericon;
        TextView username;
        TextView tv;
        MTextView content;
        ImageView caina;
        RelativeLayout all_image;
        TextView point;
        TextView course;
        TextView ljqd;
        ColorStateList ljqdColors;
        TextView time;
        LinearLayout ll_nodata;
        TextView tv_kongbai;
        View main;
        ImageView img_solve;
        LinearLayout rootView;
        TextView more_comment, user_first, user_second, user_third;
        View ll_addPic3, answer_layout, comment_layout, more_comment_layout;
        ImageView three_oneimg, three_twoimg, three_threeimg, imageView16;
        LinearLayout ll_addcomment;
        RewardAnswerCommentView rec_first, rec_second, rec_third;
    }

    /**
     * Opens the question author's profile when a friend, the add-friend screen when not, and shows
     * a toast when the author is the cached user.
     */
    class HeadIconClick implements View.OnClickListener {
        NewRewardAnswerData.QuetionDataBean data;

        public HeadIconClick(NewRewardAnswerData.QuetionDataBean data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Compares against uid captured at construction; a null creator throws here.
            if (!data.getQuestion().getS_creator().equals(uid)) {
                // Friendship is checked at tap time, so a friend added after binding is seen.
                boolean isfriend = FriendshipInfo.getInstance().isFriend(data.getQuestion().getS_creator());
                if (isfriend) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("identify", data.getQuestion().getS_creator());
                    mContext.startActivity(intent);
                } else {
                    Intent person = new Intent(mContext, AddFriendActivity.class);
                    person.putExtra("id", data.getQuestion().getS_creator());
                    mContext.startActivity(person);
                }
            } else {
                CommonTools.showToast(mContext, "亲，这是您自己哦");
            }
        }
    }

    /**
     * Opens the photo viewer with the raw picture field and the tapped image's index.
     */
    class PicDetailClick implements View.OnClickListener {
        String pics = "";

        public PicDetailClick(String images) {
            this.pics = images;
        }

        /**
         * Created once per listener and reused on each tap, so keys put on an earlier tap stay in
         * it.
         */
        Bundle bundle = new Bundle();

        @Override
        public void onClick(View v) {
            // The three image view ids map to indexes 0, 1 and 2.
            switch (v.getId()) {
                case R.id.three_oneimg:
                    bundle.putInt("ID", 0);
                    bundle.putString("pics", pics);
                    break;
                case R.id.three_twoimg:
                    bundle.putInt("ID", 1);
                    bundle.putString("pics", pics);
                    break;
                case R.id.three_threeimg:
                    bundle.putInt("ID", 2);
                    bundle.putString("pics", pics);
                    break;
            }
            CommonTools.startActivity(mContext, ClazzPhotoActivity.class, bundle);
        }


    }

    /**
     * Returns the default label only when the shared type map is null; otherwise it returns the
     * map's value, which is null for an unknown key, and the caller then falls back to its own
     * label.
     */
    private String getTypeName(String s_queType) {
        String tname = "悬赏答题";
        if (AskAndAnswerActivity.typeHashMap != null) {
            tname = AskAndAnswerActivity.typeHashMap.get(s_queType);
        }
        return tname;
    }

    /**
     * Resumes playback of video ads on visible rows; it shares the position mapping and bounds
     * checks of updateDownloadingItem.
     */
    public void resumeVideo() {
        int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int last = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
        for (int i = first; i <= last; i++) {
            if (getItemViewType(i) == TYPE_BANNER && ((NativeMediaADData)list.get(i)).isVideoAD()) {
                ((NativeMediaADData)list.get(i)).resume();
            }
        }
    }

    /**
     * Stops video ads on visible rows only; off-screen ads are left as they are.
     */
    public void stopVideo() {
        int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int last = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
        for (int i = first; i <= last; i++) {
            if (getItemViewType(i) == TYPE_BANNER && ((NativeMediaADData)list.get(i)).isVideoAD()) {
                ((NativeMediaADData)list.get(i)).stop();
            }
        }
    }

    /**
     * Unlike stop and resume, this walks the whole list, so every ad is destroyed whether visible
     * or not.
     */
    public void destroyVideo() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof NativeMediaADData) {
                ((NativeMediaADData)list.get(i)).destroy();
            }
        }
    }
}
