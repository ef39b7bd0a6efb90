/*
 * Binds a list of answer records to list rows and runs the two server actions a row offers:
 * accepting an answer and deleting one's own answer. getView fills a recycled row through
 * DetailViewHolder and, on every bind, rewires the row's click, long-click, picture and avatar
 * listeners to the row's current item. A long press opens the bottom menu built by showDialog,
 * whose delete button calls deleteComment, while the accept area calls getData. Both requests post
 * JSON with the stored user id and token, then report through OnAcceptClicListener so the caller
 * can change the list, which the adapter holds by reference.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.NewAllAnswerData;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.service.ask.MoreConversationActivity;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAnswerAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows and the menu, start activities, show toasts and read resources.
     */
    private Context mContext;
    private String comeFrom;
    /**
     * Replaced by the constructor argument, so this is the caller's own list object; changes the
     * caller makes from the callbacks show up after notifyDataSetChanged.
     */
    private ArrayList<NewAllAnswerData.AnswerData.AnswersBean> list = new ArrayList<>();
    /**
     * Read once at construction; uid is compared with each answer's s_creator to decide ownership,
     * and both uid and token are sent as the Uid and Accesstoken headers.
     */
    private String uid = "";
    private String token = "";
    private Bundle bundle = new Bundle();
    private String pics = "";
    /**
     * Holds the most recently shown long-press menu; its buttons close it through this field.
     */
    private Dialog dialog;
    /**
     * Adapter-wide flag: after one accept request succeeds, every later accept click on any row is
     * ignored.
     */
    private boolean hasSolved = false;
    private OnAcceptClicListener mCallback;
    private boolean add_flag;
    /**
     * Turns answer text into the form MTextView displays, using the target text view.
     */
    private SmileyParser smileyParser;
    private String qiduser = "";// 提问者id，用于判断提问者与登录用户是否为同一用户
    /**
     * Null when the shorter constructor is used; getView then shows no asker label, and
     * showDialog's look button reads its creator.
     */
    NewRewardAnswerData.QuetionDataBean.QuestionBean myquestion;

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    /**
     * When 1, the accept area shows only on accepted rows; any other value lets the asker accept.
     * getView reads it on each bind, so rows show a new value only after they are rebound.
     */
    private int mState;

    /**
     * Leaves qiduser empty, mState 0 and myquestion null.
     */
    public DetailAnswerAdapter(Context mContext, ArrayList<NewAllAnswerData.AnswerData.AnswersBean> list, OnAcceptClicListener onAcceptClicListener) {
        uid = UserPreference.getInstance(mContext).getUid();
        token = UserPreference.getInstance(mContext).getToken();
        this.mContext = mContext;
        this.list = list;
        mCallback = onAcceptClicListener;
        smileyParser = new SmileyParser(mContext);
    }

    //带提问者、状态和问题的构造
    public DetailAnswerAdapter(Context mContext, ArrayList<NewAllAnswerData.AnswerData.AnswersBean> list, OnAcceptClicListener onAcceptClicListener, String qiduser, int mState, NewRewardAnswerData.QuetionDataBean.QuestionBean myquestion) {
        // Same setup as the shorter constructor, plus the asker's id that decides who may accept,
        // the starting mode and the question used for the asker label and the conversation screen.
        uid = UserPreference.getInstance(mContext).getUid();
        token = UserPreference.getInstance(mContext).getToken();
        this.mContext = mContext;
        this.list = list;
        mCallback = onAcceptClicListener;
        smileyParser = new SmileyParser(mContext);
        this.qiduser = qiduser;
        this.mState = mState;
        this.myquestion = myquestion;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewAllAnswerData.AnswerData.AnswersBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Captured as final so the listeners created below act on the item bound in this call.
        final NewAllAnswerData.AnswerData.AnswersBean item = getItem(position);
        DetailViewHolder holder = null;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.detailanswer_item, null);
            holder = new DetailViewHolder();
            holder.userPic = (RectImageView) view.findViewById(R.id.userPic);
            holder.userPic_no_pic = (RectImageView) view.findViewById(R.id.userPic_no_pic);
            holder.img_solve = (ImageView) view.findViewById(R.id.img_solve);
            holder.iv_pic1 = (ImageView) view.findViewById(R.id.iv_pic1);
            holder.iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
            holder.iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
            holder.iv_pic4 = (ImageView) view.findViewById(R.id.iv_pic4);
            holder.all_pic = (LinearLayout) view.findViewById(R.id.all_pic);
            holder.tv_content = (MTextView) view.findViewById(R.id.tv_content);
            holder.main = (LinearLayout) view.findViewById(R.id.main);
            holder.topic_time_title = (TextView) view.findViewById(R.id.topic_time_title);
            holder.topic_name_title = (TextView) view.findViewById(R.id.topic_name_title);
            holder.rl_caina = (RelativeLayout) view.findViewById(R.id.rl_caina);
            holder.iv_xing = (ImageView) view.findViewById(R.id.iv_xing);
            holder.tv_caina = (TextView) view.findViewById(R.id.tv_caina);
            // Saves the row's original backgrounds and text colours before any styling, so that
            // unaccepted answers can get them back when a recycled row was last styled as
            // accepted.
            holder.caina_bg = holder.rl_caina.getBackground();
            holder.xing_bg = holder.iv_xing.getBackground();
            holder.caina_color = holder.tv_caina.getTextColors();
            view.setTag(holder);
        } else {
            holder = (DetailViewHolder) view.getTag();
        }

        //增加长按显示删除的选项
        holder.main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu opens for the user's own answers or for any reply that has a target
                // user. Returning true keeps the click listener from running after the long press.
                if (uid.equals(item.getS_creator()) || !CommonTools.isEmpty(item.getF_target_user_name())) {  //本人的回答或者回复的回复才弹出菜单
                    showDialog(item, mState);
                }
                return true;
            }
        });
        //调评论更多回复
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap hands the item to the caller.
                mCallback.clickOneItem(item);
            }
        });

        // With an image path, the picture is loaded from Global.baseURL plus that path; otherwise
        // a default head is shown in the second view. Only one of the two avatar views is visible
        // at a time.
        if (!TextUtils.isEmpty(item.getUserImg()) && !item.getUserImg().equals("")) {
            holder.userPic.setVisibility(View.VISIBLE);
            holder.userPic_no_pic.setVisibility(View.GONE);
            LoadingImgUtil.loadimg(Global.baseURL + item.getUserImg(), holder.userPic, null, true);

        } else {
            holder.userPic.setVisibility(View.GONE);
            holder.userPic_no_pic.setVisibility(View.VISIBLE);
            holder.userPic_no_pic.setImageResource(R.mipmap.default_head);
        }


        //多图展示
        if (TextUtils.isEmpty(item.getS_pic())) {
            holder.all_pic.setVisibility(View.GONE);
        } else {
            holder.all_pic.setVisibility(View.VISIBLE);
            String pics = item.getS_pic();
            String[] picUrls = pics.split(";");
            //分别展示
            if (picUrls.length == 1) {
                holder.iv_pic1.setVisibility(View.VISIBLE);
                holder.iv_pic2.setVisibility(View.GONE);
                holder.iv_pic3.setVisibility(View.GONE);
                holder.iv_pic4.setVisibility(View.GONE);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[0], holder.iv_pic1, null, false);
            }
            if (picUrls.length == 2) {
                holder.iv_pic1.setVisibility(View.VISIBLE);
                holder.iv_pic2.setVisibility(View.VISIBLE);
                holder.iv_pic3.setVisibility(View.GONE);
                holder.iv_pic4.setVisibility(View.GONE);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[0], holder.iv_pic1, null, false);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[1], holder.iv_pic2, null, false);
            }
            if (picUrls.length == 3) {
                holder.iv_pic1.setVisibility(View.VISIBLE);
                holder.iv_pic2.setVisibility(View.VISIBLE);
                holder.iv_pic3.setVisibility(View.VISIBLE);
                holder.iv_pic4.setVisibility(View.GONE);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[0], holder.iv_pic1, null, false);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[1], holder.iv_pic2, null, false);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[2], holder.iv_pic3, null, false);
            }
            if (picUrls.length == 4) {
                holder.iv_pic1.setVisibility(View.VISIBLE);
                holder.iv_pic2.setVisibility(View.VISIBLE);
                holder.iv_pic3.setVisibility(View.VISIBLE);
                holder.iv_pic4.setVisibility(View.VISIBLE);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[0], holder.iv_pic1, null, false);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[1], holder.iv_pic2, null, false);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[2], holder.iv_pic3, null, false);
                LoadingImgUtil.loadimg(Global.baseURL + picUrls[3], holder.iv_pic4, null, false);
            }
        }


        //点击图片放大
        holder.iv_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped slot's index under "ID" and the whole picture string under
                // "pics", so the photo screen can open at this picture among all of the answer's
                // pictures.
                String imgs = list.get(position).getS_pic(); //该回答的所有图片
                Bundle b = new Bundle();
                b.putInt("ID", 0);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });
        holder.iv_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgs = list.get(position).getS_pic(); //该回答的所有图片
                Bundle b = new Bundle();
                b.putInt("ID", 1);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });
        holder.iv_pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgs = list.get(position).getS_pic(); //该回答的所有图片
                Bundle b = new Bundle();
                b.putInt("ID", 2);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });
        holder.iv_pic4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgs = list.get(position).getS_pic(); //该回答的所有图片
                Bundle b = new Bundle();
                b.putInt("ID", 3);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });

        // Needs a creation time of at least 16 characters; for a value shaped like "yyyy-MM-dd
        // HH:mm:ss" this keeps "MM-dd HH:mm".
        holder.topic_time_title.setText("" + item.getS_create_time().substring(5, 16));
        //判断id  回答者与提问者相同时标注提问人
        if (myquestion != null && myquestion.getS_creator().equals(item.getS_creator())) {
            holder.topic_name_title.setText(item.getUserName() + "(\u63d0\u95ee\u4eba)");
        } else {
            holder.topic_name_title.setText(item.getUserName());
        }
        //@功能
        if (CommonTools.isEmpty(item.getF_target_user_name())) {
            holder.tv_content.setMText(smileyParser.replace(item.getS_content(), holder.tv_content));
        } else {
            holder.tv_content.setMTextWithAT(
                    smileyParser.replace(item.getS_content(), holder.tv_content),
                    "@" + item.getF_target_user_name(),
                    mContext.getResources().getColor(R.color.blue2));
        }
        //已采纳的回答显示采纳标记并通知回调
        if (item.getS_state() == 0) {
            holder.img_solve.setVisibility(View.VISIBLE);
            holder.img_solve.setBackgroundResource(R.mipmap.queaccept);
            // Called on every bind of an accepted row, so the caller may receive the same creator
            // id many times as rows scroll.
            mCallback.refreshUpdate(item.getS_creator());
        } else {
            holder.img_solve.setVisibility(View.GONE);
        }

        //提问者采纳功能
        if (mState == 1) {  //mState 为 1 时只在已采纳时显示采纳按钮
            if (item.getS_state() == 0) {
                holder.rl_caina.setVisibility(View.VISIBLE);
            } else {
                holder.rl_caina.setVisibility(View.GONE);
            }
        } else {
            // Only the asker sees the accept area, and only on other people's answers.
            if (qiduser.equals(uid)) {  //登录用户是提问者
                if (uid.equals(item.getS_creator())) {  //自己的回答不能采纳
                    holder.rl_caina.setVisibility(View.GONE);
                } else {
                    holder.rl_caina.setVisibility(View.VISIBLE);
                    if (item.getS_state() == 0) {
                        // The holder is captured so the success handler can restyle this row
                        // directly.
                        final DetailViewHolder clickHolder = holder;
                        holder.rl_caina.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Once any accept has succeeded, further clicks send no request.
                                if (!hasSolved) {
                                    getData(item.getF_question_id(), item.getP_id(), item, clickHolder);
                                }
                            }
                        });

                    } else {
                        final DetailViewHolder clickHolder = holder;
                        holder.rl_caina.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!hasSolved) {
                                    getData(item.getF_question_id(), item.getP_id(), item, clickHolder);
                                }
                            }
                        });
                    }
                }
            } else {
                holder.rl_caina.setVisibility(View.GONE);
            }

        }
        //已采纳时显示选中样式，与提问人采纳功能区分开
        if (item.getS_state() == 0) {
            holder.rl_caina.setVisibility(View.VISIBLE);
            holder.rl_caina.setBackgroundResource(R.mipmap.nwwd_cn_button_sel);
            holder.iv_xing.setBackgroundResource(R.mipmap.nwwd_cn_bg_sel);
            holder.tv_caina.setTextColor(Color.WHITE);
        } else {
            // Restores the drawables and colours saved when the holder was created.
            holder.img_solve.setVisibility(View.GONE);
            holder.rl_caina.setBackgroundDrawable(holder.caina_bg);
            holder.iv_xing.setBackgroundDrawable(holder.xing_bg);
            holder.tv_caina.setTextColor(holder.caina_color);
        }


        //点击头像    判断是否是自己 是否是好友  好友进入IM个人详情
        holder.userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是自己  提示
                if (!item.getS_creator().equals(uid)) { //不同时进入 个人详情或添加好友
                    // Friendship comes from FriendshipInfo's singleton state.
                    boolean isfriend = FriendshipInfo.getInstance().isFriend(item.getS_creator());
                    if (isfriend) {
                        Intent intent = new Intent(mContext, ProfileActivity.class);
                        intent.putExtra("identify", item.getS_creator());
                        mContext.startActivity(intent);
                    } else {
                        Intent person = new Intent(mContext, AddFriendActivity.class);
                        person.putExtra("id", item.getS_creator());
                        mContext.startActivity(person);
                    }
                } else {
                    CommonTools.showToast(mContext, "\u4eb2\uff0c\u8fd9\u662f\u60a8\u81ea\u5df1\u54e6");
                }

            }
        });
        //点击头像    判断是否是自己 是否是好友  好友进入IM个人详情
        holder.userPic_no_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是自己  提示
                if (!item.getS_creator().equals(uid)) { //不同时进入 个人详情或添加好友
                    boolean isfriend = FriendshipInfo.getInstance().isFriend(item.getS_creator());
                    if (isfriend) {
                        Intent intent = new Intent(mContext, ProfileActivity.class);
                        intent.putExtra("identify", item.getS_creator());
                        mContext.startActivity(intent);
                    } else {
                        Intent person = new Intent(mContext, AddFriendActivity.class);
                        person.putExtra("id", item.getS_creator());
                        mContext.startActivity(person);
                    }
                } else {
                    CommonTools.showToast(mContext, "\u4eb2\uff0c\u8fd9\u662f\u60a8\u81ea\u5df1\u54e6");
                }

            }
        });

        return view;
    }

    /**
     * 长按动态删除评论功能
     *
     * @param item
     */
    private void showDialog(final NewAllAnswerData.AnswerData.AnswersBean item, int mState) {

        // A new dialog is built on every long press and replaces the one held in the dialog field.
        View view = LayoutInflater.from(mContext).inflate(R.layout.commentpopmenu, null);
        dialog = new Dialog(mContext, R.style.chooseDialog);
        dialog.setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The look button opens the reply conversation with the question, target user, parent
        // answer and both creator ids; it reads myquestion, so it needs the six-argument
        // constructor.
        Button btn_look = (Button) view.findViewById(R.id.btn_look);
        btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MoreConversationActivity.class);
                intent.putExtra("qid", item.getF_question_id());
                intent.putExtra("targetUserId", item.getF_target_user_id());
                intent.putExtra("parentAnswerId", item.getP_id());
                intent.putExtra("s_creator", item.getS_creator());
                intent.putExtra("question_s_creator", myquestion.getS_creator());
                mContext.startActivity(intent);
                dialog.cancel();
            }
        });
        Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setText("\u53d6\u6d88");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The menu closes right away; the result of the delete request is shown later as a toast.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteComment(item.getP_id(), item);
                dialog.cancel();
            }
        });

        // Delete is offered only on the viewer's own answers.
        if (uid.equals(item.getS_creator())) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        // The look button is shown only for replies that name a target user.
        if (CommonTools.isEmpty(item.getF_target_user_name())) {    //不是回复的回复
            btn_look.setVisibility(View.GONE);
        } else {
            btn_look.setVisibility(View.VISIBLE);
        }
        // Places the menu at the bottom of the screen, as wide as the screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(mContext);
        window.setAttributes(lp);
    }


    /**
     * Shows a loading dialog and posts {"answerId": id} with the user headers; without a network
     * only a toast is shown.
     */
    private void deleteComment(String id, final NewAllAnswerData.AnswerData.AnswersBean item) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            DialogManager.getInstance().createLoadingDialog(mContext, "\u6b63\u5728\u52a0\u8f7d\u4e2d...").show();

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            JSONObject obj = new JSONObject();
            try {
                obj.put("answerId", id);     //回答id
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/deleteMyAnswer", map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The loading dialog is closed first, so a response that fails to parse
                        // still clears it; getString throws if code, errorMsg or data is missing,
                        // and the catch then ends the handler without a toast.
                        DialogManager.getInstance().cancelDialog();
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        String errorMsg = jsonObject.getString("errorMsg");
                        String data = jsonObject.getString("data");
                        // The adapter does not remove the item itself; the row disappears only if
                        // justUpdate removes it from the shared list before the refresh.
                        if (code.equals("SUCCESS")) {    //删除成功
                            CommonTools.showToast(mContext, "\u5220\u9664\u6210\u529f");
                            mCallback.justUpdate(item);
                            notifyDataSetChanged();
                        } else {
                            // Among failures, data "10010" selects one message and any other value
                            // selects the other.
                            if (data.equals("10010")) {
                                CommonTools.showToast(mContext, "\u8be5\u8bc4\u8bba\u4e0d\u5b58\u5728");
                            } else {
                                CommonTools.showToast(mContext, "\u56de\u7b54\u5df2\u88ab\u91c7\u7eb3\uff0c\u4e0d\u80fd\u5220\u9664");
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request closes the dialog, logs the error and shows the generic
                    // request-failure message.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    CommonTools.showToast(mContext, R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    // Closes the loading dialog again after success or failure.
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(mContext, R.string.useless_network);
        }
    }

    /**
     * Besides the row's views, it keeps the default accept-area drawables and text colours
     * captured at inflation for restoring recycled rows.
     */
    class DetailViewHolder {
        RectImageView userPic;
        RectImageView userPic_no_pic;
        ImageView img_solve;
        ImageView iv_pic1;
        ImageView iv_pic2;
        ImageView iv_pic3;
        ImageView iv_pic4;
        LinearLayout all_pic;
        MTextView tv_content;
        Button accept;
        LinearLayout main;
        TextView topic_time_title;
        TextView topic_name_title;
        RelativeLayout rl_caina;
        ImageView iv_xing;
        TextView tv_caina;
        Drawable caina_bg;
        Drawable xing_bg;
        ColorStateList caina_color;
    }

    /**
     * 提问者采纳回复接口
     *
     * @param queId
     * @param answerId
     */
    public void getData(String queId, String answerId, final NewAllAnswerData.AnswerData.AnswersBean item, final DetailViewHolder holder) {
        // Posts {"queId", "answerId"} to the accept endpoint with the user headers, behind a
        // loading dialog; without a network only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            DialogManager.getInstance().createLoadingDialog(mContext, "\u6b63\u5728\u52a0\u8f7d\u4e2d...").show();

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            JSONObject obj = new JSONObject();
            try {
                obj.put("queId", queId);
                obj.put("answerId", answerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Global.BoBoApi + "v1/acceptedAnswer";
            NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        DialogManager.getInstance().cancelDialog();
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        String errorMsg = jsonObject.getString("errorMsg");
                        // On success this row is restyled at once, hasSolved blocks further
                        // accepts, and the caller gets the item. Later binds style each row from
                        // its item's s_state, so the accepted look survives rebinding only if that
                        // value becomes 0.
                        if (code.equals("SUCCESS")) {    //成功
                            CommonTools.showToast(mContext, "\u91c7\u7eb3\u6210\u529f");
                            //回写数据并调采纳回调接口
                            holder.rl_caina.setBackgroundResource(R.mipmap.nwwd_cn_button_sel);
                            holder.iv_xing.setBackgroundResource(R.mipmap.nwwd_cn_bg_sel);
                            holder.tv_caina.setTextColor(Color.WHITE);
                            hasSolved = true;
                            notifyDataSetChanged();
                            mCallback.update(item);
                        } else {
                            // Any other code shows a toast and hands the item to justUpdate, the
                            // same callback used after a delete.
                            CommonTools.showToast(mContext, "\u8be5\u8bc4\u8bba\u5df2\u88ab\u5220\u9664");
                            mCallback.justUpdate(item);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The loading dialog is not closed here; onFinished closes it.
                    CommonTools.outputError(ex);
                    CommonTools.showToast(mContext, R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(mContext, R.string.useless_network);
        }
    }

    /**
     * Callbacks through which the caller learns of accepts, deletes, accepted rows and taps, and
     * updates its own data.
     */
    public interface OnAcceptClicListener {
        /**
         * 点击采纳回调
         */
        void update(NewAllAnswerData.AnswerData.AnswersBean id);// 采纳成功后通知调用者
        void justUpdate(NewAllAnswerData.AnswerData.AnswersBean id);// 删除成功或回答已不存在时通知调用者
        void refreshUpdate(String acceptName);// 调用该方法后更新采纳状态
        /**
         * Called when a row is tapped.
         */
        void clickOneItem(NewAllAnswerData.AnswerData.AnswersBean answersBean);
    }

}
