/*
 * Lets the user edit their full name. The User passed in the launching Intent fills the field and
 * supplies the ids and token, and the top bar's confirm button sends the trimmed, emoji-filtered
 * name to the server. On success the local user record is updated and the new name goes back to
 * the caller with result code 20. The province, city and district ids are sent again unchanged
 * alongside the name.
 */
package com.daltaria.xiaoxin.myself.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNameActivity extends BaseActivity implements View.OnClickListener {

    private View topbar;
    private EditText et_name;
    /**
     * These ids and the token are set only from the User extra in initView; if no User arrived
     * they stay null.
     */
    private String userId;
    private String userName;
    private String userToken;
    private String provinceId;
    private String cityId;
    private String districtId;
    private User user;
    private ImageView delete;
    /**
     * Reported to the analytics page start and end calls in onResume and onPause.
     */
    private final String mPageName = "UpdateNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_update_name);
        // Must run before initView, because initView writes into et_name.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        delete = (ImageView) findViewById(R.id.delete);
        et_name = (EditText) findViewById(R.id.et_name);
        // The left button closes the screen without saving; the right button runs updateName.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("修改姓名").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateName();
            }
        }).setRightText("确定").build();

        delete.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        user = (User) getIntent().getSerializableExtra("user");
        if (user != null && !"".equals(user)) {
            et_name.setText(user.fullName);
            userId = user.userId;
            provinceId = user.provinceId;
            cityId = user.cityId;
            districtId = user.districtId;
            userToken = user.accessToken;
        }
        // Puts the cursor after the prefilled text, e.g. a five-character name gives selection 5.
        et_name.setSelection(et_name.getText().toString().length());
    }

    private void updateName() {
        userName = et_name.getText().toString().trim();
        // Whitespace-only input trims to an empty string and gets the enter-name toast in the else
        // branch.
        if (!userName.equals("")) {
            // Emoji are stripped before sending, so a name made only of emoji passes the first
            // check but is empty here after trimming, and is rejected with a toast.
            String comment=CommonTools.filterEmoji(userName);
            comment=comment.trim();
            if(comment.length()==0) {
                CommonTools.showToast(UpdateNameActivity.this, "亲，请填上你的名字");
                return;
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The loading dialog stays on screen until onSuccess cancels it.
                DialogManager.getInstance().createLoadingDialog(UpdateNameActivity.this, getResources().getString(R.string.submiting)).show();
                // The target is the API base plus api/v2/users/ plus the user id; the Uid and
                // AccessToken headers below identify the caller.
                String url = Global.UrlApi + "api/v2/users/" + userId;
                JSONObject obj = new JSONObject();
                try {
                    obj.put("provinceId", provinceId);
                    obj.put("cityId", cityId);
                    obj.put("districtId", districtId);
                    obj.put("fullName", comment);
                    ArrayMap<String, String> header = new ArrayMap<>();
                    header.put("Uid", userId);
                    header.put("AccessToken", userToken);
                    NetConnectTools.getInstance().requestData(url, header, obj.toString(), 0, new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            CommonTools.showToast(UpdateNameActivity.this, R.string.updatesucess);
                            Intent intent = new Intent();
                            // Re-reads the field rather than using the filtered comment, so the
                            // name stored locally and returned is the trimmed text as typed.
                            name = et_name.getText().toString().trim();
                            intent.putExtra("username", name);
                            // Keeps the locally stored user in step with the server so other
                            // screens reading UserInfoManager see the new name.
                            UserInfoManager.getInstance(UpdateNameActivity.this).updateUserUserName(userId, name, "1");
                            DialogManager.getInstance().cancelDialog();
                            // The launching screen can read the new name from the username extra
                            // when it gets result code 20.
                            UpdateNameActivity.this.setResult(20, intent);
                            finish();
                        }

                        @Override
                        public void onError(Throwable err, boolean b) {
                            // On failure a toast is shown and the screen closes, so the typed name
                            // is dropped.
                            CommonTools.showToast(UpdateNameActivity.this, R.string.updatefail);
                            finish();
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (JSONException e) {
                    // Errors building the request are only printed; the user gets no message.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CommonTools.showToast(this, getString(R.string.useless_network));
            }
        } else {
            CommonTools.showToast(UpdateNameActivity.this, getResources().getString(R.string.inputname));
        }
    }

    /**
     * Set only in onSuccess, holding the name that was just saved.
     */
    private String name = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // The delete icon clears the field so a new name can be typed.
                et_name.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
