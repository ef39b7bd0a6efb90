/*
 * Shows the member's sign-in status and rewards and lets them sign in once. onCreate binds the
 * views, then initView reads uid and token and getSignIndata posts them to the search endpoint;
 * its success callback fills the counters, the five streak reward slots and the monthly total slot
 * from the parsed SignIn, and arms the button only when operFlag is "0". A tap on the armed button
 * calls signin, which posts to the pointdetail endpoint and, on success, disarms the button and
 * shows each count one higher without reloading. The flag field and the signIn object carry state
 * from the first request to the second.
 */
package com.daltaria.xiaoxin.service.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.SignIn;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

/**
 * 会员签到主界面
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btn_close;
    private TextView continuous_sign_count, month_sign_count;
    private TextView tv_one, tv_three;
    private TextView sign_in_0, sign_in_1, sign_in_2, sign_in_3, sign_in_4, sign_in_5, countinue_0, countinue_1, countinue_2, countinue_3, countinue_4, countinue_5;
    private TextView sign_in_btn;
    private final String mPageName = "SignInActivity";
    /**
     * Last SignIn parsed by getSignIndata; signin reads its count strings to show the incremented
     * values, so it stays null until a load succeeds.
     */
    private SignIn signIn;
    /**
     * Filled with token in initView before any request and sent as Uid and AccessToken in both
     * request maps.
     */
    private String uid = "";
    private String token = "";
    /**
     * True only after a load returned operFlag "0"; onClick ignores button taps while it is false,
     * and a successful sign-in clears it so a second tap sends nothing.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The layout must be set before findViewById runs, and views must be bound before initView
        // starts the request whose callbacks write into them.
        setContentView(R.layout.activity_sign_in);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btn_close = (ImageView) findViewById(R.id.btn_close);

        continuous_sign_count = (TextView) findViewById(R.id.continuous_sign_count);
        month_sign_count = (TextView) findViewById(R.id.month_sign_count);

        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_three = (TextView) findViewById(R.id.tv_three);

        sign_in_0 = (TextView) findViewById(R.id.sign_in_0);
        sign_in_1 = (TextView) findViewById(R.id.sign_in_1);
        sign_in_2 = (TextView) findViewById(R.id.sign_in_2);
        sign_in_3 = (TextView) findViewById(R.id.sign_in_3);
        sign_in_4 = (TextView) findViewById(R.id.sign_in_4);
        sign_in_5 = (TextView) findViewById(R.id.sign_in_5);

        countinue_0 = (TextView) findViewById(R.id.countinue_0);
        countinue_1 = (TextView) findViewById(R.id.countinue_1);
        countinue_2 = (TextView) findViewById(R.id.countinue_2);
        countinue_3 = (TextView) findViewById(R.id.countinue_3);
        countinue_4 = (TextView) findViewById(R.id.countinue_4);
        countinue_5 = (TextView) findViewById(R.id.countinue_5);

        sign_in_btn = (TextView) findViewById(R.id.sign_in_btn);
        sign_in_btn.setOnClickListener(this);

        btn_close.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        uid = UserPreference.getInstance(this).getUid();
        token = UserPreference.getInstance(this).getToken();
        // Credentials are read first because the request map is built from these fields.
        getSignIndata();
    }

    private void getSignIndata() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // Every path after this point cancels the dialog: onSuccess in both branches and
                // its catch, onError, and the outer catch.
                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
                String url = Global.UrlApi + "api/v2/pointdetail/search";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                NetConnectTools.getInstance().postData(url, map, null, "{}", new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            signIn = JsonUtil.getSignIn(result);
                            if (signIn != null) {
                                continuous_sign_count.setText(signIn.continuecount);
                                month_sign_count.setText(signIn.totalcount);

                                // Both strings are expected to hold at least five comma-separated
                                // items, e.g. "5,10,15,20,25" gives sign_in_0 "5" through
                                // sign_in_4 "25"; fewer items throw
                                // ArrayIndexOutOfBoundsException, which the catch below turns into
                                // the unavailable text.
                                String[] scores = signIn.continuescore.split(",");
                                String[] days = signIn.continuedays.split(",");

                                sign_in_0.setText(scores[0]);
                                sign_in_1.setText(scores[1]);
                                sign_in_2.setText(scores[2]);
                                sign_in_3.setText(scores[3]);
                                sign_in_4.setText(scores[4]);
                                // The sixth slot is the monthly total reward rather than a sixth
                                // streak step.
                                sign_in_5.setText(signIn.totalscore);

                                // Each day count is wrapped as a streak label, e.g. days[0] "3"
                                // shows "连续3天".
                                countinue_0.setText("连续" + days[0] + "天");
                                countinue_1.setText("连续" + days[1] + "天");
                                countinue_2.setText("连续" + days[2] + "天");
                                countinue_3.setText("连续" + days[3] + "天");
                                countinue_4.setText("连续" + days[4] + "天");
                                countinue_5.setText("累计" + signIn.totaldays + "天");

                                tv_one.setText("1.每日签到奖励" + signIn.basicscore + "积分");
                                // The rule text reuses the same totaldays and totalscore shown in
                                // the sixth slot, so the two always agree.
                                tv_three.setText("3.当月累计签到满" + signIn.totaldays + "天，额外获得" + signIn.totalscore + "积分");

                                // Only "0" arms the button; for any other value flag stays false
                                // and the button keeps the text and background the layout gave it.
                                if ("0".equals(signIn.operFlag)) {
                                    flag = true;
                                    sign_in_btn.setText("我要签到");
                                    sign_in_btn.setBackgroundResource(R.drawable.sign_in_button_bg);
                                }
                            } else {
                                // A null parse result leaves every counter at its layout value and
                                // only marks sign-in as unavailable.
                                sign_in_btn.setText("暂时无法签到");
                            }
                            DialogManager.getInstance().cancelDialog();
                        } catch (Exception e) {
                            sign_in_btn.setText("暂时无法签到");
                            DialogManager.getInstance().cancelDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        sign_in_btn.setText("暂时无法签到");
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (Exception e) {
                sign_in_btn.setText("暂时无法签到");
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            // No dialog was shown on this path, so there is nothing to cancel.
            sign_in_btn.setText("暂时无法签到");
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                this.finish();
                break;
            case R.id.sign_in_btn:
                // Taps before the load finishes, after a failed load, or after signing in are
                // ignored because flag is false in each case.
                if (flag) {
                    signin();
                }
                break;
        }
    }

    public void signin() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
                String url = Global.UrlApi + "api/v2/pointdetail";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                NetConnectTools.getInstance().postData(url, map, null, "{}", new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // Dismissed before any view update so the dialog closes even if the
                        // parsing below throws.
                        DialogManager.getInstance().cancelDialog();
                        try {
                            // Cleared first so repeat taps are blocked even if the count parsing
                            // below fails.
                            flag = false;
                            sign_in_btn.setText("今日已签到");
                            sign_in_btn.setBackgroundResource(R.drawable.sign_in_button_bg_disable);
                            // Counts come from the last load plus one, e.g. continuecount "4"
                            // shows "5" and totalcount "12" shows "13"; a non-numeric string
                            // throws NumberFormatException, caught below after the button is
                            // already disabled.
                            continuous_sign_count.setText((Integer.parseInt(signIn.continuecount) + 1) + "");
                            month_sign_count.setText((Integer.parseInt(signIn.totalcount) + 1) + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        // flag is left true here, so the user can tap again to retry.
                        CommonTools.showToast(SignInActivity.this, "签到失败");
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (Exception e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }


    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking is paired by mPageName: the page starts in onResume and ends in
        // onPause.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
}
