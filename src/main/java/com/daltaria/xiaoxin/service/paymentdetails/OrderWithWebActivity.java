/*
 * Shows an order passed in the intent as a PayBillNotify and lets the user pay it by alipay,
 * weixin or the account balance. onCreate shows a loading dialog and starts three lookups: the
 * balance, whether a pay password exists, and whether the account is available. Each lookup sets
 * its flag when it ends, and dismissDialog closes the loading dialog only once all three flags are
 * set, disabling payment if any lookup failed. The pay button goes through pay(), which checks the
 * amount and, for the account, the password and the balance; preReward then builds the JSON
 * request and hands it to Pay. mHandler carries the availability result and the delayed closing of
 * the password dialog.
 */
package com.daltaria.xiaoxin.service.paymentdetails;

import android.content.Intent;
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
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWithWebActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout pay_layout_one, pay_layout_two, pay_layout_three;
    private Button btnpay;
    /**
     * Set by message 5. Until that arrives, the initial -1 is neither empty nor true, so the pay
     * button shows the frozen-account toast; an empty value is let through just like true.
     */
    public String isAvailable = "-1";
    private TextView vip_paymoney;
    private boolean payPassExists = false;
    private ImageView pay_down_zhifubao, pay_down_weixin, pay_down_exue;
    /**
     * Shared by the balance and pay-password requests; each clears it and refills it with the same
     * Uid and AccessToken pair.
     */
    private ArrayMap<String, String> header = new ArrayMap<String, String>();
    private String mPageName = "OrderWithWebActivity";
    private TextView tv_ordername;
    private TextView tv_orderdes;
    private ImageView iv_order;
    /**
     * Stays 0 if the balance request fails or its JSON lacks money, so an account payment then
     * reports insufficient funds.
     */
    private double remainMoney = 0;
    /**
     * errorN and flagN pair by request: 1 is the balance, 2 the pay password, 3 availability. A
     * flag means the request has ended; an error means it failed.
     */
    private boolean error1 = false, error2 = false, error3 = false;
    private boolean flag1 = false, flag2 = false, flag3 = false;
    /**
     * 0 is alipay, 1 is weixin and 2 is the account; it stays 0 until a row is tapped.
     */
    private String payType = "0";
    private String passwordstr1 = "";
    /**
     * Kept as the order's amount string and parsed with Float or Double only at payment time.
     */
    private String payMoney = "0";
    private String isneed = "0";
    private String billType = "0";
    private PayDialog dialog;
    private String orderName = "";
    private String orderDes = "";
    private String orderUrl = "";
    private PayBillNotify detail;
    private String payStatus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_order_with_web);
        findViewById();
        initView();
        // 加载等待框
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        getRemainMoney();
        judgePayPassExists();
        // Assigned after the first two requests start, which don't use it, and before
        // getIsAvailable, which passes it to JsonUtil; that order must hold or JsonUtil receives
        // no handler.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the activity has started finishing are dropped.
                if (this.activity == null || this.activity.isFinishing()) {
                    return;
                } else {
                    switch (msg.what) {
                        // 6 is posted after a password is submitted, to close the pay dialog.
                        case 6:
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;

                        // 5 carries the availability string from JsonUtil; 3 means that request
                        // failed.
                        case 5:
                            isAvailable = (String) msg.obj;
                            flag3 = true;
                            dismissDialog();
                            break;

                        case 3:
                            flag3 = true;
                            error3 = true;
                            dismissDialog();
                            break;
                    }
                }
            };
        };
        getIsAvailable();
    }

    @Override
    protected void findViewById() {
        pay_layout_one = (RelativeLayout) findViewById(R.id.pay_layout_one);
        pay_layout_two = (RelativeLayout) findViewById(R.id.pay_layout_two);
        pay_layout_three = (RelativeLayout) findViewById(R.id.pay_layout_three);
        vip_paymoney = (TextView) findViewById(R.id.vip_paymoney);
        pay_down_zhifubao = (ImageView) findViewById(R.id.pay_down_zhifubao);
        pay_down_weixin = (ImageView) findViewById(R.id.pay_down_weixin);
        pay_down_exue = (ImageView) findViewById(R.id.pay_down_exue);
        tv_ordername = (TextView) findViewById(R.id.tv_ordername);
        tv_orderdes = (TextView) findViewById(R.id.tv_orderdes);
        iv_order = (ImageView) findViewById(R.id.iv_order);
        btnpay = (Button) findViewById(R.id.set_pay_btn);


    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("订单").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pay_layout_one.setOnClickListener(this);
        pay_layout_two.setOnClickListener(this);
        pay_layout_three.setOnClickListener(this);
        btnpay.setOnClickListener(this);

        // detail must be present in the intent. Its amount is shown and kept as payMoney, and its
        // name, reason and pid go into every payment request.
        detail = (PayBillNotify) getIntent().getSerializableExtra("detail");
        vip_paymoney.setText("¥" + detail.amount );
        tv_ordername.setText(detail.name);
        tv_orderdes.setText(detail.reason);
        payMoney = detail.amount;
        if (CommonTools.isEmpty(detail.url)) {
            iv_order.setImageResource(R.mipmap.default_head);
        } else {
            // The relative url is prefixed with Global.baseURL; an empty url shows the default
            // image instead.
            LoadingImgUtil.loadimg(Global.baseURL + detail.url, iv_order, null, true);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    private void getIsAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JsonUtil.getIsAvailable(this, mHandler);
        } else {
            // Offline, the flag is set at once so the loading dialog does not wait for this
            // request.
            CommonTools.showToast(this, R.string.useless_network);
            flag3 = true;
            dismissDialog();
        }

    }

    /**
     * 从服务器上获取余额
     */
    public void getRemainMoney() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            final String url = Global.UrlApi + "api/v2/account/userMoney";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // A response without a numeric money key throws here. The exception is
                        // only printed, error1 stays unset, and remainMoney keeps 0.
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
                    // flag1 is set here rather than in onSuccess or onError, so dismissDialog
                    // counts the request as ended only once this callback runs.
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
     * 判断三个请求是否都已结束
     */
    private void dismissDialog() {
        // All three flags must be set before the loading dialog closes; an offline call sets its
        // flag at once.
        if (flag1 && flag2  && flag3) {
            // Any failed lookup disables the pay button, and nothing in this class enables it
            // again.
            DialogManager.getInstance().cancelDialog();
            if (error1 || error2 || error3) {
                CommonTools.showToast(this, R.string.fail_to_request);
                btnpay.setEnabled(false);
            }
        }
    }

    /**
     * 判断支付密码是否存在
     */
    public void judgePayPassExists() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            final String url = Global.UrlApi + "api/v2/account/payPassword";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        String content = json.getString("payPassExists");
                        // Only the exact text true counts. Any other value, or a parse failure
                        // earlier in this block, leaves payPassExists false.
                        if (content != null && content.equals("true")) {
                            payPassExists = true;

                        } else {
                            payPassExists = false;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Unlike the balance request, this error is only flagged and not logged.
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
     * 用来输入交易密码的dialog界面
     */
    public void setIntopassword(String title) {
        // Kept in a field so that message 6 can dismiss this dialog later.
        dialog = new PayDialog(this, title, "支付金额：", payMoney + "元");
        dialog.setGetStrListener(new PayDialog.GetStrListener() {
            @Override
            public void getStrListener() {
                // Runs once password entry is complete; the entered password goes straight into an
                // account preReward.
                passwordstr1 = dialog.getpasswordStr();
                preReward(Float.parseFloat(payMoney), detail.name, detail.reason, "account", "h5pay", passwordstr1);
                // A background thread waits about 100 ms and then posts message 6 through
                // mHandler, which dismisses the dialog from the handler rather than inside this
                // callback.
                new Thread() {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_layout_one:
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
            // Network and account availability are checked again at tap time, because the initial
            // lookups may have failed or run offline.
            case R.id.set_pay_btn:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    CommonTools.showToast(this, R.string.useless_network);
                    return;
                }
                // The catch also covers a payMoney that Float.parseFloat cannot parse; the
                // NumberFormatException is only printed and no payment is started.
                try {
                    if (TextUtils.isEmpty(isAvailable) || isAvailable.equals("true")) {
                        pay();
                    } else {
                        CommonTools.showToast(this, "您的e学账户被冻结，无法充值，请联系客服");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void pay() {
        // Each of the three channels rejects an amount of 0 or less before anything is sent.
        if (payType.equals("0")) {
            if (Float.parseFloat(payMoney) > 0) {
                preReward(Float.parseFloat(payMoney), detail.name, detail.reason, "alipay", "h5pay", "");
            } else {
                CommonTools.showToast(this, "金额必须大于0");
            }
        } else if (payType.equals("1")) {
            if (Float.parseFloat(payMoney) > 0) {
                preReward(Float.parseFloat(payMoney), detail.name, detail.reason, "weixin", "h5pay", "");
            } else {
                CommonTools.showToast(this, "金额必须大于0");
            }
        } else if (payType.equals("2")) {
            if (Float.parseFloat(payMoney) > 0) {
                // With no pay password, the confirm button opens SetUpdatePayPasswordsActivity
                // with request code 10; onActivityResult sets payPassExists when that screen
                // returns result 20.
                if (!payPassExists) {
                    CustomAlertDialog.getInstance().createAlertDialog(this, "请前往个人信息里面设置支付密码！", "取消",
                            "确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(OrderWithWebActivity.this, SetUpdatePayPasswordsActivity.class);
                                    startActivityForResult(intent, 10);
                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                }
                            }).show();

                } else {
                    double money = 0;
                    String paymoney = payMoney;
                    if (!TextUtils.isEmpty(paymoney)) {
                        money = Double.parseDouble(paymoney);
                    }
                    // Example: a payMoney of 30 with remainMoney 25.5 shows the
                    // insufficient-balance toast; a balance of 30 or more opens the password
                    // dialog.
                    if (money <= 0) {
                        CommonTools.showToast(this, "金额必须大于0");
                    } else if (remainMoney >= money) {
                        // Opens the password dialog at most once per second. time starts at 0, so
                        // the first tap always passes.
                        if (System.currentTimeMillis() - time > 1000) {
                            time = System.currentTimeMillis();
                            setIntopassword("请输入支付密码");
                        }

                    } else {
                        CommonTools.showToast(this, "余额不足，请选择其他支付方式");
                    }
                }
            } else {
                CommonTools.showToast(this, "金额必须大于0");
            }
        }

    }

    private long time;

    /**
     * Builds the preReward body from the order and the chosen channel, then starts the payment
     * through Pay with a listener that updates this screen.
     */
    private void preReward(final float money, String name, String desc, String type, String opt, String password) {

        String url = Global.BoBoApi + "v1/H5Pay/preReward";
        JSONObject jsonObject = new JSONObject();
        try {
            if (type.equals("weixin")) {
                // For weixin the amount goes in as an int number of cents, and the cast drops any
                // fraction: 12.5 becomes 1250. alipay and account send the float amount in yuan
                // unchanged.
                jsonObject.put("money", (int) (money * 100));
            } else {
                jsonObject.put("money", money);
            }
            jsonObject.put("name", name);
            jsonObject.put("desc", desc);
            jsonObject.put("payType", type);
            jsonObject.put("opt", opt);
            // Only the account path passes a real password; alipay and weixin send an empty
            // string.
            jsonObject.put("password", password);
            jsonObject.put("articleId", detail.pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //发起支付
        int item = "account".equals(type) ? 0 : ("weixin".equals(type) ? 2 : 1);

        Pay.Builder builder = new Pay.Builder()
                .url(url)
                .context(this)
                .json(jsonObject.toString())
                .payType(item)
                .OnPayListener(new Pay.OnPayListener() {
                    @Override
                    public void beforePay() {
                        // payStatus records the last stage that Pay reported.
                        payStatus = "startPay";
                    }

                    @Override
                    public void paySuccess() {
                        payStatus = "paySuccess";
                        CommonTools.showToast(getApplicationContext(), "支付成功");
                        // Success closes the order screen; the failure callbacks leave it open so
                        // another attempt or channel can be chosen.
                        finish();
                    }

                    @Override
                    public void payFailure(int code, String errorMsg) {
                        payStatus = "payFailure";
                        // Shows the server's message when there is one, otherwise the default
                        // failure text.
                        String msg = TextUtils.isEmpty(errorMsg) ? "支付失败" : errorMsg;
                        CommonTools.showToast(getApplicationContext(), msg);
                    }

                    @Override
                    public void payInterfaceFailure() {
                        payStatus = "payInterfaceFailure";
                    }
                });

        Pay.getInstance().pay(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 20 under request 10 means a pay password now exists, so the next account payment
        // goes straight to the password dialog; every other result goes to the superclass.
        if (requestCode == 10 && resultCode == 20) {
            payPassExists = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



}
