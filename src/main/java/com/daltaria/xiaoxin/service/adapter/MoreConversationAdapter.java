/*
 * Binds a list of answers to a question into rows of the detailanswer_item layout, and offers a
 * flow to delete one answer. getView fills each row with the author's avatar or a default head, up
 * to four pictures, a shortened timestamp, the author's name (marked when the author also asked
 * the question), smiley-parsed content with an optional @target, and an accepted marker. It also
 * wires clicks that open the photo viewer or the author's profile or add-friend screen. deleteData
 * shows a bottom dialog whose delete button calls deleteComment. deleteComment posts the answer id
 * with the uid and token captured in the constructor, reports the outcome as a toast and redraws
 * the list.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter registers itself as an OnClickListener, but every click handler in getView is its
 * own anonymous listener.
 */
public class MoreConversationAdapter extends BaseAdapter implements OnClickListener {
    private SmileyParser smileyParser;
    /**
     * The uid and token are read once from UserPreference in the constructor. uid identifies the
     * viewer's own avatar, and both go out as request headers in deleteComment.
     */
    private String uid = "";
    private String token = "";
    private String comeFrom;
    private boolean add_flag;
    private Bundle bundle = new Bundle();
    /**
     * Only getmState and setmState touch this value; getView does not read it.
     */
    private int mState;
    /**
     * Kept as a field so that the cancel and delete button handlers built in deleteData can close
     * the same dialog instance.
     */
    private Dialog dialog;
    private String pics = "";
    private boolean hasSolved = false;
    /**
     * Compared with each answer's creator to add the asker label, so it must be non-null because
     * equals is called on it.
     */
    private String mquestionCreator;
    /**
     * The constructor replaces this with the caller's list, so the caller and adapter share one
     * list; edits to it appear after notifyDataSetChanged.
     */
    List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> datalist = new ArrayList<>();
    private Context mContext;

    /**
     * Reads the stored credentials before anything else, and builds one SmileyParser that every
     * row reuses.
     */
    public MoreConversationAdapter(Context mContext, List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> datalist,String questionCreate) {
        uid = UserPreference.getInstance(mContext).getUid();
        token = UserPreference.getInstance(mContext).getToken();
        this.mContext=mContext;
        this.datalist=datalist;
        this.mquestionCreator=questionCreate;
        smileyParser = new SmileyParser(mContext);
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public NewRewardAnswerData.QuetionDataBean.AnswerListBean getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the answer
        // when the list changes.
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row; recycled rows
     * fetch the holder from the view tag.
     */
    class DetailViewHolder {
        RectImageView userPic_no_pic, userPic;
        MTextView tv_content;
        ImageView iv_pic1, iv_pic2, iv_pic3, iv_pic4,iv_xing,img_solve,deletd;
        LinearLayout all_pic, main;
        TextView topic_time_title, topic_name_title, tv_content2,tv_caina;
        Button accept;
        RelativeLayout rl_caina;
    }

    @Override
    public View getView(final int position,View convertView,final ViewGroup parent) {
        final DetailViewHolder holder;
        final NewRewardAnswerData.QuetionDataBean.AnswerListBean item=getItem(position);
        // A new row is inflated only when the ListView has no recycled view to offer. Every
        // visibility below is set explicitly because a recycled row still carries the previous
        // item's state.
        if (convertView == null) {
            convertView = View.inflate(mContext,R.layout.detailanswer_item,null);
            holder = new DetailViewHolder();
            holder.userPic = (RectImageView) convertView.findViewById(R.id.userPic);
            holder.userPic_no_pic = (RectImageView) convertView.findViewById(R.id.userPic_no_pic);
            holder.img_solve = (ImageView) convertView.findViewById(R.id.img_solve);
            holder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
            holder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
            holder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
            holder.iv_pic4 = (ImageView) convertView.findViewById(R.id.iv_pic4);
            holder.all_pic = (LinearLayout) convertView.findViewById(R.id.all_pic);
            holder.tv_content = (MTextView) convertView.findViewById(R.id.tv_content);
            holder.main = (LinearLayout) convertView.findViewById(R.id.main);
            holder.topic_time_title = (TextView) convertView.findViewById(R.id.topic_time_title);
            holder.topic_name_title = (TextView) convertView.findViewById(R.id.topic_name_title);
            holder.rl_caina = (RelativeLayout) convertView.findViewById(R.id.rl_caina);
            holder.iv_xing = (ImageView) convertView.findViewById(R.id.iv_xing);
            holder.tv_caina = (TextView) convertView.findViewById(R.id.tv_caina);
            holder.deletd = (ImageView) convertView.findViewById(R.id.deletd);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        // TextUtils.isEmpty already covers both null and the empty string. In either case the
        // remote avatar is hidden and the default head takes its place.
        if (TextUtils.isEmpty(item.getUserImg()) || item.getUserImg().equals("")) {
            holder.userPic.setVisibility(View.GONE);
            holder.userPic_no_pic.setVisibility(View.VISIBLE);
            holder.userPic_no_pic.setImageResource(R.mipmap.default_head);
        } else {
            holder.userPic.setVisibility(View.VISIBLE);
            holder.userPic_no_pic.setVisibility(View.GONE);
            LoadingImgUtil.loadimg(Global.baseURL + item.getUserImg(), holder.userPic, null, true);
        }
        //图片加载及点击事件
        if (TextUtils.isEmpty(item.getS_pic())) {
            holder.all_pic.setVisibility(View.GONE);
        } else {
            holder.all_pic.setVisibility(View.VISIBLE);
            // The picture field is a semicolon-separated list of relative paths, each prefixed
            // with Global.baseURL. For example, "a.jpg;b.jpg" splits to length 2, which shows
            // iv_pic1 and iv_pic2 and hides the other two. Java's split drops trailing empty
            // pieces, so "a.jpg;" counts as one picture.
            String picUrls[] = item.getS_pic().split(";");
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
        // Each picture's handler re-reads the item from datalist at click time. It passes the
        // whole raw picture string plus the tapped index (0 to 3) under "ID", so
        // ClazzPhotoActivity can open at that picture.
        holder.iv_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgs = datalist.get(position).getS_pic();
                Bundle b = new Bundle();
                b.putInt("ID", 0);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });
        holder.iv_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgs = datalist.get(position).getS_pic();
                Bundle b = new Bundle();
                b.putInt("ID", 1);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });

