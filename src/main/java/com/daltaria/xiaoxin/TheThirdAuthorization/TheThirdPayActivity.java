/*
 * Shows an order handed over through shared preferences (months, amount, payment method) and runs
 * its payment. A click first asks the server once whether the account may buy and caches the
 * answer, then pay() builds a prepay request in preReward and hands it to the Pay singleton.
 * Results arrive three ways: Pay listener callbacks, handler messages carrying a raw result
 * string, and broadcasts. Each result either opens a fixed companion package's pay screen through
 * start() with a result code, or finishes this activity or the whole app. Leaving or destroying
 * the screen blanks the same order keys in preferences.
 */
package com.daltaria.xiaoxin.TheThirdAuthorization;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.pay.Pay;
import com.daltaria.xiaoxin.pay.PayResult;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PrefUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TheThirdPayActivity extends BaseActivity implements View.OnClickListener {

    private String mPageName = "TheThirdPayActivity";
    /**
     * Receives the three actions registered in onCreate, and only "com.Pay" counts as success. On
     * success with the companion package stored it reports result "0", and start then finishes
     * this activity; without it, "type" is cleared and the activity finishes. Error and cancel
     * report "1", which start does not finish on, so the finish at the end of that branch closes
     * the screen in both cases.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.Pay")) {
                if (PrefUtils.getString(TheThirdPayActivity.this, "packageName", "").equals("com.juzi.dezhieducation")) {
                    start("0");
                } else {
                    PrefUtils.setString(TheThirdPayActivity.this, "type", "");
                    finish();
                }
            } else {
                if (PrefUtils.getString(TheThirdPayActivity.this, "packageName", "").equals("com.juzi.dezhieducation")) {
                    start("1");
                } else {
                    PrefUtils.setString(TheThirdPayActivity.this, "type", "");
                }
                finish();
            }
        }
    };
    /**
     * Value of Message.what that the handler treats as a payment result; any other value is
     * ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Button set_setting_exit_btn;//支付
    private String payMonth;//时长
    private String payMoney;//金额
    private String payType;//支付方式
    private TextView month, pay_way, money;
    private PayDialog dialog;
    /**
     * Three states: empty until the server answers, then "true" or "false". onClick only queries
     * the server while it is empty, so one answer holds for the lifetime of this activity.
     */
    private String isAvailable = "";
    /**
     * Last stage reported by the Pay listener: startPay, paySuccess, payFailure or
     * payInterfaceFailure.
     */
    private String payStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_thethird_pay);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Pay");
        filter.addAction("com.Pay.error");
        filter.addAction("com.Pay.cancle");
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // activity exists.
        registerReceiver(broadcastReceiver, filter);
        // findViewById must run before initView, because it loads the payType, payMonth and
        // payMoney values that initView displays.
        findViewById();
        initView();
        // Messages whose obj is the raw result string are parsed by PayResult, and anything
        // arriving once the activity is finishing is dropped. Status 6001 and all other failures
        // take the same actions, except that only the latter shows a failure toast.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                switch (msg.what) {
                    case SDK_PAY_FLAG:
                        PayResult payResult = new PayResult((String) msg.obj);

                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                        if (TextUtils.equals(resultStatus, "9000")) {
                            if (PrefUtils.getString(TheThirdPayActivity.this, "packageName", "").equals("com.juzi.dezhieducation")) {
                                // start("0") finishes this activity itself, so no finish call
                                // follows.
                                start("0");
                            } else {
                                CommonTools.showToast(getApplicationContext(), "支付成功");
                                // With no companion package to return to, success closes every
                                // activity through AppExit.
                                AppManager.getInstance().AppExit(TheThirdPayActivity.this);
                            }
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            if (TextUtils.equals(resultStatus, "8000")) {
                                CommonTools.showToast(getApplicationContext(), "支付结果确认中");
                                PrefUtils.setString(TheThirdPayActivity.this, "type", "");
                            } else {
                                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                if (TextUtils.equals(resultStatus, "6001")) {
                                    if (PrefUtils.getString(TheThirdPayActivity.this, "packageName", "").equals("com.juzi.dezhieducation")) {
                                        // Result "1" does not make start finish, hence the
                                        // explicit finish.
                                        start("1");
                                        finish();
                                    } else {
                                        AppManager.getInstance().AppExit(TheThirdPayActivity.this);
                                    }
                                } else {
                                    if (PrefUtils.getString(TheThirdPayActivity.this, "packageName", "").equals("com.juzi.dezhieducation")) {
                                        start("1");
                                        finish();
                                    } else {
                                        CommonTools.showToast(getApplicationContext(), "支付失败");
                                        AppManager.getInstance().AppExit(TheThirdPayActivity.this);
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void findViewById() {
        // The back arrow clears the same order keys as reverseData, shows a cancel toast and
        // closes every tracked activity.
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrefUtils.setString(TheThirdPayActivity.this, "appname", "");
                PrefUtils.setString(TheThirdPayActivity.this, "packageName", "");
                PrefUtils.setString(TheThirdPayActivity.this, "type", "");
                PrefUtils.setString(TheThirdPayActivity.this, "phoneNo", "");
                PrefUtils.setString(TheThirdPayActivity.this, "month", "");
                PrefUtils.setString(TheThirdPayActivity.this, "payMoney", "");
                PrefUtils.setString(TheThirdPayActivity.this, "payType", "");
                CommonTools.showToast(getApplicationContext(), "支付取消");
                AppManager.getInstance().killAllActivity();
            }
        }).setTitle("我的订单");
        set_setting_exit_btn = (Button) findViewById(R.id.set_setting_exit_btn);
        set_setting_exit_btn.setOnClickListener(this);
        month = (TextView) findViewById(R.id.month);
        pay_way = (TextView) findViewById(R.id.pay_way);
        money = (TextView) findViewById(R.id.money);
        // Defaults apply when a key is absent. A payType of "-1" matches neither method, so
        // initView leaves the method label unset and pay() does nothing.
        payMonth = PrefUtils.getString(this, "month", "0");
        payMoney = PrefUtils.getString(this, "payMoney", "0");
        payType = PrefUtils.getString(this, "payType", "-1");
    }

    @Override
    protected void initView() {
        if (payType.equals("0")) {
            pay_way.setText("支付宝");
        } else if (payType.equals("1")) {
            pay_way.setText("微信");
        }
        month.setText(payMonth);
        money.setText(payMoney);
        // Clears "type" once the order is on screen.
        PrefUtils.setString(TheThirdPayActivity.this, "type", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_setting_exit_btn:
                // On the first click the cache is empty, so a loading dialog is shown and the
                // server is asked. getIsAvailable calls pay() itself when the answer is true, so
                // no second click is needed.
                if ("true".equals(isAvailable)) {//可购买
                    pay();
                } else if ("false".equals(isAvailable)) {//账户被冻结
                    CommonTools.showToast(getApplicationContext(), "您的e学账户被冻结，无法购买，请联系客服");
                } else {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
                        getIsAvailable();
                    } else {
                        CommonTools.showToast(getApplicationContext(), R.string.useless_network);
                    }
                }
                break;
        }
    }

    /**
     * Days sent are months times 31, so payMonth "3" gives 93. Integer.parseInt and
     * Float.parseFloat throw NumberFormatException if the stored strings are not numeric.
     */
    private void pay() {
        if (payType.equals("0")) {
            preReward(Float.parseFloat(payMoney), "购买服务", "购买e学服务", "alipay", "dezhi", "", Integer.parseInt(payMonth) * 31);
        } else if (payType.equals("1")) {
            preReward(Float.parseFloat(payMoney), "购买服务", "购买e学服务", "weixin", "dezhi", "", Integer.parseInt(payMonth) * 31);
        }
    }

    /**
     * 获取e校账号是否被冻结
     */
    private void getIsAvailable() {
        // Sends the inherited uid and token as headers. Any isAvailable answer other than "true"
        // is cached as "false". The loading dialog is cancelled on a request error and on the
        // false path. On a JSON parse failure the cache stays empty, so the next click asks again.
        String url = Global.UrlApi + "api/v2/account/isAvailable";
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("Uid", uid);
        header.put("AccessToken", token);
        NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                CommonTools.outputError(ex);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String result1 = jo.getString("isAvailable");
                    if (!TextUtils.isEmpty(result1) && result1.equals("true")) {//可购买
                        isAvailable = "true";
                        pay();
                    } else {//账户被冻结
                        isAvailable = "false";
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), "您的e学账户被冻结，无法购买，请联系客服");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void start(String result) {
        // Acts only if the companion package is installed, which is checked by asking for its
        // launch intent. Otherwise a toast says the app is missing and this activity stays open.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.juzi.dezhieducation");
        if (launchIntent != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.juzi.dezhieducation", "com.juzi.dezhieducation.main.VipPayActivity");
            intent.setComponent(cn);
            // NEW_TASK lets the companion's pay activity start from this context in its own task,
            // and SINGLE_TOP reuses that activity if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("result", result);
            intent.putExtra("payType", payType);
            startActivity(intent);
            // Results "0" and "2" finish here; for "1" the caller decides whether to finish.
            if (result.equals("0") || result.equals("2")) {
                finish();
            }
        } else {
            CommonTools.showToast(getApplicationContext(), "你暂时没有e学课堂软件");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        if ("startPay".equals(payStatus)) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing the order keys first means a later launch does not pick up this order's values.
        reverseData();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the order keys and closes every tracked activity before the default key
            // handling runs.
            reverseData();
            CommonTools.showToast(getApplicationContext(), "支付取消");
            AppManager.getInstance().killAllActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 预发起打赏
     *
     * @param money    金额
     * @param name     标题
     * @param desc     描述
     * @param type     支付方式：alipay 或 weixin
     * @param opt      开关
     * @param password 支付密码
     * @param days     购买天数
     */

    private void preReward(float money, String name, String desc, String type, String opt, String password, int days) {
        // For "weixin" the amount goes out as a whole count of hundredths, so 12.5 becomes 1250
        // and the cast drops any remaining fraction; Pay then gets payType 2. Any other type sends
        // the float unchanged with payType 1. The JSON body and URL go to the Pay builder, and
        // outcomes come back through the listener below.
        String url = Global.UrlApi + "api/v2/preReward";
        JSONObject jsonObject = new JSONObject();
        int payType = 2;
        try {
            if (type.equals("weixin")) {

                jsonObject.put("money", (int) (money * 100));
            } else {
                jsonObject.put("money", money);
                payType = 1;
            }
            jsonObject.put("name", "购买服务");
            jsonObject.put("desc", desc);
            jsonObject.put("payType", type);
            jsonObject.put("opt", opt);
            jsonObject.put("password", password);
            jsonObject.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Pay.Builder builder = new Pay.Builder().context(TheThirdPayActivity.this).payType(payType).json(jsonObject.toString()).url(url).OnPayListener(new Pay.OnPayListener() {
            // beforePay and payInterfaceFailure only record the stage; no screen change follows
            // either one.
            @Override
            public void beforePay() {
                payStatus = "startPay";
            }

            @Override
            public void paySuccess() {
                payStatus = "paySuccess";
                // Same success routing as the handler: the companion gets result "0", otherwise
                // AppExit closes the app.
                if (PrefUtils.getString(TheThirdPayActivity.this, "packageName", "").equals("com.juzi.dezhieducation")) {
                    start("0");
                } else {
                    CommonTools.showToast(getApplicationContext(), "支付成功");
                    AppManager.getInstance().AppExit(TheThirdPayActivity.this);
                }
            }

            @Override
            public void payFailure(int code, String errorMsg) {
                payStatus = "payFailure";
                if (PrefUtils.getString(TheThirdPayActivity.this, "packageName", "").equals("com.juzi.dezhieducation")) {
                    start("1");
                } else {
                    PrefUtils.setString(TheThirdPayActivity.this, "type", "");
                }
                finish();
            }

            @Override
            public void payInterfaceFailure() {
                payStatus = "payInterfaceFailure";
            }
        });
        Pay.getInstance().pay(builder);
    }

    /**
     * Blanks every order key that findViewById and the exit paths rely on; called from onDestroy
     * and the back key.
     */
    private void reverseData() {
        PrefUtils.setString(TheThirdPayActivity.this, "appname", "");
        PrefUtils.setString(TheThirdPayActivity.this, "packageName", "");
        PrefUtils.setString(TheThirdPayActivity.this, "type", "");
        PrefUtils.setString(TheThirdPayActivity.this, "phoneNo", "");
        PrefUtils.setString(TheThirdPayActivity.this, "month", "");
        PrefUtils.setString(TheThirdPayActivity.this, "payMoney", "");
        PrefUtils.setString(TheThirdPayActivity.this, "payType", "");
    }
}
