/*
 * Lets the user pick one member of a group to mention, and returns that member's display name and
 * id to the caller. navToChooseAtPerson starts it for a result with the group identifier, and
 * initView shows a loading dialog and asks the IM SDK for the group members, with this activity as
 * the callback. onSuccess collects distinct member ids other than the logged-in user, along with
 * their group name cards, then fetches their profiles, builds pinyin-sorted User rows and
 * refreshes the list. Tapping a row sets RESULT_OK with EXTRA_USERNAME and EXTRA_USERID and
 * finishes.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.timmsg.adapters.ChooseAtPersonAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.PingYinUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinyinComparatorList;
import com.daltaria.xiaoxin.view.SideBar;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

public class ChooseAtPersonActivity extends BaseActivity implements TIMValueCallBack<List<TIMGroupMemberInfo>> {
    public static final String EXTRA_USERNAME = "userName";
    public static final String EXTRA_USERID = "userId";
    public static final String EXTRA_IDENTIFY = "identify";

    /**
     * Request code that navToChooseAtPerson passes to startActivityForResult, so the caller can
     * recognise this screen's result.
     */
    public static final int REQUEST_CODE = 123;
    private ListView listView;
    private ChooseAtPersonAdapter adapter;
    /**
     * Maps a member id to that member's group name card; only members with a non-empty card are
     * added. It stays null until the member list arrives.
     */
    private ArrayMap<String, String> nameCardMap = null;
    /**
     * Backing list shared with the adapter; the profile callback appends to it and sorts it in
     * place, so it must not be replaced.
     */
    private ArrayList<User> members = new ArrayList<>();
    private String identify = "";
    private SideBar sideBar;
    private TextView dialogText;


    public static void navToChooseAtPerson(Activity context, String identify) {
        Intent intent = new Intent(context, ChooseAtPersonActivity.class);
        intent.putExtra(EXTRA_IDENTIFY, identify);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_selectcontact);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).setTitle("选择提醒的人");
        findViewById(R.id.relative).setVisibility(View.GONE);
        listView=(ListView)findViewById(R.id.list);
        sideBar = (SideBar) findViewById(R.id.sideBar_creategroup);
        dialogText = (TextView) findViewById(R.id.dialog_textview);
        sideBar.setListView(listView);
        sideBar.setTextView(dialogText);

    }

    @Override
    protected void initView() {
        identify = getIntent().getStringExtra(EXTRA_IDENTIFY);

        adapter = new ChooseAtPersonAdapter(members,this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignores positions outside members, for example a click arriving before the list
                // is filled.
                if (position < 0 || position >=members.size())
                    return;
                User user = members.get(position);

                Intent intent = new Intent();
                // fullName is the group name card when the member has one, otherwise the profile
                // nickname.
                intent.putExtra(EXTRA_USERNAME, user.fullName);
                intent.putExtra(EXTRA_USERID, user.userId);


                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });

        // Each of the three ending callbacks (member error, profile error, profile success)
        // cancels this dialog.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        TIMGroupManagerExt.getInstance().getGroupMembers(identify, this);

    }

    @Override
    public void onError(int code, String s) {
        DialogManager.getInstance().cancelDialog();
        LogUtil.d(String.format(Locale.getDefault(), "getGroupMembers code = %d, msg = %s", code, s));
        CommonTools.showToast(getApplicationContext(), "获取群成员失败，错误码code = " + code);
    }

    @Override
    public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {

        List<String> userIds = new ArrayList<>(timGroupMemberInfos.size());
        nameCardMap = new ArrayMap<>(timGroupMemberInfos.size());
        for (TIMGroupMemberInfo timGroupMemberInfo : timGroupMemberInfos) {
            // The contains check drops duplicate ids, and the login-user check keeps the current
            // user out of the list, so nobody can pick themselves.
            if (!userIds.contains(timGroupMemberInfo.getUser()) && !timGroupMemberInfo.getUser().equals(TIMManager.getInstance().getLoginUser())) {
                userIds.add(timGroupMemberInfo.getUser());
            }
            if (!TextUtils.isEmpty(timGroupMemberInfo.getNameCard())) {
                // Name cards are recorded even for the current user; a later entry for the same id
                // overwrites an earlier one.
                nameCardMap.put(timGroupMemberInfo.getUser(), timGroupMemberInfo.getNameCard());
            }
        }
        FriendshipManagerPresenter.getUsersProfile(userIds, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String s) {
                DialogManager.getInstance().cancelDialog();
                LogUtil.d(String.format(Locale.getDefault(), "getUsersProfile code = %d, msg = %s", code, s));
                CommonTools.showToast(getApplicationContext(), "获取群成员信息失败，错误码code = " + code);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile timUserProfile : timUserProfiles) {
                    User user = new User();
                    user.pinyin = PingYinUtil.getPingYin(timUserProfile.getNickName());
                    // When the pinyin is empty or does not start with an ASCII letter, for example
                    // a nickname beginning with a digit or symbol, the row is grouped under "#".
                    if (TextUtils.isEmpty(user.pinyin) || !user.pinyin.substring(0, 1).matches("[A-Z]|[a-z]")) {
                        user.pinyin = "#";
                    }
                    user.userId = timUserProfile.getIdentifier();
                    if (nameCardMap != null && nameCardMap.get(user.userId) != null) {
                        user.fullName = nameCardMap.get(user.userId);
                    } else {
                        user.fullName = timUserProfile.getNickName();
                    }
                    user.userImageUrl = timUserProfile.getFaceUrl();
                    members.add(user);

                }
                // Sorting happens before notifyDataSetChanged, so the list first appears in pinyin
                // order.
                Collections.sort(members,new PinyinComparatorList());
                adapter.notifyDataSetChanged();
                DialogManager.getInstance().cancelDialog();
            }

        });

    }

}
