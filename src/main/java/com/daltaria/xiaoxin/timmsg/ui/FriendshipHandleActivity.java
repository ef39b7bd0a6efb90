/*
 * Shows a user who sent a friend request and lets the current user accept or refuse it. The user's
 * id comes from the "id" intent extra and the request message from "word". initView fills in the
 * message and starts two network requests. One is a POST that fills the name, number, place and
 * avatar. The other is a GET that shows at most three of the user's schools in a grid. Tapping the
 * schools row opens the full school list, and tapping the avatar opens it in the photo viewer.
 * Accepting or refusing goes through FriendshipManagerPresenter, and on success returns RESULT_OK
 * with a boolean "operate" extra before finishing.
 */
package com.daltaria.xiaoxin.timmsg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加好友页,仅处理好友请求
 */
public class FriendshipHandleActivity extends BaseActivity implements View.OnClickListener{

    private TextView mPlace;

    private TextView tvWord;

    private TextView userName;
    private TextView xxnum;
    private ImageView img;
    private Button btn_agree;
    private Button btn_reject;
    private String id;
    private View topbar;
    private FriendGridViewAdapter friendGridViewAdapter;
    /**
     * Full school list from the last successful school request; passed whole to the school-list
     * screen.
     */
    private ArrayList<OnlineSchool> onlineSchools;
    /**
     * The same list instance the grid adapter holds, so adding to it and then calling
     * notifyDataSetChanged updates the grid. It holds at most three entries.
     */
    private ArrayList<OnlineSchool> allOnlineSchools;
    private LinearLayout ll_schoolonline;
    private NoFriendScrollGridView gridView;
    private ImageView line;
    private final String mPageName = "FriendshipHandleActivity";
    /**
     * Relative avatar path from the profile response; stays empty until a non-empty URL arrives,
     * and feeds the photo viewer.
     */
    private String faceUrl = "";
    /**
     * Header map reused by getOneInfo, which empties and refills it on each request.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yanzhengdetail);
        // findViewById must run before initView, because initView writes to tvWord and gridView.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("详细信息").build();
        userName = (TextView) findViewById(R.id.msg_set_detail_username);
        xxnum = (TextView) findViewById(R.id.xxnum);
        img = (ImageView) findViewById(R.id.ficon);
        btn_agree = (Button) findViewById(R.id.agree);
        btn_reject = (Button) findViewById(R.id.reject);

        mPlace = (TextView) findViewById(R.id.tv_place);
        line = (ImageView) findViewById(R.id.line);
        btn_agree.setOnClickListener(this);
        btn_reject.setOnClickListener(this);
        img.setOnClickListener(this);

        ll_schoolonline = (LinearLayout) findViewById(R.id.ll_schoolonline);
        gridView = (NoFriendScrollGridView) findViewById(R.id.gv_lessones);
        ll_schoolonline.setOnClickListener(this);
        tvWord = (TextView) findViewById(R.id.word);


    }

    @Override
    protected void initView() {

        // The requester's user id. It keys the profile request, the school request and the accept
        // or refuse calls.
        id = getIntent().getStringExtra("id");
        String word = getIntent().getStringExtra("word");
        tvWord.setText(word);
        onlineSchools = new ArrayList<>();
        allOnlineSchools = new ArrayList<OnlineSchool>();
        friendGridViewAdapter = new FriendGridViewAdapter(this,allOnlineSchools);
        gridView.setAdapter(friendGridViewAdapter);
        getOneInfo(id);
        getFriendSchool();

    }
    private void getOneInfo(String uuid) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                // The path carries the logged-in uid. The user being looked up goes in the body,
                // as a one-element "friendIds" array holding the requested id.
                String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";

                JSONObject obj = new JSONObject();
                JSONArray locationArr = new JSONArray();
                locationArr.put(uuid);
                obj.put("friendIds", locationArr);

                // Emptied and refilled so that the request carries exactly the AccessToken and Uid
                // entries.
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("AccessToken", token);
                header.put("Uid", uid);

                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        ArrayList<User> users = JsonUtil.getContactJson(result);
                        // A null or empty result shows the same failure toast as a network error.
                        if (users == null || users.size() == 0) {
                            CommonTools.showToast(FriendshipHandleActivity.this, R.string.fail_to_request);
                        } else {
                            try {
                                // Only the first returned user is shown.
                                userName.setText(users.get(0).fullName);
                                xxnum.setText(getString(R.string.number_of_xiaoxin) +
                                        users.get(0).xxCode);
                                // Province, city and district are joined with no separator.
                                mPlace.setText(users.get(0).provinceName + users.get(0).cityName +
                                        users.get(0).districtName);

                                // A null or empty image URL shows the default head. Otherwise the
                                // path is kept for the photo viewer and loaded with Global.baseURL
                                // in front.
                                if (users.get(0).userImageUrl == null || users.get(0).userImageUrl.equals("")) {
                                    img.setImageResource(R.mipmap.default_head);
                                } else {
                                    faceUrl = users.get(0).userImageUrl;
                                    LoadingImgUtil.loadimg(Global.baseURL + users.get(0).userImageUrl, img, null, true);
                                }

                            } catch (Exception e) {
                                // Any exception while filling the views is printed, and the fields
                                // not yet set keep their previous content.
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(FriendshipHandleActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
                // A failure while building the JSON body is only printed; no toast is shown.
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(FriendshipHandleActivity.this, "网络连接不可用");
        }
    }
    private void getUserInfo() {

        List<String> users = new ArrayList<String>();
        users.add(id);
        // Asks the IM SDK for the profile of this one id. onSuccess fills the same views as
        // getOneInfo, using the nickname and two custom profile fields.
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                System.out.println("===code==="+i);
                System.out.println("===desc==="+s);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile res : timUserProfiles) {
                    System.out.println("===getNickName==="+res.getNickName());
                    userName.setText(res.getNickName());
                    try {

                        // The custom info values are byte arrays, decoded as UTF-8. A missing key
                        // makes the String constructor throw, which the catch below prints.
                        String strCode = new String(res.getCustomInfo().get("Tag_Profile_Custom_Code"), "UTF-8");
                        String strPlace = new String(res.getCustomInfo().get("Tag_Profile_Custom_Site"), "UTF-8");
                        xxnum.setText(getString(R.string.number_of_xiaoxin) +strCode);
                        mPlace.setText(strPlace);

                        if (res.getFaceUrl() == null || res.getFaceUrl().equals("")) {
                            img.setImageResource(R.mipmap.default_head);
                        } else {
                            faceUrl = res.getFaceUrl();
                            LoadingImgUtil.loadimg(Global.baseURL + res.getFaceUrl(), img, null, true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /**
     * 获取对方的学校信息
     */
    private void  getFriendSchool(){
        // When the network is unavailable, the school section is left as laid out, with no toast.
        if (NetworkUtils.isNetworkAvailable(this)){
            String uid = UserPreference.getInstance(this).getUid();
            String url = Global.BoBoApi + "v1/getSubAccount/" + id;
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("AccessToken", UserPreference.getInstance(this).getToken());
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        onlineSchools = JsonUtil.getFriendSchool(result);
                        // With no schools, both the schools row and its divider line are hidden.
                        if(onlineSchools.size() == 0){
                            ll_schoolonline.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                        }else{
                            ll_schoolonline.setVisibility(View.VISIBLE);
                            line.setVisibility(View.VISIBLE);
                            // Caps the grid at three entries: five schools add the first three,
                            // while two schools are both added through addAll.
                            if(onlineSchools.size() > 3){
                                for(int i = 0 ; i < 3 ; i ++){
                                    allOnlineSchools.add(onlineSchools.get(i));
                                }
                            }else{
                                allOnlineSchools.addAll(onlineSchools);
                            }
                            // The grid is refreshed only when schools were added.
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_schoolonline:
                Intent intent = new Intent(FriendshipHandleActivity.this, FriendSchoolActivity.class);
                Bundle bundle1 = new Bundle();
                // Passes the full, untruncated school list, not the three shown in the grid.
                bundle1.putSerializable("onlineschool",onlineSchools);
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
            case R.id.ficon:
                Bundle bundleimage = new Bundle();
                // The viewer gets index 0, a "default" flag of 1, and "pics" as the face path
                // followed by a semicolon. Before an avatar loads, faceUrl is empty and "pics" is
                // just the semicolon.
                bundleimage.putInt("ID", 0);
                bundleimage.putInt("default", 1);
                bundleimage.putString("pics", faceUrl+";");
                openActivity(ClazzPhotoActivity.class,bundleimage);
                break;
            case R.id.agree:

                // On error a toast is shown and the screen stays open. On success the caller gets
                // RESULT_OK with "operate" set to true.
                FriendshipManagerPresenter.acceptFriendRequest(id, new TIMValueCallBack<TIMFriendResult>() {
                    @Override
                    public void onError(int i, String s) {
                        Toast.makeText(FriendshipHandleActivity.this, getString(R.string.main_operate_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(TIMFriendResult timFriendResult) {
                        Intent intent = new Intent();
                        intent.putExtra("operate", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                break;
            case R.id.reject:

                // Refusing also returns RESULT_OK, so the caller tells the two outcomes apart only
                // by "operate" being false.
                FriendshipManagerPresenter.refuseFriendRequest(id, new TIMValueCallBack<TIMFriendResult>() {
                    @Override
                    public void onError(int i, String s) {
                        Toast.makeText(FriendshipHandleActivity.this, getString(R.string.main_operate_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(TIMFriendResult timFriendResult) {
                        Intent intent = new Intent();
                        intent.putExtra("operate", false);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
        }
    }
}
