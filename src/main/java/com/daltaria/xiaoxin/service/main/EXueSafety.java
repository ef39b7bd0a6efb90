/*
 * Shows a confirmation screen where the signed-in user allows or cancels a request from a scanned
 * code for an online school account, for group messaging (type 5) or withdrawal (type 6). On
 * creation it reads the id, type, code and time extras. It looks up the school by id, stores its
 * name in s_name and shows it through the handler. Allowing shows a loading dialog and posts the
 * four values plus the user's xxCode to the safe endpoint; the reply's errorCode picks a handler
 * message that redraws the screen. Cancelling only redraws the screen locally, and both the back
 * key and the top bar return to IndexActivity.
 */
package com.daltaria.xiaoxin.service.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EXueSafety extends BaseActivity implements View.OnClickListener {

    private Button bt;
    private Button bt1;
    private View topbar;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private ImageView imageView;
    /**
     * Intent extras read in initView; id is the school account id, used both for the name lookup
     * and as the pid field, and code is sent as accessToken.
     */
    private String id;
    private String type;
    private String code;
    /**
     * Request headers for the lookup, cleared and refilled on each call so that stale values never
     * carry over.
     */
    private ArrayMap<String,String> header = new ArrayMap<>();
    /**
     * School name from the lookup; it stays empty until that reply arrives, so any text built from
     * it before then shows no name.
     */
    private String s_name = "";
    private String time;
    /**
     * Filled in getonexuetong just before the post; user supplies the xxCode sent in the body.
     */
    private String userid = "";
    private User user;
    private final String mPageName = "EXueSafety";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_exue_safety);
        // Views must be bound before initView runs, because initView may write tv3.
        findViewById();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPageEnd and onPause calls in onPause under the same page name, so the
        // analytics library can time this screen.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The top bar's back action opens IndexActivity and closes this screen
                        // instead of returning to whatever activity launched it.
                        Intent intent = new Intent(EXueSafety.this, IndexActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setTitle("e学安全保护").build();
        imageView = (ImageView) findViewById(R.id.imageView7);
        tv1 = (TextView) findViewById(R.id.textView);
        tv2 = (TextView) findViewById(R.id.textView2);
        tv3 = (TextView) findViewById(R.id.textView3);
        bt = (Button) findViewById(R.id.button);
        bt1 = (Button) findViewById(R.id.button1);
        bt.setOnClickListener(this);
        bt1.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // The extras must hold id, type, code and time; type is compared with equals, so it must
        // be present.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        type = bundle.getString("type");
        code = bundle.getString("code");
        time = bundle.getString("time");

        // The name lookup runs asynchronously, so the screen shows the layout's texts until
        // message 4 arrives.
        getOnlineSchool(id);

        // For withdrawal requests the question line is replaced; other types keep the layout's
        // text.
        if (type.equals("6")){
            tv3.setText("提现吗?");
        }
    }

    // 0/1: permission granted, 2: account mismatch, 3: QR code expired, 4: show school name
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created as a field, the handler is bound to the main thread's looper, so each
            // message redraws views on the UI thread whichever thread sent it. Cases 0 to 3 hide
            // both buttons and the question line, leaving only a result icon and two texts.
            switch (msg.what) {
                case 0:
                    imageView.setImageResource(R.mipmap.yunxu);
                    bt.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    tv1.setText("已允许 " + s_name);
                    tv2.setText("群发消息");
                    break;
                case 1:
                    imageView.setImageResource(R.mipmap.yunxu);
                    bt.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    tv1.setText("已允许 " + s_name);
                    tv2.setText("提现");
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.jingshi);
                    bt.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    tv1.setText("该学堂信息与登录账号信息");
                    tv2.setText("不匹配");
                    break;
                case 3:
                    imageView.setImageResource(R.mipmap.jingshi);
                    bt.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    tv1.setText("该学堂号 " + s_name);
                    tv2.setText("二维码已过期，请重新获取");
                    break;
                case 4:
                    // Only the second line changes here, putting the looked-up name under the
                    // layout's first line.
                    tv2.setText(s_name);
                    break;
            }
        }
    };

    private void getOnlineSchool(String accountId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // For example, accountId 42 gives BoBoApi followed by v1/getAccountById/42.
            String url = Global.BoBoApi + "v1/getAccountById/" + accountId;
            if (!header.isEmpty()) {
                header.clear();
            }
            // token and uid come from BaseActivity.
            header.put("AccessToken", token);
            header.put("Uid", uid);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    OnlineSchool onlineSchool = JsonUtil.getOneSchool(result);
                    // The name is stored before message 4 is sent, so the handler reads the new
                    // value when it runs.
                    s_name = onlineSchool.s_name;
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed lookup keeps the screen open with an empty name, and both buttons
                    // still work.
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }
            });
        } else {
            // Without a network the screen cannot show which school is asking, so it closes
            // itself.
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The dialog is closed by the request callbacks.
                DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                // Sends the stored extras; the reply decides which handler message redraws the
                // screen.
                getonexuetong(id,type,code,time);
                break;
            case R.id.button1:
                // Cancelling sends nothing to the server and only redraws the screen; for types
                // other than 5 or 6 the click does nothing.
                if (type.equals("5")) {
                    imageView.setImageResource(R.mipmap.quxiao);
                    bt.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    tv1.setText("已取消 " + s_name);
                    tv2.setText("群发消息");
                } else if (type.equals("6")) {
                    imageView.setImageResource(R.mipmap.quxiao);
                    bt.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    tv1.setText("已取消 " + s_name);
                    tv2.setText("提现");
                }
                break;
        }
    }

    private void getonexuetong(String id, String type, String code, String time) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The current user is reloaded on each tap, so xiaoxincode matches whoever is signed
            // in at that moment.
            userid = UserPreference.getInstance(this).getUid();
            user = UserInfoManager.getInstance(this).getSingleUser(userid, userid, "1");
            String url = Global.UrlApi + "api/v2/qrcode/safe";
            // If a put throws, the exception is printed and the body is sent with only the fields
            // added before it.
            JSONObject object = new JSONObject();
               try {
                   object.put("pid", id);
                   object.put("type", type);
                   object.put("accessToken", code);
                   object.put("xiaoxincode", user.xxCode);
                   object.put("time",time);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
            // No headers are passed; the body carries the JSON text built above.
            NetConnectTools.getInstance().postData(url, null, null, object.toString(), new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String errorCode = jsonObject.optString("errorCode");
                        int status = -1;
                        // Only three errorCode values are mapped; any other leaves status at -1,
                        // which closes the loading dialog and shows a failure toast.
                        switch (errorCode) {
                            case "noerror":
                                status = 0;
                                break;
                            // Worked trace: errorCode 105 gives status 1, which sends message 2
                            // (account mismatch); 107 gives status 2, which sends message 3
                            // (expired code).
                            case "105":
                                status = 1;
                                break;
                            case "107":
                                status = 2;
                                break;
                        }

                        switch (status) {
                            case 0:
                                // Success only updates the screen for type 5 (group messaging) or
                                // 6 (withdrawal); any other type only closes the dialog.
                                if (type.equals("5")) {
                                    DialogManager.getInstance().cancelDialog();
                                    handler.sendEmptyMessage(0);
                                }else if (type.equals("6")){
                                    DialogManager.getInstance().cancelDialog();
                                    handler.sendEmptyMessage(1);
                                } else {
                                    DialogManager.getInstance().cancelDialog();
                                }

                                break;
                            case 1:
                                DialogManager.getInstance().cancelDialog();
                                handler.sendEmptyMessage(2);
                                break;
                            case 2:
                                DialogManager.getInstance().cancelDialog();
                                handler.sendEmptyMessage(3);
                                break;
                            default:
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(EXueSafety.this, "获取该学堂账号的权限失败");
                                break;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or server errors end the same way as an unknown errorCode: the
                    // dialog closes, a failure toast appears and the screen stays unchanged.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(EXueSafety.this, "获取该学堂账号的权限失败");
                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume under the same page name.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then IndexActivity is started, matching the top bar's back
        // action.
        super.onBackPressed();

        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
    }
}
