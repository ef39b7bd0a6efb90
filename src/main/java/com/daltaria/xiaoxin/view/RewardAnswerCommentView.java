/*
 * Shows one answer to a question as a row: the author's name, the answer text with smileys and an
 * optional @ mention, the caina image, up to four picture thumbnails and the author's avatar. The
 * owner must call setSmileyParser before setDataAndShow, because every branch that sets the text
 * goes through the parser. setDataAndShow can be called again on the same view: it clears the
 * picture list and sets the visibility of each part again. Picture taps open ClazzPhotoActivity at
 * the tapped index. Avatar taps open the author's profile or the add-friend screen, depending on
 * the friend list held by FriendshipInfo.
 */
package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;

/**
 * 抢答评论的条目
 */
public class RewardAnswerCommentView extends LinearLayout {

    private TextView tv_user_name;



    /**
     * Receives the answer content, set through setMText, or through setMTextWithAT when the answer
     * targets another user.
     */
    private MTextView userinfo;

    /**
     * Full picture URLs for the current answer; it is cleared on each bind so pictures from an
     * earlier answer do not pile up.
     */
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * Set on each bind from the answer's target user name and shown after an "@" when it is not
     * empty.
     */
    String  targetName ="";
    private GridView grid;
    private Context mcontext;
    private float width;
    private LinearLayout ll_grid;

    private ImageView iv_one,iv_two,iv_three,iv_four,caina;
    private ImageView user_pic;
    /**
     * Current user's id, read once at inflation; HeadIconClick compares it with the answer's
     * creator to detect the user's own avatar.
     */
    private String uid;
    private String token;
    private boolean add_flag;
    private NewRewardAnswerData.QuetionDataBean.AnswerListBean answerItem;
    /**
     * Must be supplied through setSmileyParser before setDataAndShow runs, or the text replacement
     * is called on null.
     */
    private SmileyParser smileyParser;
    /**
     * Side length in pixels of each square thumbnail, so that four fit across the screen.
     */
    private int picwidth;

    public RewardAnswerCommentView(Context context) {
        super(context);
        this.mcontext=context;
        initView(context);
        width = CommonTools.getScreenWidth(context)-getResources().getDimensionPixelOffset(R.dimen.dip10)- getResources().getDimensionPixelOffset(R.dimen.dip20);
    }

