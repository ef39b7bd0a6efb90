/*
 * Shows a group chat's details screen: group name and ID, a grid of up to 20 members, the
 * message-notification option, the user's own nickname in the group, a show-name toggle, clearing
 * of chat history and an entry to the silence screens. onCreate wires the views, then initView
 * reads the group id from the "identify" extra and starts three async loads: group details through
 * GroupInfoPresenter (delivered to showGroupInfo), the member list over HTTP (getMems) and the
 * user's own name card through the IM SDK. The public static members and canSilenceList are filled
 * here. On leaving, the changeName and clear flags are returned to the caller.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.AlertDialogManager;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.MemsGridViewAdapter;
import com.daltaria.xiaoxin.msg.groupchat.GroupMemsActivity;
import com.daltaria.xiaoxin.msg.groupchat.SelectCanSilenceActivity;
import com.daltaria.xiaoxin.msg.groupchat.SilenceActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.timmsg.model.UserInfo;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.NoScrollGridView;
import com.daltaria.xiaoxin.view.PinyinComparatorList;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.presenter.GroupInfoPresenter;
import com.tencent.qcloud.presentation.viewfeatures.GroupInfoView;
import com.tencent.qcloud.ui.LineControllerView;
import com.tencent.qcloud.ui.ListPickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements GroupInfoView so the presenter can hand group details to showGroupInfo, and
 * View.OnClickListener so a single onClick dispatches most row taps by view id.
 */
public class GroupProfileActivity extends BaseActivity implements GroupInfoView, View.OnClickListener {

    private final String TAG = "GroupProfileActivity";

