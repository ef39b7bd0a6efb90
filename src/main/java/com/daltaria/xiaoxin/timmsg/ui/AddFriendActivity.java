/*
 * Shows another user's profile and lets the current user send that user a friend request, keyed by
 * the "id" string extra from the launching intent. On creation it binds the views and then starts
 * two independent requests. A POST fills the name, code, place and avatar from the first returned
 * user, and a GET lists the user's online schools and shows at most three of them in a grid. The
 * send button passes the id and a verification message to FriendshipManagerPresenter, which
 * reports back through onAddFriend, where each status shows a toast and most of them also close
 * the screen.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.FriendGridViewAdapter;
import com.daltaria.xiaoxin.msg.addfriend.FriendSchoolActivity;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.NoFriendScrollGridView;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendStatus;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView;
import com.tencent.qcloud.ui.NotifyDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：添加好友页面
 */
public class AddFriendActivity extends BaseActivity implements FriendshipManageView {
    private TextView mUserName, mXxcode, mPlace, parent_info;
    private ImageView mUserIcon;
    private Button sendMsg;
    private FriendshipManagerPresenter presenter;
    private String id;
    /**
     * Starts empty, so tapping the avatar before a profile image has loaded passes just ";" as the
     * picture list.
     */
    private String faceUrl = "";
    private EditText editMessage;
    private ImageView line;
    private NoFriendScrollGridView gridView;
    private LinearLayout ll_schoolonline;
    /**
     * onlineSchools holds the full list from the server and is what the school row hands on;
     * allOnlineSchools is the grid adapter's backing list and never gets more than three entries
     * per load.
     */
    private ArrayList<OnlineSchool> onlineSchools, allOnlineSchools;
    private FriendGridViewAdapter friendGridViewAdapter;

