/*
 * Binds a list of class-notice comments to list rows, showing each commenter's name, avatar,
 * emoticon-parsed text, formatted time and a shield marker. Tapping an avatar opens a profile or
 * add-friend screen, and tapping a row opens a bottom dialog with shield, delete, copy and cancel
 * buttons, whose visibility depends on whether the current user wrote the comment or owns the
 * notice. Shield and delete send POST requests through NetConnectTools using one shared header
 * map, which is cleared and refilled before each request. On success they change the comment's
 * s_shield or remove the comment from the list, refresh the adapter and, for delete, report the
 * remaining count through DeleteListenr. The list given to the constructor is stored rather than
 * copied, so removals here also change the caller's list.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ClassComment;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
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

public class ClassNoticeDescAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read directly by getCount and getItem; deleteNoticeComment removes entries from it, so it
     * must not be replaced while rows are bound.
     */
    private ArrayList<ClassComment> classComments;
    SmileyParser smileyParser;

    /**
     * Read once in the constructor and compared with each comment's s_critic_id and the notice's
     * userId to decide what is shown and allowed.
     */
    private String uid = "";

    /**
     * Holds the action dialog most recently opened by showDialog; every button in that dialog
     * cancels whatever this field points to when it is clicked.
     */
    private Dialog dialog;

    /**
     * The notice that owns these comments: its userId identifies the notice owner, and its
     * criticNum is decremented after a successful delete.
     */
    HomeworkInfo classz;
    boolean flag = true;
    private boolean add_flag;


    public ClassNoticeDescAdapter(Context context, ArrayList<ClassComment> classComments, HomeworkInfo classz) {
        this.context = context;
        this.classComments = classComments;
        smileyParser = new SmileyParser(context);
        uid = UserPreference.getInstance(context).getUid();
        this.classz = classz;
    }

    public ClassNoticeDescAdapter.DeleteListenr getDeleteListenr() {
        return deleteListenr;
    }

    public void setDeleteListenr(ClassNoticeDescAdapter.DeleteListenr deleteListenr) {
        this.deleteListenr = deleteListenr;
    }

    /**
     * Callback invoked after a successful delete, with the number of comments left in the list.
     */
    public interface DeleteListenr {
        abstract void delete(int asize);
    }

    /**
     * Set this before any delete can complete, because the success handler calls delete on it
     * directly.
     */
    public DeleteListenr deleteListenr;

    @Override
    public int getCount() {
        return classComments.size();
    }

    @Override
    public Object getItem(int i) {
        return classComments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift when a comment is removed.
        return i;
    }

    /**
     * 参数position表示第几个item，convertView为缓存布局view，parent为父布局。由于listview是从上到下
     * 依次加载子布局view的，因此该方法执行多次。比如有8个子view，则该方法会执行8遍。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //setAdapter()之后下面的方法会在主线程中执行多次

        ViewHolder viewHolder;
        // The comment is fetched before the view is set up so that the click listeners below
        // capture this row's comment, not one from a recycled row.
        final ClassComment classComment = classComments.get(position);
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.class_notice_comment_item, parent, false);
            viewHolder.username = (TextView) convertView.findViewById(R.id.username);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.usericon = (RectImageView) convertView.findViewById(R.id.usericon);
            viewHolder.mtv_content = (MTextView) convertView.findViewById(R.id.mtv_content);
            viewHolder.iv_pingbi = (ImageView) convertView.findViewById(R.id.iv_pingbi);
            viewHolder.activity_class_notice_desc = (RelativeLayout) convertView.findViewById(R.id.activity_class_notice_desc);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.username.setText(classComment.s_critic_name);
        // An empty criticPic falls back to the default head image; otherwise the stored path is
        // appended to Global.baseURL to form the image URL.
        if (CommonTools.isEmpty(classComment.criticPic)) {
            viewHolder.usericon.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + classComment.criticPic, viewHolder.usericon, null, true);
        }
        // Listeners are reassigned on every bind because a recycled view still carries the
        // listener of the comment it showed before.
        viewHolder.usericon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHeaderIcon(classComment);
            }
        });
        // The raw content goes through SmileyParser.replace with the target view before it is
        // handed to setMText.
        viewHolder.mtv_content.setMText(smileyParser.replace(classComment.s_content, viewHolder.mtv_content));
        // The stored create-time string is converted to a long with dateToLong and then formatted
        // for display.
        viewHolder.time.setText(CommonTools.format(CommonTools.dateToLong(classComment.s_create_time)));
        // The shield marker appears only for a shielded comment written by someone else; for
        // example, with s_shield "1", critic id "42" and uid "7" it is visible, but with uid "42"
        // it is not. INVISIBLE keeps the icon's space so the row layout does not shift.
        if ("1".equals(classComment.s_shield) && !classComment.s_critic_id.equals(uid)) {
            viewHolder.iv_pingbi.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_pingbi.setVisibility(View.INVISIBLE);
        }
        viewHolder.activity_class_notice_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row opens the same action dialog, always with position 0.
                showDialog(classComment, 0, classz);
            }
        });


        return convertView;
    }

    /**
     * 点击头像
     *
     * @param classz
     */
    private void clickHeaderIcon(ClassComment classz) {
        // For another user's avatar, the friend list decides the target: friends open
        // ProfileActivity with the id under "identify", and others open AddFriendActivity with it
        // under "id".
        if (!classz.s_critic_id.equals(uid)) {
            boolean isfriend = FriendshipInfo.getInstance().isFriend(classz.s_critic_id);
            if (isfriend) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("identify", classz.s_critic_id);
                context.startActivity(intent);
            } else {
                Intent person = new Intent(context, AddFriendActivity.class);
                person.putExtra("id", classz.s_critic_id);
                context.startActivity(person);
            }
            // Returning here keeps the "this is yourself" toast only for the current user's own
            // avatar.
            return;
        }
        CommonTools.showToast(context, "亲，这是您自己哦");
    }


    private void showDialog(final ClassComment classComment, final int position, final HomeworkInfo classz) {
        try {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.popmenuclassinfo, null);
            dialog = new Dialog(context, R.style.chooseDialog);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content fills the width and
            // wraps its height.
            dialog.setContentView(view, new ViewGroup.LayoutParams(-1,
                    -2));
            dialog.setCanceledOnTouchOutside(true);
            // The dialog is shown before its buttons are configured, and the text and visibility
            // changes below are applied to the already visible dialog.
            dialog.show();

            // The layout's button ids are reused: btn_changephone serves as the shield toggle and
            // btn_register as delete.
            final Button btn_pingbi = (Button) view.findViewById(R.id.btn_changephone);
            // "0" or an empty value means the comment is not shielded and "1" means it is
            // shielded; any other value leaves the button's layout text.
            if (classComment.s_shield.equals("0") || classComment.s_shield.equals("")) {
                btn_pingbi.setText("屏蔽");
            } else if (classComment.s_shield.equals("1")) {
                btn_pingbi.setText("取消屏蔽");
            }
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel.setText("取消");
            Button btn_delete = (Button) view.findViewById(R.id.btn_register);
            btn_delete.setText("删除评论");

            btn_pingbi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // s_shield is read again at click time, so the confirmation and the target
                    // state ("1" to shield, "0" to unshield) follow the comment's current state.
                    if (classComment.s_shield.equals("0") || classComment.s_shield.equals("")) {
                        CustomAlertDialog.getInstance().createAlertDialog(context, "屏蔽之后其他人都将看不到此评论", "取消", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PingbiComment(classComment.p_id, position, "1", btn_pingbi, classComment);
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
                    } else if (classComment.s_shield.equals("1")) {
                        CustomAlertDialog.getInstance().createAlertDialog(context, "取消屏蔽之后其他人都将看到此评论", "取消", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PingbiComment(classComment.p_id, position, "0", btn_pingbi, classComment);
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
                    }

                    // The action dialog closes right after the confirmation opens; PingbiComment
                    // still holds btn_pingbi and updates its text later.
                    dialog.cancel();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteNoticeComment(classComment, position, classz);
                    dialog.cancel();
                }
            });
            Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
            btn_copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    copy(classComment.s_content, context);
                    dialog.cancel();
                }
            });

            // Delete is offered to the comment's author or the notice owner, and to no one else.
            if (classComment.s_critic_id.equals(uid) || uid.equals(classz.userId)) {

                btn_delete.setVisibility(View.VISIBLE);
            } else {
                btn_delete.setVisibility(View.GONE);
            }

            // The chain shows shield only when the current user owns the notice but did not write
            // the comment: owner and author leads to GONE, author only leads to GONE, owner only
            // reaches the third branch and is VISIBLE, and neither leads to GONE.
            if (uid.equals(classz.userId) && classComment.s_critic_id.equals(uid)) {
                btn_pingbi.setVisibility(View.GONE);
            } else if (!classz.userId.equals(uid) && classComment.s_critic_id.equals(uid)) {
                //自己发表的评论
                btn_pingbi.setVisibility(View.GONE);
            } else if (classz.userId.equals(uid) || classComment.s_critic_id.equals(uid)) {
                btn_pingbi.setVisibility(View.VISIBLE);
            } else {
                btn_pingbi.setVisibility(View.GONE);
            }


            // Window attributes are set after show, placing the dialog at the bottom at full
            // screen width.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = CommonTools.getScreenWidth(context);
            window.setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏蔽评论
     */
    private void PingbiComment(String p_id, final int position, String s, final Button btn_pingbi, final ClassComment comment) {
        // s picks the endpoint: "1" uses shieldComment and any other value uses
        // cancelShieldComment, with p_id appended as the last path segment.
        String url = "";
        if (s.equals("1")) {
            url = Global.UrlApi + "api/v2/classNotice/shieldComment/" + p_id;
        } else {
            url = Global.UrlApi + "api/v2/classNotice/cancelShieldComment/" + p_id;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                JSONObject params = new JSONObject();
                // The header map is shared with deleteNoticeComment, so it is cleared and refilled
                // with Source, AccessToken and Uid before every request.
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Source", "102");
                header.put("AccessToken", UserPreference.getInstance(context).getToken());
                header.put("Uid", UserPreference.getInstance(context).getUid());
                // The request sends only headers; both body arguments are null.
                NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The response text is not parsed, and the new state is chosen by flipping
                        // the current s_shield; for example, "0" becomes "1" and the button reads
                        // 取消屏蔽. notifyDataSetChanged then redraws the row's shield marker.
                        if (comment.s_shield.equals("1")) {
                            CommonTools.showToast(context, "取消屏蔽成功");
                            btn_pingbi.setText("屏蔽");
                            comment.s_shield = "0";
                        } else {
                            CommonTools.showToast(context, "屏蔽成功");
                            btn_pingbi.setText("取消屏蔽");
                            comment.s_shield = "1";
                        }

                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        try {
                            if (comment.s_shield.equals("1")) {
                                CommonTools.showToast(context, "取消屏蔽失败");
                            } else {
                                CommonTools.showToast(context, "屏蔽失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (Exception e) {

            }
        } else {
            // Without a network no request is made and only a toast is shown.
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    private ArrayMap<String, String> header = new ArrayMap<String, String>();


    public void deleteNoticeComment(final ClassComment classComment, final int position, final HomeworkInfo classz) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The loading dialog is shown before the request and is cancelled first in both
            // onSuccess and onError.
            DialogManager.getInstance().createLoadingDialog(context, "正在删除中...").show();
            String url = Global.UrlApi + "api/v2/classNotice/deleteNoticeComment/" + classComment.p_id;
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Source", "102");
            header.put("AccessToken", UserPreference.getInstance(context).getToken());
            header.put("Uid", UserPreference.getInstance(context).getUid());

            NetConnectTools.getInstance().postData(url, header, null, null,
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            DialogManager.getInstance().cancelDialog();
                            try {
                                JSONObject jo = new JSONObject(result);
                                int success = jo.getInt("success");
                                // A "success" value of 0 means deleted: the comment is removed
                                // from the list by object, criticNum drops by one, and the
                                // listener receives the new size, e.g. 4 after deleting from 5.
                                // Any other value only shows the failure toast.
                                if (success == 0) {
                                    classComments.remove(classComment);

                                    classz.criticNum--;

                                    deleteListenr.delete(classComments.size());
                                    CommonTools.showToast(context, "删除成功");
                                } else {
                                    CommonTools.showToast(context, "删除失败");
                                }
                                notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(context, "删除失败");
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
     * The copied text is also used as the clip's label, and any failure, such as a missing
     * clipboard service, is printed instead of thrown.
     */
    private void copy(String content, Context context) {
        try {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData textCd = ClipData.newPlainText(content, content);
            cmb.setPrimaryClip(textCd);
            CommonTools.showToast(context, "已复制到剪切板");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Caches a row's child views so getView looks them up only when a row is first inflated.
     */
    static class ViewHolder {
        TextView username, time;
        RectImageView usericon;
        MTextView mtv_content;
        RelativeLayout activity_class_notice_desc;
        ImageView iv_pingbi;
    }
}
