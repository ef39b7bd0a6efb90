/*
 * Binds reward-question rows, one question with its answers per row. Each row shows the asker's
 * name, coloured by user type, with the avatar, the smiley-parsed text, one to three pictures
 * sized to the screen, the points, the time and the category. It also shows the comment count, a
 * solved badge and up to three answer previews. A tap on the row goes to a MyClickListener set
 * through setListener. A tap on a picture opens ClazzPhotoActivity with the picture index and the
 * raw picture string. Category names come from the static AskAndAnswerActivity.typeHashMap, so
 * that map should be filled before rows are bound.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.service.ask.AskAndAnswerActivity;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.RewardAnswerCommentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬赏答题
 */
public class NewMyAnswerAdapter extends BaseAdapter {

    /**
     * Read only when a row is tapped, so a listener set after rows are bound still receives
     * clicks.
     */
    private MyClickListener listener;

    private List<NewRewardAnswerData.QuetionDataBean> list = new ArrayList<>();
    private Context mContext;

    private String uid = "", token = "";
    private boolean add_flag;
    private LinearLayout rootView;
    private boolean flag = true;
    private String comFrom = "0";
    /**
     * A single parser is shared by the content text and all three answer preview views of every
     * row.
     */
    private SmileyParser smileyParser;

    /**
     * The list is kept by reference, so callers change it and then call notifyDataSetChanged to
     * refresh.
     */
    public NewMyAnswerAdapter(List<NewRewardAnswerData.QuetionDataBean> list, Context mContext) {
        this.uid = UserPreference.getInstance(mContext).getUid();
        this.token = UserPreference.getInstance(mContext).getToken();
        this.list = list;
        this.mContext = mContext;
        smileyParser = new SmileyParser(mContext);
    }

    public MyClickListener getListener() {
        return listener;
    }

    public void setListener(MyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewRewardAnswerData.QuetionDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NewRewardAnswerData.QuetionDataBean data = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ask_item, null);

            holder.username = convertView.findViewById(R.id.topic_name_title);
            holder.usericon = convertView.findViewById(R.id.image_heard);
            holder.content = convertView.findViewById(R.id.desc_title_two);
            holder.point = convertView.findViewById(R.id.tv_point);
            holder.tv_kongbai = convertView.findViewById(R.id.tv_kongbai);
            holder.course = convertView.findViewById(R.id.tv_course);
            holder.ljqd = convertView.findViewById(R.id.tv_ljqd);
            holder.qiangda = convertView.findViewById(R.id.qiangda);
            holder.time = convertView.findViewById(R.id.topic_time_title);
            holder.all_image = convertView.findViewById(R.id.all_image);
            holder.main = convertView.findViewById(R.id.main);
            holder.img_solve = convertView.findViewById(R.id.img_solve);
            holder.rootView = convertView.findViewById(R.id.rootView);

            holder.more_comment = convertView.findViewById(R.id.more_comment);
            holder.ll_addPic3 = convertView.findViewById(R.id.ll_addPic3);
            holder.three_oneimg = convertView.findViewById(R.id.three_oneimg);
            holder.three_twoimg = convertView.findViewById(R.id.three_twoimg);
            holder.three_threeimg = convertView.findViewById(R.id.three_threeimg);
            holder.ll_addcomment = convertView.findViewById(R.id.ll_addcomment);

            holder.rec_first = convertView.findViewById(R.id.rec_first);
            holder.rec_first.setSmileyParser(smileyParser);
            holder.rec_second = convertView.findViewById(R.id.rec_second);
            holder.rec_second.setSmileyParser(smileyParser);
            holder.rec_third = convertView.findViewById(R.id.rec_third);
            holder.rec_third.setSmileyParser(smileyParser);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the comment-count colour is reset on every bind instead of only
        // when the row is inflated.
        holder.ljqd.setTextColor(mContext.getResources().getColor(R.color.light_8));

