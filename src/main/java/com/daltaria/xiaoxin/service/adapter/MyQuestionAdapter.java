/*
 * Binds a list of question entries into rows of a ListView, and each row is built from the
 * layout_ask_item layout. getView recycles a row through a ViewHolder kept in the view's tag. It
 * then fills in the asker's name and avatar, the text with smileys, up to three pictures, the
 * points, time, category, the solved badge, a comment counter and up to three answer previews.
 * Tapping a row goes to the registered MyClickListener. Tapping a picture opens ClazzPhotoActivity
 * through PicDetailClick.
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
import com.daltaria.xiaoxin.util.AnimatorUtils;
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
 * Every row reads its data from the shared list on each bind, so a recycled view keeps whatever
 * visibility or size a branch below leaves untouched.
 */
public class MyQuestionAdapter extends BaseAdapter {

    /**
     * Callback for a tap on a whole row. It receives the row's question bean and its adapter
     * position.
     */
    public interface MyClickListener {
        void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean question, int position);
    }
    /**
     * May be null. Row taps are then ignored, because the click handler checks for null before
     * calling it.
     */
    private MyClickListener listener;
    private Context mContext;
    private List<NewRewardAnswerData.QuetionDataBean> list = new ArrayList<>();
    private String uid = "";
    private String token = "";
    private boolean add_flag;
    private boolean flag = true;
    private String comFrom = "0";
    /**
     * One parser is created per adapter and shared by the content view and all three answer
     * preview views of every row.
     */
    private SmileyParser smileyParser;
    private LinearLayout rootView;

    public MyClickListener getListener() {
        return listener;
    }

    public void setListener(MyClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored by reference, so changes the caller makes to it show up only after the
     * adapter is notified. The uid and token are read once here from UserPreference.
     */
    public MyQuestionAdapter(List<NewRewardAnswerData.QuetionDataBean> list, Context context) {
        this.uid = UserPreference.getInstance(context).getUid();
        this.token = UserPreference.getInstance(context).getToken();
        this.list = list;
        this.mContext = context;
        smileyParser = new SmileyParser(context);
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
        // The bean is final so that the row click listener created below captures this bind's data
        // and not a later one.
        final NewRewardAnswerData.QuetionDataBean data = getItem(position);
        final ViewHolder holder;
        // A view is inflated and its children are looked up only when no recycled view is offered.
        // Otherwise the holder stored with setTag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ask_item, null);
            holder.username = (TextView) convertView.findViewById(R.id.topic_name_title);
            holder.usericon = (RectImageView) convertView.findViewById(R.id.image_heard);
            holder.content = (MTextView) convertView.findViewById(R.id.desc_title_two);
            holder.point = (TextView) convertView.findViewById(R.id.tv_point);
            holder.course = (TextView) convertView.findViewById(R.id.tv_course);
            holder.ljqd = (TextView) convertView.findViewById(R.id.tv_ljqd);
            holder.qiangda = (RelativeLayout) convertView.findViewById(R.id.qiangda);
            holder.time = (TextView) convertView.findViewById(R.id.topic_time_title);
            holder.all_image = (RelativeLayout) convertView.findViewById(R.id.all_image);
            holder.main = (RelativeLayout) convertView.findViewById(R.id.main);
            holder.img_solve = (ImageView) convertView.findViewById(R.id.img_solve);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
            holder.newNumber = (TextView) convertView.findViewById(R.id.newNumber);
            holder.more_comment = (TextView) convertView.findViewById(R.id.more_comment);
            holder.tv_kongbai = (TextView) convertView.findViewById(R.id.tv_kongbai);
            holder.ll_addPic3 = (LinearLayout) convertView.findViewById(R.id.ll_addPic3);
            holder.three_oneimg = (ImageView) convertView.findViewById(R.id.three_oneimg);
            holder.three_twoimg = (ImageView) convertView.findViewById(R.id.three_twoimg);
            holder.three_threeimg = (ImageView) convertView.findViewById(R.id.three_threeimg);
            holder.ll_addcomment = (LinearLayout) convertView.findViewById(R.id.ll_addcomment);
            holder.rec_first = (RewardAnswerCommentView) convertView.findViewById(R.id.rec_first);
            // The smiley parser is attached once per inflated row, because it does not change
            // between binds.
            holder.rec_first.setSmileyParser(smileyParser);
            holder.rec_second = (RewardAnswerCommentView) convertView.findViewById(R.id.rec_second);
            holder.rec_second.setSmileyParser(smileyParser);
            holder.rec_third = (RewardAnswerCommentView) convertView.findViewById(R.id.rec_third);
            holder.rec_third.setSmileyParser(smileyParser);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // The colour is reset on every bind so a recycled row does not keep a colour set
        // elsewhere.
        holder.ljqd.setTextColor(mContext.getResources().getColor(R.color.light_8));
        // A new listener is set on every bind. A recycled row therefore reports the question and
        // position of its current item, not the one it was first built for.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.myClick(data.getQuestion(),position);
                }
            }
        });
        holder.username.setText(data.getQuestion().getUserName());
        // When the count is null, newNumber keeps whatever visibility it already had.
        if (data.getLastCommentNum() != null) {

            // The count is compared as a string, so only the exact text "0" hides the badge.
            if (data.getLastCommentNum().equals("0")){

                holder.newNumber.setVisibility(View.GONE);
            }else {

                holder.newNumber.setVisibility(View.VISIBLE);
                holder.newNumber.setText("+"+data.getLastCommentNum());
                // The "+N" badge fades from alpha 1.0 to 0 with a duration argument of 1500, so it
                // flashes and disappears.
                AnimatorUtils.alpha(holder.newNumber,1.0f, 0f, 1500);
            }
        }

        // With no avatar path, the default head image is shown. Otherwise the relative path is
        // appended to Global.baseURL.
        if (CommonTools.isEmpty(data.getQuestion().getUserImg())) {
            holder.usericon.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + data.getQuestion().getUserImg(), holder.usericon, null, true);
        }
        holder.content.setMText(smileyParser.replace(data.getQuestion().getS_content(), holder.content));
        if (CommonTools.isEmpty(data.getQuestion().getS_pic())) {

            holder.ll_addPic3.setVisibility(View.GONE);
        } else {

            // s_pic holds relative paths separated by ";". Each one is prefixed with
            // Global.baseURL in place, so "a.jpg;b.jpg" becomes two full URLs.
            String[] picurls = data.getQuestion().getS_pic().split(";");
            for (int i = 0; i < picurls.length; i++) {
                picurls[i] = Global.baseURL + picurls[i];
            }
            // For one picture, a single wide image is shown, 120dp tall and as wide as the screen
            // minus 20dp. For a 1080 px screen where dip2px gives 60, that is 1020 px wide.
            if (picurls.length == 1) {//一张

                holder.ll_addPic3.setVisibility(View.VISIBLE);
                holder.three_oneimg.setVisibility(View.VISIBLE);
                holder.three_twoimg.setVisibility(View.GONE);
                holder.three_threeimg.setVisibility(View.GONE);
                holder.three_oneimg.getLayoutParams().height = CommonTools.dip2px(mContext, 120);
                holder.three_oneimg.getLayoutParams().width = CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20);
                LoadingImgUtil.displayLongImageSize(picurls[0], holder.three_oneimg,null);

            }
            // For two pictures, each is a square of half the usable width. On a 1080 px screen
            // with a 60 px margin, each side is (1080 - 60) / 2 = 510 px.
            if (picurls.length == 2) {

                holder.ll_addPic3.setVisibility(View.VISIBLE);
                holder.three_oneimg.setVisibility(View.VISIBLE);
                holder.three_twoimg.setVisibility(View.VISIBLE);
                holder.three_threeimg.setVisibility(View.GONE);
                holder.three_oneimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                holder.three_oneimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                holder.three_twoimg.getLayoutParams().height = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                holder.three_twoimg.getLayoutParams().width = (CommonTools.getScreenWidth(mContext) - CommonTools.dip2px(mContext, 20)) / 2;
                LoadingImgUtil.loadimg(picurls[0], holder.three_oneimg, null, false);
                LoadingImgUtil.loadimg(picurls[1], holder.three_twoimg, null, false);
            }
            // For three pictures, each is a square of a third of the usable width. On the same
            // 1080 px screen, each side is 1020 / 3 = 340 px.
            if (picurls.length == 3) {//三张

                holder.ll_addPic3.setVisibility(View.VISIBLE);
                holder.three_oneimg.setVisibility(View.VISIBLE);
                holder.three_twoimg.setVisibility(View.VISIBLE);
                holder.three_threeimg.setVisibility(View.VISIBLE);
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

        // Each image gets its own listener holding the raw s_pic string, without the baseURL
        // prefix. The clicked view's id then tells which index to open.
        holder.three_oneimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
        holder.three_twoimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));
        holder.three_threeimg.setOnClickListener(new PicDetailClick(data.getQuestion().getS_pic()));

        // Appending "" turns the point value into text, so setText uses the string overload and
        // not the resource-id overload.
        holder.point.setText(data.getQuestion().getS_point()+"");
        holder.time.setText(CommonTools.format(CommonTools.dateToLong(data.getQuestion().getS_create_time())));
        // The category falls back to "难题求解" both when the question has no type id and when the
        // lookup returns null or empty for that id.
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

        // The total comment count is shown as given by the server string.
        holder.ljqd.setText(data.getQuestion().getTotleCommentNum());


        // State 1 shows the solved badge. Any other state hides it with INVISIBLE, so its space in
        // the layout is kept.
        if (data.getQuestion().getS_state() == 1) {
            //采纳
            holder.img_solve.setVisibility(View.VISIBLE);


            List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> answerLists = data.getAnswerList();
            boolean flag = false;
            // The current user's uid is read from UserPreference on each check. The "queaccept"
            // icon is used if any answer from that user has state 0; otherwise the "solved" icon
            // is used.
            for (NewRewardAnswerData.QuetionDataBean.AnswerListBean answer : answerLists) {

                if (answer.getS_creator().equals(UserPreference.getInstance(mContext).getUid()) && answer.getS_state() == 0) {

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

        // TotleCommentNum must be a decimal integer string for parseInt. When it is above 3, for
        // example "5", the "更多N条评论..." link shows with N taken from nextCommentNum.
        if (Integer.parseInt(data.getQuestion().getTotleCommentNum()) > 3) {

            holder.more_comment.setVisibility(View.VISIBLE);
            holder.tv_kongbai.setVisibility(View.VISIBLE);
            holder.more_comment.setText("更多" + data.getNextCommentNum() + "条评论...");
        } else {
            holder.more_comment.setVisibility(View.GONE);

            // With three or fewer comments, no "more" link is shown. The spacer tv_kongbai stays
            // visible whenever there is at least one comment.
            if (Integer.parseInt(data.getQuestion().getTotleCommentNum()) > 0) {
                holder.tv_kongbai.setVisibility(View.VISIBLE);
            } else {

                holder.tv_kongbai.setVisibility(View.GONE);
            }
        }

        // The answer previews are chosen by list size. Each of the first three answers goes to
        // rec_first, rec_second and rec_third in order, and unused slots are set to GONE.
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
     * Looks up a category name in the static map held by AskAndAnswerActivity. "悬赏答题" is returned
     * only when that map is null. A map without the id gives null, which getView turns into its
     * own default.
     */
    private String getTypeName(String id) {
        String name = "悬赏答题";
        if (AskAndAnswerActivity.typeHashMap!=null){
            name = AskAndAnswerActivity.typeHashMap.get(id);
        }
        return name;
    }


    /**
     * Caches the child views of one row so findViewById runs once per inflated view, not once per
     * bind.
     */
    class ViewHolder {
        TextView username;
        RectImageView usericon;
        MTextView content;
        TextView point;
        TextView course;
        TextView ljqd;
        TextView tv;
        TextView time;
        ImageView caina;
        RelativeLayout qiangda;
        RelativeLayout main;
        RelativeLayout all_image;
        LinearLayout rootView;
        ImageView img_solve;
        LinearLayout ll_addPic3;
        TextView more_comment;
        TextView tv_kongbai;
        ImageView three_oneimg, three_twoimg, three_threeimg;
        LinearLayout ll_addcomment;
        RewardAnswerCommentView rec_first;
        RewardAnswerCommentView rec_second;
        RewardAnswerCommentView rec_third;
        TextView newNumber; //最后一条回复之上出现的数字 +1 +2 这种
    }

    /**
     * Opens the photo viewer for a question's pictures. It passes the raw ";"-separated path
     * string and the index of the tapped image.
     */
    class PicDetailClick implements View.OnClickListener {
        String pics = "";

        /**
         * The bundle belongs to the listener instance and is reused across clicks. Each click
         * overwrites the same "ID" and "pics" keys.
         */
        Bundle bundle = new Bundle();

        public PicDetailClick(String images) {
            this.pics = images;

        }

        @Override
        public void onClick(View v) {
            // The "ID" index is chosen from the tapped view's id: 0, 1 or 2 for the first, second
            // or third image. An id that matches no case starts the activity without those keys.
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


            // The activity starts after the switch, so it runs for every click whatever the view
            // id.
            CommonTools.startActivity(mContext, ClazzPhotoActivity.class, bundle);

        }
    }
}