    public RewardAnswerCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mcontext=context;
        initView(context);
        width = CommonTools.getScreenWidth(context)-getResources().getDimensionPixelOffset(R.dimen.dip10)- getResources().getDimensionPixelOffset(R.dimen.dip20);
    }

    /**
     * 初始化界面
     *
     */
    private void initView(Context context) {
        View v = View.inflate(context, R.layout.rewardanswercomment, this);
        // Four equal slots fill the screen width less 75dp of margins, for example (1080 - 225) /
        // 4 = 213 px with integer division on a 1080 px screen where 75dp is 225 px.
        picwidth = (CommonTools.getScreenWidth(context)-CommonTools.dip2px(context, 75))/4;
        userinfo = (MTextView) v.findViewById(R.id.userinfo);
        caina = (ImageView) v.findViewById(R.id.caina);
        user_pic = (ImageView) v.findViewById(R.id.user_pic);
        grid = (GridView) v.findViewById(R.id.gv_grid);
        tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        iv_one = (ImageView) v.findViewById(R.id.iv_one);
        iv_two = (ImageView) v.findViewById(R.id.iv_two);
        iv_three = (ImageView) v.findViewById(R.id.iv_three);
        iv_four = (ImageView) v.findViewById(R.id.iv_four);
        // All thumbnails start hidden, and setDataAndShow shows only as many as the answer has
        // pictures.
        iv_one.setVisibility(GONE);
        iv_two.setVisibility(GONE);
        iv_three.setVisibility(GONE);
        iv_four.setVisibility(GONE);
        ll_grid = (LinearLayout) v.findViewById(R.id.ll_grid);
        // These layout params are changed before the first layout pass, so the new sizes apply
        // without another requestLayout.
        iv_one.getLayoutParams().width = picwidth;
        iv_one.getLayoutParams().height = picwidth;
        iv_two.getLayoutParams().width = picwidth;
        iv_two.getLayoutParams().height = picwidth;
        iv_three.getLayoutParams().width = picwidth;
        iv_three.getLayoutParams().height = picwidth;
        iv_four.getLayoutParams().width = picwidth;
        iv_four.getLayoutParams().height = picwidth;
        uid = UserPreference.getInstance(mcontext).getUid();
        token = UserPreference.getInstance(mcontext).getToken();
    }

    /**
     * Fills the row from one answer, using the enclosing question data only to check whether the
     * answer's author also asked the question.
     */
    public  void setDataAndShow(NewRewardAnswerData.QuetionDataBean.AnswerListBean answerListBean,NewRewardAnswerData.QuetionDataBean answerData){
        answerItem =answerListBean;
        picList.clear();
        targetName = answerItem.getF_target_user_name();
        // The "(提问人)" tag is added only when the answer's creator id equals the question's creator
        // id.
        if (answerListBean.getS_creator().equals(answerData.getQuestion().getS_creator())) {
            tv_user_name.setText(answerListBean.getUserName() + "(提问人)");
        }else {
            tv_user_name.setText(answerListBean.getUserName());
        }
        // State 0 draws the text in orange and shows the caina image; any other state draws it in
        // light black and hides that image.
        if (answerItem.getS_state()==0){
            // With no target user the content is shown plainly; otherwise "@" plus the target name
            // is added in blue by setMTextWithAT.
            if (CommonTools.isEmpty(answerListBean.getF_target_user_name())) {
                userinfo.setTextColor(getResources().getColor(R.color.account_orange));
                userinfo.setMText(smileyParser.replace(answerListBean.getS_content().trim(), userinfo));
            }else{
                userinfo.setTextColor(getResources().getColor(R.color.account_orange));
                userinfo.setMTextWithAT(smileyParser.replace(answerListBean.getS_content().trim(), userinfo),"@"+targetName,getResources().getColor(R.color.blue2));

            }
            caina.setVisibility(VISIBLE);
        }else {
            if (CommonTools.isEmpty(answerListBean.getF_target_user_name())) {
                userinfo.setTextColor(getResources().getColor(R.color.light_black1));
                userinfo.setMText(smileyParser.replace(answerListBean.getS_content().trim(), userinfo));
            }else{
                userinfo.setTextColor(getResources().getColor(R.color.light_black1));
                userinfo.setMTextWithAT(smileyParser.replace(answerListBean.getS_content().trim(), userinfo),"@"+targetName,getResources().getColor(R.color.blue2));
            }
            caina.setVisibility(GONE);
        }
        // An empty picture string hides the whole thumbnail block, and the thumbnails' earlier
        // listeners are left as they were.
        if (CommonTools.isEmpty(answerListBean.getS_pic())){
            ll_grid.setVisibility(GONE);
        }else {
            ll_grid.setVisibility(VISIBLE);
            // s_pic holds relative paths separated by semicolons, and each path is prefixed with
            // Global.baseURL. For example "a.jpg;b.jpg" gives two URLs, so iv_one and iv_two are
            // shown and loaded while the other two stay hidden.
            String[] split = answerListBean.getS_pic().split(";");
            for (int i = 0; i < split.length; i++) {
                picList.add(Global.baseURL+split[i]);
            }
            // Each branch sets all four visibilities explicitly, so a recycled row that showed
            // more pictures before does not keep stale thumbnails.
            if (split.length == 1){
                iv_one.setVisibility(VISIBLE);
                iv_two.setVisibility(GONE);
                iv_three.setVisibility(GONE);
                iv_four.setVisibility(GONE);
                LoadingImgUtil.loadimg(picList.get(0), iv_one, null, false);
            }
            if (split.length == 2){
                iv_one.setVisibility(VISIBLE);
                iv_two.setVisibility(VISIBLE);
                iv_three.setVisibility(GONE);
                iv_four.setVisibility(GONE);
                LoadingImgUtil.loadimg(picList.get(0), iv_one, null, false);
                LoadingImgUtil.loadimg(picList.get(1), iv_two, null, false);
            }
            if (split.length == 3){
                iv_one.setVisibility(VISIBLE);
                iv_two.setVisibility(VISIBLE);
                iv_three.setVisibility(VISIBLE);
                iv_four.setVisibility(GONE);
                LoadingImgUtil.loadimg(picList.get(0), iv_one, null, false);
                LoadingImgUtil.loadimg(picList.get(1), iv_two, null, false);
                LoadingImgUtil.loadimg(picList.get(2), iv_three, null, false);
            }
            if (split.length == 4){
                iv_one.setVisibility(VISIBLE);
                iv_two.setVisibility(VISIBLE);
                iv_three.setVisibility(VISIBLE);
                iv_four.setVisibility(VISIBLE);
                LoadingImgUtil.loadimg(picList.get(0), iv_one, null, false);
                LoadingImgUtil.loadimg(picList.get(1), iv_two, null, false);
                LoadingImgUtil.loadimg(picList.get(2), iv_three, null, false);
                LoadingImgUtil.loadimg(picList.get(3), iv_four, null, false);
            }

            // Every thumbnail gets a listener holding the raw semicolon string rather than the URL
            // list; the listener works out the index from the clicked view's id.
            iv_one.setOnClickListener(new PicDetailClick(answerListBean.getS_pic()));
            iv_two.setOnClickListener(new PicDetailClick(answerListBean.getS_pic()));
            iv_three.setOnClickListener(new PicDetailClick(answerListBean.getS_pic()));
            iv_four.setOnClickListener(new PicDetailClick(answerListBean.getS_pic()));
        }
        // The avatar path is relative too and gets the same base URL prefix.
        LoadingImgUtil.loadimg(Global.baseURL + answerListBean.getUserImg(), user_pic, null, true);
        user_pic.setOnClickListener(new HeadIconClick(answerListBean));
    }

    public void setSmileyParser(SmileyParser smileyParser) {
        this.smileyParser=smileyParser;
    }


    /**
     * Opens the answer author's page, chosen by whether that author is the current user or a
     * friend.
     */
    class HeadIconClick implements OnClickListener {

        NewRewardAnswerData.QuetionDataBean.AnswerListBean answerListBean;

        public HeadIconClick(NewRewardAnswerData.QuetionDataBean.AnswerListBean answerListBean) {
            this.answerListBean = answerListBean;
        }

        @Override
        public void onClick(View v) {
            // Tapping one's own avatar only shows a toast; otherwise a friend opens
            // ProfileActivity under "identify" and a non-friend opens AddFriendActivity under
            // "id".
            if(!answerListBean.getS_creator().equals(uid)){
                boolean isfriend = FriendshipInfo.getInstance().isFriend(answerListBean.getS_creator());
                if(isfriend){
                    Intent intent = new Intent(mcontext, ProfileActivity.class);
                    intent.putExtra("identify",answerListBean.getS_creator());
                    mcontext.startActivity(intent);
                }else {
                    Intent person = new Intent(mcontext, AddFriendActivity.class);
                    person.putExtra("id", answerListBean.getS_creator());
                    mcontext.startActivity(person);
                }
            }else {
                CommonTools.showToast(mcontext,"亲，这是您自己哦");
            }
        }
    }

    /**
     * Opens the photo viewer for one answer's pictures, starting at the tapped picture.
     */
    class PicDetailClick implements OnClickListener {
        String pics = "";
        /**
         * One Bundle is kept per listener, so repeated taps on the same thumbnail overwrite the
         * same "ID" and "pics" keys.
         */
        Bundle bundle = new Bundle();

        public PicDetailClick(String pics) {
            this.pics=pics;
        }

        @Override
        public void onClick(View v) {
            // Maps the thumbnail id to a zero-based start index, from 0 for iv_one to 3 for
            // iv_four; a view with another id starts the activity with the bundle unchanged.
            switch (v.getId()){
                case R.id.iv_one:
                    bundle.putInt("ID",0);
                    bundle.putString("pics",pics);
                    break;
                case R.id.iv_two:
                    bundle.putInt("ID",1);
                    bundle.putString("pics",pics);
                    break;
                case R.id.iv_three:
                    bundle.putInt("ID",2);
                    bundle.putString("pics",pics);
                    break;
                case R.id.iv_four:
                    bundle.putInt("ID",3);
                    bundle.putString("pics",pics);
                    break;
            }
            CommonTools.startActivity(mcontext, ClazzPhotoActivity.class, bundle);
        }
    }
}
