/*
 * Lets the user pay one bill, passed in as a PayBillNotify extra, by Alipay, WeChat or account
 * balance. onCreate shows a loading dialog and starts three lookups: balance, whether a pay
 * password exists, and whether the account may pay. Each lookup sets its done flag and calls
 * dismissDialog, which closes the dialog only when all three are in, and disables paying if any
 * failed. The pay button either calls createPayOrder directly or, for balance, checks password,
 * amount and balance first. Each success path ends in queryDetailByPid, which broadcasts the
 * bill's new state and closes the screen.
 */
package com.daltaria.xiaoxin.service.paymentdetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.PayBillNotify;
import com.daltaria.xiaoxin.myself.info.SetUpdatePayPasswordsActivity;
import com.daltaria.xiaoxin.pay.Pay;
import com.daltaria.xiaoxin.pay.PayResult;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three channel rows and the pay button, all handled in one
 * onClick switch.
 */
public class PayBillActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message what-code the handler treats as an Alipay SDK result; codes 3, 5 and 6 are handled
     * as plain literals in the handler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private RelativeLayout pay_layout_one, pay_layout_two, pay_layout_three;
    private TextView vip_paymoney;
    private ImageView pay_down_zhifubao, pay_down_weixin, pay_down_exue;
    private Button btnpay;
    private PayBillNotify detail;
    /**
     * Availability reply from JsonUtil via handler message 5; the pay button proceeds only when
     * this is empty or "true", so the starting "-1" blocks payment until that reply arrives.
     */
    public String isAvailable = "-1";
    private String mPageName = "PayBillActivity";
    /**
     * Set from the payPassword lookup, and set to true again when the password-setting screen
     * returns result 20; balance payment is refused while false.
     */
    private boolean payPassExists = false;
    /**
     * One header map reused by every request here; each request clears and refills it with Uid and
     * AccessToken before sending.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Balance from the userMoney lookup; stays 0 if that lookup fails or its reply can't be
     * parsed, which makes any positive bill too large for balance payment.
     */
    private double remainMoney = 0d;

    /**
     * flag1 to flag3 mark that the balance, pay-password and availability lookups have finished,
     * in that order; dismissDialog waits for all three.
     */
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;
    /**
     * error1 to error3 mark which of those same lookups failed; any one set disables the pay
     * button once all three are done.
     */
    private boolean error1 = false;
    private boolean error2 = false;
    private boolean error3 = false;

    /**
     * Time of the last password prompt, used to ignore a second balance-pay tap within 1000 ms.
     */
    private long time;

    private String passwordstr1 = "";

    /**
     * Selected channel: "0" Alipay (the default), "1" WeChat, "2" account balance; set by the
     * three row taps.
     */
    private String payType = "0";

    private String draweeName;          //缴费人姓名
    private String payTime;             //缴费时间
    /**
     * "com.Pay" is treated as success and refreshes the bill; the other two registered actions,
     * error and cancel, both show the failure toast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.Pay")) {
                CommonTools.showToast(getApplicationContext(), "缴费成功");
                queryDetailByPid(detail.pid);
            } else {
                CommonTools.showToast(getApplicationContext(), "缴费失败");
            }
        }
    };

    /**
     * Last stage reported by the Pay listener: "startPay", "paySuccess", "payFailure" or
     * "payInterfaceFailure".
     */
    private String payStatus = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_bill);
        findViewById();
        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.Pay");
        intentFilter.addAction("com.Pay.error");
        intentFilter.addAction("com.Pay.cancle");
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits these actions to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        // Stays up until dismissDialog sees all three lookups finished.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();

        getRemainMoney();
        judgePayPassExists();

        // Assigned before getIsAvailable runs because that call hands mHandler to JsonUtil, which
        // replies with message 3 or 5; the handler also closes the password dialog on message 6.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // Alipay result string: "9000" counts as paid and refreshes the bill, "8000"
                    // means the outcome is still being confirmed, "6001" shows failure; any other
                    // status shows nothing.
                    case SDK_PAY_FLAG: {
                        PayResult payResult = new PayResult((String) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            CommonTools.showToast(getApplicationContext(), "缴费成功");
                            queryDetailByPid(detail.pid);
                        } else {
                            // 判断resultStatus 为非9000则代表可能支付失败
                            // “8000” 代表支付结果因为支付渠道原因或者系统原因
                            if (TextUtils.equals(resultStatus, "8000")) {
                                CommonTools.showToast(getApplicationContext(), "缴费结果确认中");
                            } else {
                                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                if (TextUtils.equals(resultStatus, "6001")) {
                                    CommonTools.showToast(getApplicationContext(), "缴费失败");
                                }
                            }
                        }
                        break;
                    }
                    // Availability lookup failed: mark it done and failed so dismissDialog
                    // disables the pay button.
                    case 3:
                        flag3 = true;
                        error3 = true;
                        dismissDialog();
                        break;
                    // Sent from the password thread about 100 ms after a password is entered,
                    // closing the dialog through the handler.
                    case 6:
                        if (dialog != null) dialog.dismiss();
                        break;
                    // Availability lookup succeeded; its string becomes isAvailable, so "true"
                    // lets paying go ahead and any other non-empty value shows the frozen-account
                    // toast on tap.
                    case 5:
                        String result = (String) msg.obj;
                        isAvailable = result;
                        flag3 = true;
                        dismissDialog();
                        break;
                }
            }
        };
        getIsAvailable();
    }

    /**
     * Password entry dialog, built fresh on each setIntopassword call and closed through handler
     * message 6.
     */
    private PayDialog dialog;

    @Override
    protected void findViewById() {
        pay_layout_one = (RelativeLayout) findViewById(R.id.pay_layout_one);
        pay_layout_two = (RelativeLayout) findViewById(R.id.pay_layout_two);
        pay_layout_three = (RelativeLayout) findViewById(R.id.pay_layout_three);

        vip_paymoney = (TextView) findViewById(R.id.vip_paymoney);

        pay_down_zhifubao = (ImageView) findViewById(R.id.pay_down_zhifubao);
        pay_down_weixin = (ImageView) findViewById(R.id.pay_down_weixin);
        pay_down_exue = (ImageView) findViewById(R.id.pay_down_exue);

        btnpay = (Button) findViewById(R.id.set_pay_btn);
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle("支付")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        pay_layout_one.setOnClickListener(this);
        pay_layout_two.setOnClickListener(this);
        pay_layout_three.setOnClickListener(this);
        btnpay.setOnClickListener(this);

        // Expects the "detail" extra; its pid and amount are read by every pay and refresh path.
        detail = (PayBillNotify) getIntent().getSerializableExtra("detail");
        vip_paymoney.setText(detail.amount);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        if ("startPay".equals(payStatus)) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the user's balance. Without a network it shows a toast and marks itself done at once
     * without setting error1, so the button stays enabled.
     */
    public void getRemainMoney() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/userMoney";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            if (!header.isEmpty()) header.clear();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        // A malformed reply is only logged here and leaves remainMoney at 0
                        // without marking an error.
                        remainMoney = json.getDouble("money");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    error1 = true;
                }

                @Override
                public void onFinished() {
                    // Marks the lookup done whatever the outcome, then lets dismissDialog check
                    // whether the other two are also done.
                    flag1 = true;
                    dismissDialog();
                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            flag1 = true;
            dismissDialog();
        }
    }

    /**
     * Acts only once all three flags are true; e.g. with flag1 and flag2 true but flag3 still
     * false it does nothing, and the later availability reply makes the final call.
     */
    private void dismissDialog() {
        if (flag1 && flag2 && flag3) {
            DialogManager.getInstance().cancelDialog();
            if (error1 || error2 || error3) {
                CommonTools.showToast(this, R.string.fail_to_request);
                btnpay.setEnabled(false);
            }
        }
    }

    /**
     * Asks whether the user has a pay password, with the same done and error bookkeeping as
     * getRemainMoney through flag2 and error2.
     */
    public void judgePayPassExists() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/payPassword";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            if (!header.isEmpty()) header.clear();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        String content = json.getString("payPassExists");
                        // Only the exact string "true" counts; any other value leaves
                        // payPassExists false.
                        if (content == null || !content.equals("true")) {
                            payPassExists = false;
                        } else {
                            payPassExists = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    error2 = true;
                }

                @Override
                public void onFinished() {
                    flag2 = true;
                    dismissDialog();
                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            flag2 = true;
            dismissDialog();
        }
    }

    /**
     * JsonUtil reports back through mHandler, so this must run after mHandler is assigned; without
     * a network it marks flag3 done without an error.
     */
    private void getIsAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JsonUtil.getIsAvailable(this, mHandler);
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            flag3 = true;
            dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //支付宝
            case R.id.pay_layout_one:
                // Only the chosen channel's marker stays visible.
                pay_down_weixin.setVisibility(View.GONE);
                pay_down_zhifubao.setVisibility(View.VISIBLE);
                pay_down_exue.setVisibility(View.GONE);
                payType = "0";
                break;
            case R.id.pay_layout_two:
                pay_down_weixin.setVisibility(View.VISIBLE);
                pay_down_zhifubao.setVisibility(View.GONE);
                pay_down_exue.setVisibility(View.GONE);
                payType = "1";
                break;
            case R.id.pay_layout_three:
                pay_down_exue.setVisibility(View.VISIBLE);
                pay_down_zhifubao.setVisibility(View.GONE);
                pay_down_weixin.setVisibility(View.GONE);
                payType = "2";
                break;
            case R.id.set_pay_btn:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    CommonTools.showToast(this, R.string.useless_network);
                    return;
                }

                try {
                    // Checked before the channel switch, so a frozen account blocks all three
                    // channels.
                    if (TextUtils.isEmpty(isAvailable) || isAvailable.equals("true")) {
                        switch (payType) {
                            case "0":
                                // External channels send no password, hence the empty string.
                                createPayOrder(detail.pid, detail.amount, "alipay", "");
                                break;

                            case "1":
                                createPayOrder(detail.pid, detail.amount, "weixin", "");
                                break;

                            case "2":

                                // A zero or negative amount makes the balance tap do nothing; an
                                // unparsable amount throws and is only logged by the outer catch.
                                if (Float.parseFloat(detail.amount) > 0) {
                                    if (!payPassExists) {
                                        // Without a pay password, offers the password-setting
                                        // screen with request code 10; onActivityResult turns
                                        // payPassExists on when it returns 20.
                                        CustomAlertDialog.getInstance().createAlertDialog(this, "请前往个人信息里面设置支付密码！",
                                                "取消", "确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(PayBillActivity.this, SetUpdatePayPasswordsActivity.class);
                                                        startActivityForResult(intent, 10);
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    }
                                                }).show();
                                    } else {
                                        String money_str = detail.amount;
                                        double result = 0d;
                                        if (!TextUtils.isEmpty(money_str)) {
                                            result = Double.parseDouble(money_str);
                                        }
                                        if (result <= 0) {
                                            CommonTools.showToast(this, "金额必须大于0");
                                        } else {
                                            // Balance must cover the whole bill, e.g. remainMoney
                                            // 30.0 against amount "50.00" shows the
                                            // insufficient-balance toast.
                                            if (remainMoney >= result) {
                                                // Debounce: a second tap within 1000 ms of the last
                                                // prompt opens no new dialog.
                                                if (System.currentTimeMillis() - time > 1000) {
                                                    time = System.currentTimeMillis();
                                                    setIntopassword("请输入支付密码");
                                                }
                                            } else {
                                                CommonTools.showToast(this, "余额不足，请选择其他支付方式");
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    } else {
                        CommonTools.showToast(this, "您的e学账户被冻结，无法充值，请联系客服");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 查询缴费详情
     */
    public void queryDetailByPid(String pid) {
        // Re-reads the bill after a payment. On code "000000" it broadcasts "com.paybillsuccess"
        // with payer name, pay time and state and closes this screen; any other code only closes
        // the loading dialog and leaves the screen open.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            String url = Global.UrlApi + "api/v2/payment/queryDetailByPid?pid=" + pid;
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("AccessToken", token);
            header.put("Uid", uid);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject order = new JSONObject(result);
                        String code = order.getString("code");
                        if (code.equals("000000")) {
                            JSONObject data = order.getJSONObject("data");
                            String state = data.getString("state");
                            data.getString("pid");
                            draweeName = data.getString("draweeName");
                            payTime = data.getString("payTime");

                            // 广播通知缴费成功
                            Intent successIntent = new Intent();
                            successIntent.setAction("com.paybillsuccess");
                            successIntent.putExtra("draweeName", draweeName);
                            successIntent.putExtra("payTime", payTime);
                            successIntent.putExtra("state", state);
                            sendBroadcast(successIntent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * 支付接口
     */
    public void createPayOrder(String orderid, String money, String paytype, String pas) {

        // Sends the order through the Pay helper with orderId, money and payType; the outcome
        // comes back through the listener, where success and failure code 110002 both re-read the
        // bill.
        String url = Global.UrlApi + "api/v2/payment/createPayOrder";
        JSONObject obj = new JSONObject();
        try {
            obj.put("orderId", orderid);
            obj.put("money", money);
            obj.put("payType", paytype);
            // External channels pass "" and so send no password field.
            if (!pas.equals(""))
                obj.put("password", pas);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 0：账户余额，1：支付宝，2：微信
        int paytype_int = paytype.equals("account") ? 0 : paytype.equals("alipay") ? 1 : 2;
        // Pay takes an int channel: "account" maps to 0, "alipay" to 1 and anything else, here
        // "weixin", to 2.
        Pay.Builder builder = new Pay.Builder().url(url).json(obj.toString())
                .context(this).payType(paytype_int)
                .OnPayListener(new Pay.OnPayListener() {
                    @Override
                    public void beforePay() {
                        payStatus = "startPay";
                    }

                    @Override
                    public void paySuccess() {
                        payStatus = "paySuccess";
                        CommonTools.showToast(getApplicationContext(), "缴费成功");
                        queryDetailByPid(detail.pid);
                    }

                    @Override
                    public void payFailure(int code, String errorMsg) {
                        payStatus = "payFailure";
                        // Code 110002 still triggers a bill refresh, so the state is re-read from
                        // the server even though this path reports failure.
                        if (code == 110002) {
                            queryDetailByPid(detail.pid);
                        }
                        // Falls back to a generic failure text when the server gives none.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "缴费失败";
                        }
                        CommonTools.showToast(getApplicationContext(), errorMsg);
                    }

                    @Override
                    public void payInterfaceFailure() {
                        payStatus = "payInterfaceFailure";
                    }
                });
        Pay.getInstance().pay(builder);
    }

    /**
     * Shows the password dialog with the bill amount; on entry it pays from balance with that
     * password if the amount is positive and pid is set, then closes the dialog.
     */
    public void setIntopassword(String title) {

        dialog = new PayDialog(this, title, "支付金额：", detail.amount + "元");
        dialog.setGetStrListener(new PayDialog.GetStrListener() {
            @Override
            public void getStrListener() {
                passwordstr1 = dialog.getpasswordStr();
                if (Float.parseFloat(detail.amount) > 0 && !TextUtils.isEmpty(detail.pid)) {
                    createPayOrder(detail.pid, detail.amount, "account", passwordstr1);
                } else {
                    CommonTools.showToast(getApplicationContext(), "支付参数异常");
                }

                // The dialog is closed by posting message 6 from a thread after a 100 ms sleep, so
                // the close is handled by mHandler after this callback returns.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(100);
                            Message msg = mHandler.obtainMessage();
                            msg.what = 6;
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        dialog.show();
    }

    /**
     * Request 10 is the password-setting screen; only result 20 counts as a password now set, and
     * any other result leaves payPassExists unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == 20) {
                    payPassExists = true;
                }
                break;
        }
    }
}