        holder.iv_pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgs = datalist.get(position).getS_pic();
                Bundle b = new Bundle();
                b.putInt("ID", 2);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });

        holder.iv_pic4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgs = datalist.get(position).getS_pic();
                Bundle b = new Bundle();
                b.putInt("ID", 3);
                b.putString("pics", imgs);
                CommonTools.startActivity(mContext, ClazzPhotoActivity.class, b);
            }
        });
        //答案情况
        holder.topic_time_title.setText("" + item.getS_create_time().substring(5,16));
        // Appends the asker label when this answer's creator matches the question creator passed
        // to the constructor.
        if (mquestionCreator.equals(item.getS_creator())){
            holder.topic_name_title.setText(item.getUserName()+"(提问人)");
        }else {
            holder.topic_name_title.setText(item.getUserName());
        }
        // An s_del value ending in "0" shows the deletd marker and hides the pictures. Without a
        // target user name, a deleted-comment text replaces the content. With a target, a
        // deleted-reply text is shown after the blue @name. Otherwise the marker is hidden and the
        // real content is smiley-parsed, with the @name prefix only when a target user name is
        // present.
        if(item.getS_del().endsWith("0")){
            holder.deletd.setVisibility(View.VISIBLE);
            if(CommonTools.isEmpty(item.getF_target_user_name())){
                holder.tv_content.setMText("该评论已删除");
                holder.all_pic.setVisibility(View.GONE);
            }else {
                if (CommonTools.isEmpty(item.getF_target_user_name())) {
                    holder.tv_content.setMText(smileyParser.replace(item.getS_content(),holder.tv_content));
                } else {
                    holder.tv_content.setMTextWithAT(smileyParser.replace("该回复已删除",holder.tv_content), "@"+item.getF_target_user_name(), mContext.getResources().getColor(R.color.blue2));
                }
                holder.all_pic.setVisibility(View.GONE);
            }
          }else {
            holder.deletd.setVisibility(View.GONE);
            if(CommonTools.isEmpty(item.getF_target_user_name())){
                holder.tv_content.setMText(smileyParser.replace(item.getS_content(),holder.tv_content));
            }else {
           holder.tv_content.setMTextWithAT(smileyParser.replace(item.getS_content(),holder.tv_content), "@"+item.getF_target_user_name(), mContext.getResources().getColor(R.color.blue2));
        }
     }
        // An s_state of 0 shows the accepted badge, and any other value hides it.
        if (item.getS_state()==0) {
            holder.img_solve.setVisibility(View.VISIBLE);
            holder.img_solve.setBackgroundResource(R.mipmap.queaccept);
        } else {
            holder.img_solve.setVisibility(View.GONE);
        }
        // The accept area is hidden for every row.
        holder.rl_caina.setVisibility(View.GONE);
        if (item.getS_state() == 0) {
            holder.img_solve.setVisibility(View.VISIBLE);
            holder.img_solve.setBackgroundResource(R.mipmap.queaccept);
        } else {
            holder.img_solve.setVisibility(View.GONE);
        }
        holder.rl_caina.setVisibility(View.GONE);

        // A tap on one's own avatar only shows a toast. For another user, a friend opens
        // ProfileActivity with the creator under "identify", and a non-friend opens
        // AddFriendActivity with it under "id". Friendship is checked at tap time through
        // FriendshipInfo.
        holder.userPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!item.getS_creator().equals(uid)){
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
                }else {
                    CommonTools.showToast(mContext, "亲，这是您自己哦");
                }
            }
        });
        // Same routing as the remote avatar, so the default-head placeholder responds identically
        // when the author has no picture.
        holder.userPic_no_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!item.getS_creator().equals(uid)){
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
                }else {
                    CommonTools.showToast(mContext, "亲，这是您自己哦");
                }
            }
        });

        return convertView;

    }

    /**
     * Inflates commentpopmenu into a dialog with the chooseDialog style that closes on an outside
     * touch. Cancel only closes it, while delete calls deleteComment with p_id and then closes it,
     * which does not wait for the request.
     */
    private void deleteData(final String p_id) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.commentpopmenu, null);
        dialog = new Dialog(mContext, R.style.chooseDialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setText("取消");
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteComment(p_id);
                dialog.cancel();
            }
        });

        // The window is fetched after show and moved to the bottom, and its width is set to the
        // screen width from CommonTools so the menu spans the screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(mContext);
        window.setAttributes(lp);
    }

    /**
     * Without a network connection, no request is sent and an offline toast appears. Otherwise a
     * loading dialog stays up while the answer id is posted.
     */
    private void deleteComment(String p_id) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // The loading dialog opened here is closed through DialogManager in onSuccess, onError
            // and onFinished, so the repeated cancelDialog calls all target the same dialog.
            DialogManager.getInstance().createLoadingDialog(mContext, "正在加载中...").show();
            // The viewer's uid and access token travel as the Uid and Accesstoken header map, not
            // inside the JSON body.
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            // The body is the JSON object {"answerId": p_id}.
            JSONObject obj = new JSONObject();
            try {
                obj.put("answerId", p_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/deleteMyAnswer", map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The dialog is cancelled before parsing. getString throws if code, errorMsg
                    // or data is missing, and the empty catch then swallows it, so a malformed
                    // reply shows no toast.
                    try {
                        DialogManager.getInstance().cancelDialog();
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("errorMsg");
                        String data = jsonObject.getString("data");
                        if (code.equals("SUCCESS")) {
                            CommonTools.showToast(mContext, "删除成功");
                            // notifyDataSetChanged redraws every row from datalist as it now
                            // stands.
                            notifyDataSetChanged();
                        } else {
                            // A failure whose data field is "10010" reports the answer as missing.
                            // Any other failure code reports that an accepted answer cannot be
                            // deleted.
                            if (data.equals("10010")) {
                                CommonTools.showToast(mContext, "该评论不存在");
                            } else {
                                CommonTools.showToast(mContext, "回答已被采纳，不能删除");
                            }
                        }
                    } catch (Exception mE) {

                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a transport error, the exception is passed to CommonTools.outputError and
                    // a generic request-failure toast appears.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    CommonTools.showToast(mContext, R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            // Without a network connection, no loading dialog was opened, so cancelDialog runs
            // before the no-network toast is shown.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(mContext, R.string.useless_network);
        }
    }
}