    private TopBarBuilder topBarBuilder;
    private NoScrollGridView noScrollgridview;
    private TextView clazzname;
    private ImageView isnickname;
    private TextView nickname;
    private TextView tv_silence;
    private GroupInfoPresenter groupInfoPresenter;
    /**
     * Group id taken from the intent; it is the key for preferences, every SDK call, the members
     * URL and the clear-history broadcast.
     */
    private String identify;
    private boolean isInGroup;
    private RelativeLayout clearmessage;
    private TextView tv_membs;
    private TextView tv_classsub;
    private TextView tv_clazzno;
    /**
     * Used as a result code rather than a request code: setResult passes it back with the
     * changeName and clear flags.
     */
    private final int REQ_CHANGE_NAME = 100;
    private final int REQ_CHANGE_INTRO = 200;
    private TIMGroupDetailInfo info;
    private boolean isGroupOwner;
    /**
     * Result code checked for request 20 (the silence screen); when it matches, the member list is
     * reloaded.
     */
    public static final int NEEDUPDATE = 55;
    /**
     * Starts as NotMember and is replaced with the stored role once showGroupInfo runs.
     */
    private TIMGroupMemberRoleType roleType = TIMGroupMemberRoleType.NotMember;
    private RelativeLayout rl_classsqr, rl_classno, rl_classsub, rl_membs;
    private Button btn_delete;
    /**
     * Reused for every members request; getMems clears it and puts Uid and AccessToken again each
     * time.
     */
    private ArrayMap<String, String> header = new ArrayMap<>(2);
    private String type;
    /**
     * Maps each displayed notification label to its SDK option; it is built only when the user is
     * in the group, which is also the only case where the row gets a click listener.
     */
    private Map<String, TIMGroupReceiveMessageOpt> messageOptContent;
    private Map<String, TIMGroupAddOpt> allowTypeContent;
    private boolean isShowName = false;
    /**
     * The same list object is handed to the grid adapter, so getMems refills it in place and calls
     * notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<User> allMembers = new ArrayList<User>();
    /**
     * Full sorted, de-duplicated member list; getMems reassigns it to the freshly parsed list on
     * each successful load.
     */
    public static ArrayList<User> members = new ArrayList<User>();
    /**
     * Refilled by haveSilence each time the silence entry is tapped, before either silence screen
     * is opened.
     */
    public static ArrayList<User> canSilenceList = new ArrayList<User>();
    private MemsGridViewAdapter memsGridViewAdapter;
    /**
     * Set to 1 once history is cleared successfully; together with changeName it decides whether a
     * result is sent back.
     */
    private int clear = 0;
    private int changeName = 0;
    private View iv_line1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout must be set before findViewById looks up views, and the views must exist before
        // initView sets the toggle image and the async callbacks write to nickname.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupmessage);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result is set only when something changed; otherwise the activity finishes
                // with the default result.
                if (changeName != 0 || clear != 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("changeName", changeName);
                    bundle.putInt("clear", clear);
                    intent.putExtras(bundle);
                    // Both flags travel in one bundle, e.g. toggling show-name alone returns
                    // changeName=1 and clear=0 under result code REQ_CHANGE_NAME (100).
                    setResult(REQ_CHANGE_NAME, intent);
                }
                GroupProfileActivity.this.finish();
            }
        }).setTitle("群聊信息");
        tv_membs = (TextView) findViewById(R.id.tv_membs);
        tv_clazzno = (TextView) findViewById(R.id.tv_clazzno);
        clazzname = (TextView) findViewById(R.id.clazzname);
        isnickname = (ImageView) findViewById(R.id.isnickname);
        clearmessage = (RelativeLayout) findViewById(R.id.clearmessage);
        noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
        // The adapter reads allMembers directly, so the grid shows at most the first 20 members.
        memsGridViewAdapter = new MemsGridViewAdapter(this, allMembers);
        noScrollgridview.setAdapter(memsGridViewAdapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Guards the index, since the grid position could fall outside allMembers.
                if (position >= 0 && position < allMembers.size()) {
                    if (uid.equals(allMembers.get(position).userId)) {
                        CommonTools.showToast(getApplicationContext(), "这是你自己");
                    } else {
                        //判断该用户是否已经注册 0 未注册
                        if ("0".equals(allMembers.get(position).registered)) {
                            CommonTools.showToast(GroupProfileActivity.this, "该用户尚未注册");
                        } else {
                            // Friends open ProfileActivity with the "identify" extra; other
                            // registered users open AddFriendActivity with their id and full name.
                            boolean isfriend = FriendshipInfo.getInstance().isFriend(allMembers.get(position).userId);
                            if (isfriend) {
                                Intent intent = new Intent(GroupProfileActivity.this, ProfileActivity.class);
                                intent.putExtra("identify", allMembers.get(position).userId);
                                startActivity(intent);
                            } else {
                                Intent person = new Intent(GroupProfileActivity.this, AddFriendActivity.class);
                                person.putExtra("id", allMembers.get(position).userId);
                                person.putExtra("name", allMembers.get(position).fullName);
                                startActivity(person);
                            }
                        }
                    }
                }
            }
        });

        btn_delete = (Button) findViewById(R.id.btn_delete);
        rl_classsqr = (RelativeLayout) findViewById(R.id.set_clazzqr);
        rl_classno = (RelativeLayout) findViewById(R.id.set_clazzno);
        rl_classsub = (RelativeLayout) findViewById(R.id.set_clazzsub);
        tv_classsub = (TextView) findViewById(R.id.tv_clazzsub);
        rl_membs = (RelativeLayout) findViewById(R.id.rl_membs);
        clearmessage.setOnClickListener(this);
        isnickname.setOnClickListener(this);
        rl_membs.setOnClickListener(this);
        // The delete button, QR row and group-number row are always hidden on this screen,
        // whatever the role.
        btn_delete.setVisibility(View.GONE);
        rl_classsqr.setVisibility(View.GONE);
        rl_classno.setVisibility(View.GONE);
        tv_silence = (TextView) findViewById(R.id.tv_silence);
        nickname = (TextView) findViewById(R.id.nickname);
        tv_silence.setOnClickListener(this);
        iv_line1 = findViewById(R.id.iv_line1);
        findViewById(R.id.layout_set_nickname).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        identify = getIntent().getStringExtra("identify");

        // The show-name preference is stored per group and per uid, so each group keeps its own
        // setting.
        isShowName = UserPreference.getInstance(this).getClassShowName(identify, uid);

        if (isShowName)
            isnickname.setImageResource(R.mipmap.open);
        else
            isnickname.setImageResource(R.mipmap.close);

        isInGroup = GroupInfo.getInstance().isInGroup(identify);
        // The presenter gets a one-element list, which is why showGroupInfo reads only index 0.
        groupInfoPresenter = new GroupInfoPresenter(this, Collections.singletonList(identify), isInGroup);
        groupInfoPresenter.getGroupDetailInfo();
        // Runs alongside the presenter's detail request; the two results can arrive in either
        // order.
        getMems();

        // 获取群昵称
        TIMGroupManagerExt.getInstance().getSelfInfo(identify, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int i, String s) {
                // If the SDK call fails, the account's user name is shown instead of a group name
                // card.
                nickname.setText(UserPreference.getInstance(getApplicationContext()).getUserName());
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                String name = timGroupSelfInfo.getNameCard();
                // An empty or null name card also falls back to the account user name.
                if (TextUtils.isEmpty(name)) {
                    nickname.setText(UserPreference.getInstance(getApplicationContext()).getUserName());
                } else {
                    nickname.setText(name);
                }
            }
        });
    }

    @Override
    public void showGroupInfo(List<TIMGroupDetailInfo> groupInfos) {

        // Only the first entry is read because the presenter was asked about this single group id.
        info = groupInfos.get(0);
        isGroupOwner = info.getGroupOwner().equals(UserInfo.getInstance().getId());
        roleType = GroupInfo.getInstance().getRole(identify);
        type = info.getGroupType();
        clazzname.setText(info.getGroupName());
        tv_clazzno.setText(info.getGroupId());//群号

        // The first class record with role "教师" shows the silence entry, its divider and the
        // subject row, then stops. Each earlier non-teacher record hides them. For example,
        // [student, teacher] hides them and then shows them, and [teacher, student] shows them and
        // breaks. With no records, the layout defaults stay.
        ArrayList<Clazz> clazzs = ClazzListManager.getInstance(GroupProfileActivity.this).getAllClazzByClazz(uid, identify);
        for (int i = 0; i < clazzs.size(); i++) {
            if (clazzs.get(i).role.equals("教师")) {
                tv_silence.setVisibility(View.VISIBLE);
                iv_line1.setVisibility(View.VISIBLE);
                tv_classsub.setText(clazzs.get(i).subjectName);
                rl_classsub.setVisibility(View.VISIBLE);
                break;
            } else {
                tv_silence.setVisibility(View.GONE);
                iv_line1.setVisibility(View.GONE);
                rl_classsub.setVisibility(View.GONE);
            }

        }
        LineControllerView msgNotify = (LineControllerView) findViewById(R.id.messageNotify);
        // Outside the group the notification row is hidden and has no listener, so
        // messageOptContent is never read while it is null.
        if (GroupInfo.getInstance().isInGroup(identify)) {
            // The current option chooses which label is shown, and that label is also a key of
            // messageOptContent.
            switch (GroupInfo.getInstance().getMessageOpt(identify)) {
                case NotReceive:
                    msgNotify.setContent(getString(R.string.main_chat_setting_no_rev));
                    break;
                case ReceiveAndNotify:
                    msgNotify.setContent(getString(R.string.main_chat_setting_rev_notify));
                    break;
                case ReceiveNotNotify:
                    msgNotify.setContent(getString(R.string.main_chat_setting_rev_not_notify));
                    break;
            }

            msgNotify.setOnClickListener(this);
            messageOptContent = new HashMap<String, TIMGroupReceiveMessageOpt>();
            messageOptContent.put(getString(R.string.main_chat_setting_no_rev), TIMGroupReceiveMessageOpt.NotReceive);
            messageOptContent.put(getString(R.string.main_chat_setting_rev_not_notify), TIMGroupReceiveMessageOpt.ReceiveNotNotify);
            messageOptContent.put(getString(R.string.main_chat_setting_rev_notify), TIMGroupReceiveMessageOpt.ReceiveAndNotify);
        } else {
            msgNotify.setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_membs:
                Intent intentGroupMem = new Intent(this, GroupMemsActivity.class);
                intentGroupMem.putExtra("id", identify);
                intentGroupMem.putExtra("type", type);
                startActivity(intentGroupMem);
                break;
            case R.id.tv_silence:
                // haveSilence also refills canSilenceList. If someone is already silenced,
                // SilenceActivity opens with request 20; otherwise SelectCanSilenceActivity opens
                // with request 110. Both receive the group id as "classID".
                if (haveSilence()) {
                    Intent silenceIntent = new Intent(this, SilenceActivity.class);
                    Bundle silenceBundle = new Bundle();
                    silenceBundle.putString("classID", identify);
                    silenceIntent.putExtras(silenceBundle);
                    startActivityForResult(silenceIntent, 20);
                } else {
                    Intent selectCanSilenceintent = new Intent(this, SelectCanSilenceActivity.class);
                    Bundle selectCanSilencebundle = new Bundle();
                    selectCanSilencebundle.putString("classID", identify);
                    selectCanSilenceintent.putExtras(selectCanSilencebundle);
                    startActivityForResult(selectCanSilenceintent, 110);
                }
                break;
            case R.id.messageNotify:
                // The label order follows the HashMap's key order, but `which` indexes this same
                // array, so the chosen label always maps back to its own option.
                final String[] messageOptList = messageOptContent.keySet().toArray(new String[messageOptContent.size()]);
                new ListPickerDialog().show(messageOptList, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Changes only the current user's own member settings in this group.
                        TIMGroupManagerExt.ModifyMemberInfoParam param = new TIMGroupManagerExt.ModifyMemberInfoParam(identify, UserInfo.getInstance().getId());

                        param.setReceiveMessageOpt(messageOptContent.get(messageOptList[which]));
                        TIMGroupManagerExt.getInstance().modifyMemberInfo(param, new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                CommonTools.showToast(getApplicationContext(), R.string.main_chat_setting_change_err);

                            }

                            @Override
                            public void onSuccess() {
                                // The row is looked up again because the local reference from
                                // showGroupInfo is not in scope. The label changes only after the
                                // SDK confirms success.
                                LineControllerView msgNotify = (LineControllerView) findViewById(R.id.messageNotify);
                                msgNotify.setContent(messageOptList[which]);

                            }
                        });
                    }
                });
                break;
            //改修改群昵称
            case R.id.layout_set_nickname:
                Intent intent1 = new Intent(this, SetNickNameActivity.class);
                intent1.putExtra("identify", identify);
                intent1.putExtra("nickname", nickname.getText().toString());
                // Request 30; onActivityResult copies the returned "nickname" extra into the row.
                startActivityForResult(intent1, 30);
                break;

            case R.id.isnickname:
                // The image, the field and the stored preference change together. changeName
                // becomes 1 in either direction, so turning it on and then off still reports a
                // change.
                if (isShowName) {
                    isnickname.setImageResource(R.mipmap.close);
                    isShowName = false;
                    UserPreference.getInstance(this).storeClassShowName(identify, uid, false);
                } else {
                    isnickname.setImageResource(R.mipmap.open);
                    isShowName = true;
                    UserPreference.getInstance(this).storeClassShowName(identify, uid, true);
                }
                changeName = 1;
                break;

            case R.id.clearmessage:

                AlertDialogManager alertDialogManager = AlertDialogManager.getInstance();
                alertDialogManager.createAlertDialog(this, "你确定要清除吗?", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogManager.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the group conversation and its local messages. A false return
                        // leads to the failure toast and leaves clear unchanged.
                        boolean flag = TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, identify);
                        if (flag) {
                            // Sends the group id to receivers of this action so other screens can
                            // drop the conversation.
                            Intent intentDelConver = new Intent("com.exiaoxin.service.msggroup");
                            intentDelConver.putExtra("id", identify);
                            sendBroadcast(intentDelConver);
                            clear = 1;
                            CommonTools.showToast(GroupProfileActivity.this, "清除成功");
                            AlertDialogManager.getInstance().cancelAlertDialog();
                        } else {
                            CommonTools.showToast(GroupProfileActivity.this, "删除失败,你确定有聊天记录");
                            AlertDialogManager.getInstance().cancelAlertDialog();
                        }
                    }
                }).show();
                break;

            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 30 with RESULT_OK is handled here; every other result goes to the
        // superclass.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            nickname.setText(data.getStringExtra("nickname"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Checked separately from the branch above, so a silence-screen result reloads the members
        // even after the superclass has handled it.
        if (requestCode == 20 && resultCode == NEEDUPDATE) {
            getMems();
        }
    }

    /************
     * 禁言
     ************/

    // 收集可禁言的成员，返回是否存在已被禁言的成员
    private boolean haveSilence() {
        // Works on a copy so that removing entries never changes the shared members list.
        ArrayList<User> silencedList = new ArrayList<User>();
        silencedList.addAll(members);
        canSilenceList.clear();

        for (int i = 0; i < silencedList.size(); i++) {
            User u = silencedList.get(i);
            // A member goes into canSilenceList only when isChat is not -1, they are not marked as
            // a teacher, they are not the current uid and their role is not "教师".
            if (u.isChat == -1 || u.isTeacher || u.userId.equals(uid) || u.role.equals("教师")) {

            } else {
                canSilenceList.add(u);
            }
            // Every entry is dropped except non-teacher members other than oneself whose isChat is
            // -1. For example, A (isChat 0), B (isChat -1) and C (teacher) give canSilenceList
            // [A], leave [B] and return true.
            if (u.isChat != -1 || u.isTeacher || u.userId.equals(uid) || u.role.equals("教师")) {
                silencedList.remove(i);
                // Steps back one place so the element that shifted into index i is still checked.
                --i;
            }
        }

        return silencedList.size() > 0;

    }

    private void getMems() {
        // The loading dialog opens before the network check, so the success, error and no-network
        // paths each close it.
        DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The member endpoint is built from the configured API base and the group id.
                String url = Global.UrlApi + "api/v2/classes/" + identify + "/members";
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);
                NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        members.clear();
                        // members now points to the parsed list; earlier references held elsewhere
                        // still point to the list that was just cleared.
                        members = JsonUtil.getMemsJson(result);
                        // The list is sorted before de-duplication, so the copy kept for each user
                        // is the first one in sort order.
                        Collections.sort(members, new PinyinComparatorList());

                        // For each i, j scans from the end down to i+1 and removes any later entry
                        // with the same userId. If either copy has role "教师", the kept entry is
                        // marked isTeacher. For example, [X student, Y, X 教师] becomes [X
                        // (isTeacher), Y].
                        for (int i = 0; i < members.size() - 1; i++) {
                            for (int j = members.size() - 1; j > i; j--) {
                                if (members.get(j).userId.equals(members.get(i).userId)) {
                                    if (members.get(j).role.equals("教师") || members.get(i).role.equals("教师")) {
                                        members.get(i).isTeacher = true;
                                    }
                                    members.remove(j);
                                }
                            }
                        }
                        allMembers.clear();
                        // The grid is capped at 20. With 35 members, 20 tiles are shown while the
                        // title and the members row show 35.
                        if (members.size() > 20) {
                            allMembers.addAll(members.subList(0, 20));
                        } else {
                            allMembers.addAll(members);
                        }
                        topBarBuilder.setTitle("聊天信息(" + members.size() + "人)");
                        tv_membs.setText("全部群成员(" + members.size() + "人)");
                        memsGridViewAdapter.notifyDataSetChanged();
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("===Throwable===" + ex.getMessage());
                        // On failure the dialog closes and members and allMembers keep their
                        // previous contents.
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(GroupProfileActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, "网络连接不可用");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back mirrors the top-bar button: it sets the same result when something changed. The
            // superclass call then handles the key as usual.
            if (changeName != 0 || clear != 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("changeName", changeName);
                bundle.putInt("clear", clear);
                intent.putExtras(bundle);
                setResult(REQ_CHANGE_NAME, intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