        // The listener captures this bind's data and position; rebinding a recycled row replaces
        // it, so a tap always reports the row currently shown.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewRewardAnswerData.QuetionDataBean.QuestionBean question = data.getQuestion();
                if (listener != null) {
                    listener.myClick(question, position);
                }
            }
        });


        //按用户类型设置名字颜色
        if (data.getQuestion().getUserType() != null) {
            // Only "Y" (red) and "N" (light black) set a colour; any other value keeps the colour
            // left on the reused row.
            if (data.getQuestion().getUserType().equals("Y")) {
                holder.username.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (data.getQuestion().getUserType().equals("N")) {
                holder.username.setTextColor(mContext.getResources().getColor(R.color.light_black1));
            }
        }

        //数据填充
        holder.username.setText(data.getQuestion().getUserName());
        if (CommonTools.isEmpty(data.getQuestion().getUserImg())) {
            holder.usericon.setImageResource(R.mipmap.default_head);
        } else {
            // Avatar paths are relative, so the server base URL is prepended before loading.
            LoadingImgUtil.loadimg(Global.baseURL + data.getQuestion().getUserImg(), holder.usericon, null, true);
        }

        holder.content.setMText(smileyParser.replace(data.getQuestion().getS_content(), holder.content));

        if (CommonTools.isEmpty(data.getQuestion().getS_pic())) {
            holder.ll_addPic3.setVisibility(View.GONE);
        } else {
            // Picture paths are semicolon-joined and relative. For example "a.jpg;b.jpg" becomes
            // two base-URL-prefixed URLs. Counts other than 1, 2 or 3 match none of the branches
            // below.
            String[] picurls = data.getQuestion().getS_pic().split(";");
            for (int i = 0; i < picurls.length; i++) {
                picurls[i] = Global.baseURL + picurls[i];
            }
            if (picurls.length == 1) {
                holder.ll_addPic3.setVisibility(View.VISIBLE);
                holder.three_oneimg.setVisibility(View.VISIBLE);
                holder.three_twoimg.setVisibility(View.GONE);
                holder.three_threeimg.setVisibility(View.GONE);
                // A single picture is 120dp tall and spans the screen width minus 20dp, loaded
                // through the long-image loader.
                holder.three_oneimg.getLayoutParams().height = CommonTools.dip2px(mContext, 120);
                holder.three_oneimg.getLayoutParams().width = CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20);
                LoadingImgUtil.displayLongImageSize(picurls[0], holder.three_oneimg, null);
            }
            if (picurls.length == 2) {
                holder.ll_addPic3.setVisibility(View.VISIBLE);
                holder.three_oneimg.setVisibility(View.VISIBLE);
                holder.three_twoimg.setVisibility(View.VISIBLE);
                holder.three_threeimg.setVisibility(View.GONE);
                // Two pictures are squares of half the usable width. Example: a 1080px screen at
                // density 3 makes 20dp = 60px, so each side is (1080 - 60) / 2 = 510px.
                holder.three_oneimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                holder.three_oneimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                holder.three_twoimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                holder.three_twoimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                LoadingImgUtil.loadimg(picurls[0], holder.three_oneimg, null, false);
                LoadingImgUtil.loadimg(picurls[1], holder.three_twoimg, null, false);
            }
            if (picurls.length == 3) {
                holder.ll_addPic3.setVisibility(View.VISIBLE);
                holder.three_oneimg.setVisibility(View.VISIBLE);
                holder.three_twoimg.setVisibility(View.VISIBLE);
                holder.three_threeimg.setVisibility(View.VISIBLE);
                // Three pictures are squares of a third of the usable width; with the same numbers
                // as above, (1080 - 60) / 3 = 340px.
                holder.three_oneimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                holder.three_twoimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                holder.three_threeimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                holder.three_oneimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                holder.three_twoimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                holder.three_threeimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 3;
                LoadingImgUtil.loadimg(picurls[0], holder.three_oneimg, null, false);
                LoadingImgUtil.loadimg(picurls[1], holder.three_twoimg, null, false);
                LoadingImgUtil.loadimg(picurls[2], holder.three_threeimg, null, false);
            }
        }
        // Each picture listener gets the raw, unprefixed picture string; the index is chosen from
        // the clicked view's id in PicDetailClick.
        holder.three_oneimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
        holder.three_twoimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
        holder.three_threeimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
        // Concatenating with an empty string turns the point value into text, so setText never
        // treats it as a resource id.
        holder.point.setText(data.getQuestion().getS_point() + "");
        holder.time.setText(CommonTools.format(CommonTools.dateToLong(data.getQuestion().getS_create_time())));

        // The fallback label is used when the type is empty or when getTypeName returns null or an
        // empty string, for example for an id missing from the type map.
        if (TextUtils.isEmpty(data.getQuestion().getS_queType())) {
            holder.course.setText("难题求解");
        } else {
            String typeName = getTypeName(data.getQuestion().getS_queType());
            if (TextUtils.isEmpty(typeName)) {
                holder.course.setText("难题求解");
            } else {
                holder.course.setText(typeName);
            }
        }

        holder.ljqd.setText(data.getQuestion().getTotleCommentNum());

        // State 1 marks a solved question. The accepted badge is shown when any answer is by the
        // current user (uid re-read from preferences) and has state 0; otherwise the plain solved
        // badge is shown.
        if (data.getQuestion().getS_state() == 1) {
            holder.img_solve.setVisibility(View.VISIBLE);
            List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> answerLists = data.getAnswerList();
            boolean flag = false;
            for (NewRewardAnswerData.QuetionDataBean.AnswerListBean answer : answerLists) {
                // getS_creator() must not be null here, or equals throws.
                if (answer.getS_creator().equals(UserPreference.getInstance(mContext).getUid()) &&
                        answer.getS_state() == 0) {
                    flag = true;
                }
            }
            if (flag) {
                holder.img_solve.setBackgroundResource(R.mipmap.queaccept);
            } else {
                holder.img_solve.setBackgroundResource(R.mipmap.solved);
            }
        } else {
            holder.img_solve.setVisibility(View.INVISIBLE);
        }

        List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> answerLists = data.getAnswerList();
        // The total comment count arrives as text and is parsed, so a non-numeric value throws
        // NumberFormatException. Example: "5" shows "更多" plus getNextCommentNum() plus "条评论...",
        // "2" hides the link but keeps the spacer, and "0" hides both.
        if (Integer.parseInt(data.getQuestion().getTotleCommentNum()) > 3) {
            holder.more_comment.setVisibility(View.VISIBLE);
            holder.tv_kongbai.setVisibility(View.VISIBLE);
            holder.more_comment.setText("更多" + data.getNextCommentNum() + "条评论...");
        } else {
            holder.more_comment.setVisibility(View.GONE);
            if (Integer.parseInt(data.getQuestion().getTotleCommentNum()) > 0) {
                holder.tv_kongbai.setVisibility(View.VISIBLE);
            } else {
                holder.tv_kongbai.setVisibility(View.GONE);
            }

        }

        // Zero to three answers are previewed in the fixed slots, with unused slots hidden. A list
        // longer than three matches none of the branches, so the slots keep their state from the
        // reused row.
        if (answerLists.size() == 0) {
            holder.ll_addcomment.setVisibility(View.GONE);
        } else if (answerLists.size() == 1) {
            holder.ll_addcomment.setVisibility(View.VISIBLE);
            holder.rec_first.setVisibility(View.VISIBLE);
            holder.rec_second.setVisibility(View.GONE);
            holder.rec_third.setVisibility(View.GONE);
            holder.rec_first.setDataAndShow(answerLists.get(0), data);
        } else if (answerLists.size() == 2) {
            holder.ll_addcomment.setVisibility(View.VISIBLE);
            holder.rec_first.setVisibility(View.VISIBLE);
            holder.rec_second.setVisibility(View.VISIBLE);
            holder.rec_third.setVisibility(View.GONE);
            holder.rec_first.setDataAndShow(answerLists.get(0), data);
            holder.rec_second.setDataAndShow(answerLists.get(1), data);
        } else if (answerLists.size() == 3) {
            holder.ll_addcomment.setVisibility(View.VISIBLE);
            holder.rec_first.setVisibility(View.VISIBLE);
            holder.rec_second.setVisibility(View.VISIBLE);
            holder.rec_third.setVisibility(View.VISIBLE);
            holder.rec_first.setDataAndShow(answerLists.get(0), data);
            holder.rec_second.setDataAndShow(answerLists.get(1), data);
            holder.rec_third.setDataAndShow(answerLists.get(2), data);
        }

        return convertView;
    }

    /**
     * Returns "悬赏答题" only when the type map is null. When the map exists but lacks the id, the
     * result is null, and the caller then shows "难题求解".
     */
    private String getTypeName(String id) {
        String name = "悬赏答题";
        if (AskAndAnswerActivity.typeHashMap != null) {
            name = AskAndAnswerActivity.typeHashMap.get(id);
        }
        return name;
    }

    /**
     * Each listener owns one Bundle that is reused across clicks, so the "ID" and "pics" keys are
     * overwritten each time. A click from a view id not listed still starts the activity with
     * whatever the bundle holds.
     */
    class PicDetailClick implements View.OnClickListener {
        Bundle bundle = new Bundle();
        String pics = "";

        public PicDetailClick(String pics) {
            this.pics = pics;

        }

        @Override
        public void onClick(View v) {
            // The three_ ids map to indexes 0, 1 and 2 in the picture string; the one_ and two_
            // ids map to the same positions for single- and double-picture layouts.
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
                case R.id.two_oneimg:
                    bundle.putInt("ID", 0);
                    bundle.putString("pics", pics);
                    break;
                case R.id.two_twoimg:
                    bundle.putInt("ID", 1);
                    bundle.putString("pics", pics);
                    break;
                case R.id.one_oneimg:
                    bundle.putInt("ID", 0);
                    bundle.putString("pics", pics);
                    break;
            }
            CommonTools.startActivity(mContext, ClazzPhotoActivity.class,
                    bundle);
        }
    }

    /**
     * Caches the views found on inflation so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        MTextView content;
        TextView username, tv;
        RectImageView usericon;
        RelativeLayout all_image, main, qiangda;
        ImageView img_solve, caina;
        TextView point, tv_kongbai, course, ljqd, time;
        LinearLayout rootView, ll_addPic3, ll_addcomment;
        RewardAnswerCommentView rec_first, rec_second, rec_third;
        TextView more_comment;
        ImageView three_oneimg, three_twoimg, three_threeimg;
    }

    /**
     * Receives the tapped row's question and its adapter position.
     */
    public interface MyClickListener {
        void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean bean, int position);
    }
}