    /**
     * Shared header map for getOneInfo, cleared and refilled with AccessToken and Uid before each
     * request.
     */
    private ArrayMap<String,String>header =new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addfriend_detail);
        // Views must be bound before initView, because initView sets the grid adapter and starts
        // requests whose callbacks write into these views.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddFriendActivity.this.finish();
                    }
                }).setTitle("详细资料").build();
        mUserName = (TextView) findViewById(R.id.tv_user_name);
        mXxcode = (TextView) findViewById(R.id.tv_xxcode);
        mPlace = (TextView) findViewById(R.id.tv_place);
        parent_info = (TextView) findViewById(R.id.parent_info);
        mUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        sendMsg = (Button) findViewById(R.id.btn_sendMsg);

        ll_schoolonline = (LinearLayout) findViewById(R.id.ll_schoolonline);

        gridView = (NoFriendScrollGridView) findViewById(R.id.gv_lessones);
        line = (ImageView) findViewById(R.id.line);
        editMessage = (EditText) findViewById(R.id.editMessage);
    }

    @Override
    protected void initView() {
        presenter = new FriendshipManagerPresenter(this);
        id = getIntent().getStringExtra("id");
        onlineSchools = new ArrayList<>();
        allOnlineSchools = new ArrayList<>();
        // The adapter keeps this exact list instance, so getFriendSchool adds into
        // allOnlineSchools rather than replacing it; a new list would leave the grid showing
        // nothing.
        friendGridViewAdapter = new FriendGridViewAdapter(this, allOnlineSchools);
        gridView.setAdapter(friendGridViewAdapter);
        getOneInfo(id);
        getFriendSchool();


    }

    /**
     * Posts a JSON body naming a single friend id to searchFriends for the current uid, parses the
     * reply with JsonUtil.getContactJson and fills the header views from the first user only. When
     * the network is unavailable it shows a toast and sends nothing.
     */
    private void getOneInfo(String one) {
        if(NetworkUtils.isNetworkAvailable(this)) {
            try {
                String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
                JSONObject obj = new JSONObject();
                JSONArray locationArr = new JSONArray();
                // For one = "u42" the body becomes {"friendIds":["u42"]}.
                locationArr.put(one);
                obj.put("friendIds", locationArr);
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("AccessToken",token);
                header.put("Uid",uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(),new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        ArrayList<User> users = JsonUtil.getContactJson(result);
                        // A null or empty user list is treated like a network error and gets the
                        // same failure toast.
                        if (users != null && users.size() != 0) {
                            try {

                                mUserName.setText(users.get(0).fullName);

                                // Prefills the request message with "我是" plus the current user's
                                // name; the send button uses whatever text is left here.
                                editMessage.setText(String.format("我是%s", UserPreference.getInstance(getApplication()).getUserName()));

                                mXxcode.setText(String.format("%s%s", getString(R.string.number_of_xiaoxin), users.get(0).xxCode));
                                // Province, city and district are joined with no separator.
                                mPlace.setText(users.get(0).provinceName + users.get(0).cityName + users.get(0).districtName);
                                // A null or empty image path keeps faceUrl at "" and shows the
                                // default head image.
                                if (users.get(0).userImageUrl != null && !users.get(0).userImageUrl.equals("")) {
                                    faceUrl = users.get(0).userImageUrl;
                                    // The server returns a relative path, so Global.baseURL is
                                    // prefixed to it for loading.
                                    LoadingImgUtil.loadimg(Global.baseURL + users.get(0).userImageUrl, mUserIcon, null, true);
                                } else {
                                    mUserIcon.setImageResource(R.mipmap.default_head);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonTools.showToast(AddFriendActivity.this, R.string.fail_to_request);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(AddFriendActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            CommonTools.showToast(this,"网络连接不可用");
        }
    }

    private void getUserInfo() {
        List<String> users = new ArrayList<>();
        users.add(id);
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                System.out.println("===code===" + i);
                System.out.println("===desc===" + s);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile res : timUserProfiles) {
                    System.out.println("===getNickName===" + res.getNickName());
                    mUserName.setText(res.getNickName());
                    try {
                        String strCode = new String(res.getCustomInfo().get("Tag_Profile_Custom_Code"), "UTF-8");
                        String strPlace = new String(res.getCustomInfo().get("Tag_Profile_Custom_Site"), "UTF-8");
                        mXxcode.setText(getString(R.string.number_of_xiaoxin) + strCode);
                        mPlace.setText(strPlace);
                        if (res.getFaceUrl() != null && !res.getFaceUrl().equals("")) {
                            faceUrl = res.getFaceUrl();
                            LoadingImgUtil.loadimg(Global.baseURL + res.getFaceUrl(), mUserIcon, null, true);
                        } else {
                            mUserIcon.setImageResource(R.mipmap.default_head);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the schools for id from v1/getSubAccount, reading Uid and AccessToken from
     * UserPreference rather than from the header map. Errors and the offline case produce no
     * message, so the school row simply keeps its layout state.
     */
    private void getFriendSchool() {
        if(NetworkUtils.isNetworkAvailable(this)) {
            String uid = UserPreference.getInstance(this).getUid();
            String url = Global.BoBoApi + "v1/getSubAccount/" + id;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", UserPreference.getInstance(this).getToken());
            NetConnectTools.getInstance().getData(url, map, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        onlineSchools = JsonUtil.getFriendSchool(result);
                        // With no schools, both the divider line and the school row are hidden, so
                        // the row cannot be tapped.
                        if (onlineSchools.size() == 0) {
                            line.setVisibility(View.GONE);
                            ll_schoolonline.setVisibility(View.GONE);
                        } else {
                            line.setVisibility(View.VISIBLE);
                            ll_schoolonline.setVisibility(View.VISIBLE);
                            // With five schools, the first three are copied into allOnlineSchools
                            // for the grid, while all five stay in onlineSchools for the detail
                            // screen.
                            if (onlineSchools.size() > 3) {
                                for (int i = 0; i < 3; i++) {
                                    allOnlineSchools.add(onlineSchools.get(i));
                                }
                            } else {
                                allOnlineSchools.addAll(onlineSchools);
                            }
                            friendGridViewAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    private void initListener() {
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(AddFriendActivity.this)){
                    // An empty message falls back to "我是" plus the user's name, the same text the
                    // profile load prefills; for a user named 小明 that sends "我是小明".
                    if ("".equals(editMessage.getText().toString())) {
                        // The presenter answers asynchronously through onAddFriend.
                        presenter.addFriend(id, "", "", "我是" + UserPreference.getInstance(AddFriendActivity.this).getUserName());
                    } else {
                        presenter.addFriend(id, "", "", editMessage.getText().toString());
                    }
                }else {
                    CommonTools.showToast(AddFriendActivity.this,R.string.useless_network);
                }
            }
        });

        mUserIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 查看大图
                Bundle bundleimage = new Bundle();
                bundleimage.putInt("ID", 0);
                bundleimage.putInt("default", 1);
                // Sends the avatar path as a one-entry list ending in ';', together with "ID" 0
                // and "default" 1.
                bundleimage.putString("pics", faceUrl + ";");
                openActivity(ClazzPhotoActivity.class, bundleimage);
            }
        });


        ll_schoolonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendActivity.this, FriendSchoolActivity.class);
                Bundle bundle1 = new Bundle();
                // Hands over the full, untrimmed school list, not the three shown in the grid, and
                // starts the screen with request code 20.
                bundle1.putSerializable("onlineschool", onlineSchools);
                intent.putExtras(bundle1);
                startActivityForResult(intent, 20);
            }
        });

    }


    /**
     * Turns the add-friend status into user feedback. Pending, already friends, refused by the
     * other side and being on the other side's blacklist each show a toast and close the page.
     * Being on the user's own blacklist keeps the page open and asks whether to remove the user
     * from it. Any other status shows a generic error and stays open.
     */
    @Override
    public void onAddFriend(TIMFriendStatus timFriendStatus) {
        switch (timFriendStatus) {
            case TIM_ADD_FRIEND_STATUS_PENDING: {
                CommonTools.showToast(AddFriendActivity.this, R.string.main_add_friend_succeed);
                finish();
                break;
            }
            case TIM_FRIEND_STATUS_SUCC: {
                CommonTools.showToast(AddFriendActivity.this, R.string.main_add_friend_added);
                finish();
                break;
            }
            case TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD: {
                CommonTools.showToast(AddFriendActivity.this, R.string.main_add_friend_refuse_all);
                finish();
                break;
            }
            case TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST: {
                CommonTools.showToast(AddFriendActivity.this, R.string.main_add_friend_to_blacklist);
                finish();
                break;
            }
            case TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST: {
                NotifyDialog dialog = new NotifyDialog();
                dialog.show(getString(R.string.main_add_friend_del_black_list), getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog only removes id from the user's own blacklist; no
                        // friend request is sent again, so the user has to tap send once more.
                        FriendshipManagerPresenter.delBlackList(Collections.singletonList(id), new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int i, String s) {
                                CommonTools.showToast(AddFriendActivity.this, R.string.main_add_friend_del_black_err);
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                CommonTools.showToast(AddFriendActivity.this, R.string.main_add_friend_del_black_succ);
                            }
                        });
                    }
                });

                break;
            }
            default: {
                CommonTools.showToast(AddFriendActivity.this, R.string.main_add_friend_error);
            }
        }
    }

    @Override
    public void onDelFriend(TIMFriendStatus timFriendStatus) {

    }

    @Override
    public void onChangeGroup(TIMFriendStatus timFriendStatus, String s) {

    }
}
