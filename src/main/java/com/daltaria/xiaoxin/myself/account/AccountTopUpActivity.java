/*
 * Runs a top-up screen where the user types an amount, picks a payment channel and starts a
 * payment through Pay. An empty "isFrom" extra gives a plain balance top-up: only the "alipay" and
 * "weixin" rows are shown, and preReward sends the order directly. Any other value gives a card
 * top-up that also offers account balance. In that mode the screen first loads the balance,
 * whether a pay password exists and an availability flag behind one loading dialog. That dialog
 * closes once flag1, flag2 and flag4 are all set. Submitting then goes getLoginSession, then
 * checkCardState, then preRewardFromChargeOrLost, with each step starting the next from its
 * network callback.
 */
package com.daltaria.xiaoxin.myself.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.LoginBody;
import com.daltaria.xiaoxin.myself.info.SetUpdatePayPasswordsActivity;
import com.daltaria.xiaoxin.pay.Pay;
import com.daltaria.xiaoxin.service.newopenpay.LoginBodyParse;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.Md5;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 充值
 */

public class AccountTopUpActivity extends BaseActivity implements View.OnClickListener {
    private View topbar;
    private Button bangdingrequest;
    private RelativeLayout zhifubao;
    private RelativeLayout weixin;
    private RelativeLayout exue;

    private EditText money;
    /**
     * Index of the selected payment row. 0 is "alipay", 1 is "weixin" and 2 is account balance. It
     * also indexes pay_image, so exactly one checkmark follows it.
     */
    private int position = 2;
    /**
     * One checkmark per payment row, in the same order as position. The row-click handlers show
     * the new one and hide the old one.
     */
    private ImageView[] pay_image = new ImageView[3];
    /**
     * Shared by getRemainMoney and judgePayPassExists. Each clears it and refills Uid and
     * AccessToken just before its own request.
     */
    private ArrayMap<String, String> header = new ArrayMap<String, String>();
    private MyBroadCast broadCast = null;
    /**
     * Time of the last opened password dialog. Taps within 1000 ms of it are ignored, so the
     * dialog opens only once per quick double tap.
     */
    private long time;
    /**
     * flag1, flag2 and flag4 mark the balance, pay-password and availability requests as finished.
     * Each completion checks all three, and only the last one to finish cancels the shared loading
     * dialog.
     */
    private boolean flag1;
    private boolean flag2;
    private boolean flag4;
    private PayDialog dialog;
    private ImageView iv_divider;
    private Child child;
    private final String mPageName = "AccountTopUpActivity";
    private String isFrom = "";
    /**
     * Filled from the payPassword reply. It is also set true when the password setup screen
     * returns result code 20.
     */
    private boolean payPassExists = false;
    private String passwordstr1 = "";
    /**
     * Balance read from the userMoney reply. The balance channel compares the typed amount against
     * it before asking for a password.
     */
    private double remainMoney = 0;
    private String isAvailable = "-1";
    /**
     * Taken from the intent extra and handed back unchanged in the RESULT_OK intent after a card
     * top-up succeeds.
     */
    private int rechargePosition = -1;
    /**
     * Holds the name of the last Pay listener callback that fired.
     */
    private String payStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.account_top_up_activity);
        // The receiver handles the three actions Pay may broadcast. It is registered once here and
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Pay");
        filter.addAction("com.Pay.error");
        filter.addAction("com.Pay.cancle");
        if (broadCast == null) {
            broadCast = new MyBroadCast();
            if (Build.VERSION.SDK_INT >= 33) {
                // Context.RECEIVER_NOT_EXPORTED exists from API 33, so older devices take the
                // two-argument overload.
                registerReceiver(broadCast, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadCast, filter);
            }
        }
        // These extras must be read before findViewById(), because that method branches on isFrom
        // and card mode later reads child.
        isFrom = getIntent().getStringExtra("isFrom");
        child = (Child) getIntent().getSerializableExtra("child");
        rechargePosition = getIntent().getIntExtra("rechargePosition", -1);
        findViewById();
        initView();
        // The handler is built before getIsAvailable() runs below, because JsonUtil posts its
        // result to mHandler.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the activity is finishing are dropped, so no dialog
                // is touched on a closing screen.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // Message 5 carries the availability value from JsonUtil.getIsAvailable. It is
                    // the third of the three flags that gate closing the loading dialog.
                    case 5:
                        isAvailable = (String) msg.obj;
                        flag4 = true;
                        if (flag1 && flag2 && flag4) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                    // Message 6 is posted by the password dialog's thread about 100 ms after a
                    // password is entered. It closes that dialog on the main thread.
                    case 6:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The availability request is made only in card mode, matching the balance and password
        // requests started from findViewById().
        if (!CommonTools.isEmpty(isFrom)) {
            getIsAvailable();
        }
    }


    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("充值").build();
        bangdingrequest = (Button) findViewById(R.id.bangdingrequest);
        zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
        weixin = (RelativeLayout) findViewById(R.id.weixin);
        exue = (RelativeLayout) findViewById(R.id.exue);
        pay_image[0] = (ImageView) findViewById(R.id.pay_first_image);
        pay_image[1] = (ImageView) findViewById(R.id.pay_second_image);
        pay_image[2] = (ImageView) findViewById(R.id.pay_third_image);
        exue = (RelativeLayout) findViewById(R.id.exue);
        money = (EditText) findViewById(R.id.money);
        iv_divider = (ImageView) findViewById(R.id.iv_divider);

        // Plain mode hides the balance row and defaults to the first channel. Card mode shows it,
        // defaults to position 2 and starts the loading dialog before the two account requests.
        if (CommonTools.isEmpty(isFrom)) {
            exue.setVisibility(View.GONE);
            iv_divider.setVisibility(View.GONE);
            pay_image[0].setVisibility(View.VISIBLE);
            position = 0;
        } else {
            exue.setVisibility(View.VISIBLE);
            iv_divider.setVisibility(View.VISIBLE);
            pay_image[0].setVisibility(View.GONE);
            position = 2;

            // This one loading dialog stays up until getRemainMoney, judgePayPassExists and
            // getIsAvailable have all reported.
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            getRemainMoney();
            judgePayPassExists();
        }
    }

    @Override
    protected void initView() {
        bangdingrequest.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);
        exue.setOnClickListener(this);
        money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Trims input to two decimals. For "12.345", indexOf(".") is 2 and 6-1-2 = 3 > 2,
                // so the text becomes subSequence(0, 5) = "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText fires this watcher again. Each rewritten value ("12.34", "0.",
                        // "0") passes all three checks, so the second pass changes nothing.
                        money.setText(s);
                        money.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot at index 2.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    money.setText(s);
                    money.setSelection(2);
                }

                // A leading zero may be followed only by a dot. For "05", substring(1, 2) is "5",
                // so the field is cut back to "0".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    money.setText(s.subSequence(0, 1));
                    money.setSelection(1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.bangdingrequest:


                // Closes the soft keyboard before validation toasts or payment dialogs appear.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0); //强制隐藏键盘
                String m = money.getText().toString();
                if (TextUtils.isEmpty(m)) {
                    CommonTools.showToast(this, "请输入充值金额");
                } else {
                    // Any amount that starts with "." or "0." or parses to zero is rejected. Every
                    // value below 1 stops here, for example "0.5".
                    if (m.equals("0") || m.equals(".") || m.startsWith(".") || m.startsWith("0.") || Double.parseDouble(m) == 0) {
                        CommonTools.showToast(this, "最低充值1元");
                    } else {
                        // A second check on decimals that covers text which reached the field
                        // without passing through the watcher's trim.
                        if (m.indexOf(".") > 0) {
                            String s2 = m.substring(m.indexOf(".") + 1, m.length());
                            if (s2.length() > 2) {
                                CommonTools.showToast(this, "最多输入两位小数");
                                break;
                            }
                        }
                        // A six-character value ending in a dot, such as "12345.", is rejected. A
                        // shorter one such as "123." passes on.
                        if (m.length() == 6 && m.endsWith(".")) {
                            CommonTools.showToast(this, "请输入正确的数值");
                            break;
                        }

                        // Only the field text is normalised to the parsed double's string. m
                        // itself is left as typed and is what the code below uses.
                        if (m.startsWith("0")) {
                            money.setText(Double.parseDouble(m) + "");
                            money.setSelection(money.getText().toString().length());
                        }
                        // In plain mode the balance row is hidden, so only channels 0 and 1 can be
                        // selected. Each goes straight to preReward.
                        if (CommonTools.isEmpty(isFrom)) {
                            if (position == 0) {
                                preReward(0, Double.parseDouble(m));
                            } else if (position == 1) {
                                preReward(1, Double.parseDouble(m));
                            }
                        } else {
                            // Card-mode amounts above 100000 are refused before any network call.
                            // For channels 0 and 1, the card check starts at once with an empty
                            // password.
                            if (Double.parseDouble(m) > 100000) {
                                CommonTools.showToast(getApplicationContext(), "请输入不超过100000的数字");
                            } else {
                                if (position == 0) {
                                    getLoginSession(0, m, "");
                                } else if (position == 1) {
                                    getLoginSession(1, m, "");

                                } else {
                                    // The balance channel needs a pay password on the server.
                                    // Without one, the user is offered the setup screen under
                                    // request code 10, and onActivityResult reads its reply.
                                    if (Float.parseFloat(m) > 0) {
                                        if (!payPassExists) {
                                            CustomAlertDialog.getInstance().createAlertDialog(this, "请前往个人信息里面设置支付密码！", "取消", "确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(AccountTopUpActivity.this, SetUpdatePayPasswordsActivity.class);
                                                    startActivityForResult(intent, 10);
                                                    CustomAlertDialog.getInstance().cancelAlertDialog();
                                                }
                                            }).show();
                                        } else {
                                            String paystr = m;
                                            double pay_money = 0;
                                            if (!TextUtils.isEmpty(paystr)) {
                                                pay_money = Double.parseDouble(paystr);
                                            }
                                            if (pay_money > 0) {
                                                // The balance must cover the amount. With
                                                // remainMoney 50 and an entry of "60", the user is
                                                // told to pick another channel.
                                                if (remainMoney >= pay_money) {
                                                    if (System.currentTimeMillis() - time > 1000) {
                                                        time = System.currentTimeMillis();
                                                        setIntopassword("请输入支付密码", paystr);
                                                    }
                                                } else {
                                                    CommonTools.showToast(this, "余额不足，请选择其他支付方式");
                                                }
                                            } else {
                                                CommonTools.showToast(this,"金额必须大于0");
                                            }

                                        }
                                    }

                                }
                            }

                        }

                    }
                }
                break;
            // Switching rows shows the new checkmark before hiding the old one. From position 0,
            // tapping this row shows pay_image[2], hides pay_image[0] and sets position to 2.
            case R.id.exue:
                if (position != 2) {
                    pay_image[2].setVisibility(View.VISIBLE);
                    pay_image[position].setVisibility(View.GONE);
                    position = 2;
                }
                break;
            case R.id.zhifubao:
                if (position != 0) {
                    pay_image[0].setVisibility(View.VISIBLE);
                    pay_image[position].setVisibility(View.GONE);
                    position = 0;
                }
                break;
            case R.id.weixin:
                if (position != 1) {
                    pay_image[1].setVisibility(View.VISIBLE);
                    pay_image[position].setVisibility(View.GONE);
                    position = 1;
                }
                break;
        }

    }


    /**
     * @param type 0 支付宝 1 微信 2e学余额
     */
    private void preRewardFromChargeOrLost(int type, double money, String password, String sessionId) {


        // Builds the card top-up order. Type 0 sends payType 1 with the amount in yuan. Type 1
        // sends payType 2 with the amount rounded to fen, so 12.34 becomes 1234. Type 2 sends
        // payType 0 with the amount and the password.
        JSONObject jsonObject = new JSONObject();
        int payType = 1;
        try {
            if (type == 0) {
                jsonObject.put("payType", "alipay");
                jsonObject.put("money", money);
            } else if (type == 1) {
                jsonObject.put("payType", "weixin");
                jsonObject.put("money", (int) Math.round(money * 100));
                payType = 2;
            } else if (type == 2) {
                jsonObject.put("payType", "account");
                jsonObject.put("money", money);
                jsonObject.put("password", password);
                payType = 0;
            }
            jsonObject.put("name", "一卡通充值");
            jsonObject.put("desc", "一卡通充值");
            jsonObject.put("opt", "thirdpay");
            // Child fields and the card-system sessionId from checkCardState tie the order to one
            // card. A JSONException is only logged, and the order is still sent with whatever
            // fields were put.
            jsonObject.put("articleId", child.getAcademicCode());
            jsonObject.put("schoolId", child.getSchoolId());
            jsonObject.put("classId", child.getClassId());
            jsonObject.put("cardNum", child.getCardNumber());
            jsonObject.put("sessionId",sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pay runs the order against the BoBoApi preReward endpoint and reports back through the
        // listener below.
        Pay.Builder builder = new Pay.Builder()
                .context(this)
                .json(jsonObject.toString())
                .payType(payType)
                .url(Global.BoBoApi +"v1/ThirdPay/preReward")
                .OnPayListener(new Pay.OnPayListener() {
                    @Override
                    public void beforePay() {
                        //startPay
                        payStatus = "startPay";
                    }

                    // On success the caller gets RESULT_OK with rechargePosition before the screen
                    // finishes.
                    @Override
                    public void paySuccess() {
                        //paySuccess
                        payStatus = "paySuccess";
                        CommonTools.showToast(getApplicationContext(), "充值成功");
                        Intent intent = new Intent();
                        intent.putExtra("rechargePosition", rechargePosition);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void payFailure(int code, String errorMsg) {
                        //payFailure
                        payStatus = "payFailure";
                        // An empty server message falls back to the generic failure text.
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "充值失败" : errorMsg;
                        CommonTools.showToast(getApplicationContext(), errorMsg);
                    }

                    @Override
                    public void payInterfaceFailure() {
                        payStatus = "payInterfaceFailure";
                        //payInterfaceFailure
                    }
                });
        Pay.getInstance().pay(builder);
    }

    /**
     * @param type 0 支付宝 1 微信 2e学余额
     */
    private void preReward(int type, double money) {

        // Builds the plain top-up order with the same channel-to-payType mapping and units as
        // preRewardFromChargeOrLost, but with no password, card fields or sessionId. Here the
        // builder sits inside the try, so a JSONException means nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            int payType = 1;
            if (type == 0) {
                jsonObject.put("payType", "alipay");
                jsonObject.put("money", money);
            } else if (type == 1) {
                jsonObject.put("payType", "weixin");
                jsonObject.put("money", (int) Math.round(money * 100));
                payType = 2;
            } else if (type == 2) {
                jsonObject.put("payType", "account");
                jsonObject.put("money", money);
                payType = 0;
            }
            jsonObject.put("name", "e学余额");
            jsonObject.put("desc", "此余额只用于e学");
            jsonObject.put("opt", "rechangeCash");

            // Posted to the UrlApi preReward endpoint, with opt "rechangeCash" as the order kind.
            Pay.Builder builder = new Pay.Builder()
                    .context(this)
                    .json(jsonObject.toString())
                    .payType(payType)
                    .url(Global.UrlApi + "api/v2/preReward")
                    .OnPayListener(new Pay.OnPayListener() {
                        @Override
                        public void beforePay() {
                            //startPay
                            payStatus = "startPay";
                        }

                        @Override
                        public void paySuccess() {
                            //paySuccess
                            payStatus = "paySuccess";

                            // Unlike the card path, success finishes without setting a result for
                            // the caller.
                            CommonTools.showToast(getApplicationContext(), "充值成功");
                            finish();

                        }

                        @Override
                        public void payFailure(int code, String errorMsg) {
                            //payFailure
                            payStatus = "payFailure";
                            errorMsg = TextUtils.isEmpty(errorMsg) ? "充值失败" : errorMsg;
                            CommonTools.showToast(getApplicationContext(), errorMsg);
                        }

                        @Override
                        public void payInterfaceFailure() {
                            payStatus = "payInterfaceFailure";
                            //payInterfaceFailure
                        }
                    });
            Pay.getInstance().pay(builder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registration in onCreate. The field is then nulled so the receiver is
        // never unregistered twice.
        if (broadCast != null) {
            unregisterReceiver(broadCast);
            broadCast = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent page and duration tracking. Each start here is paired with an end in
        // onPause.
        MobclickAgent.onPageStart(mPageName);  //统计页面
        MobclickAgent.onResume(this);          //统计时长

        if ("startPay".equals(payStatus)) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * e学支付密码对话框
     */
    public void setIntopassword(String title, final String payMoney) {
        // The dialog is kept in a field so that handler message 6 can dismiss it later.
        dialog = new PayDialog(AccountTopUpActivity.this, title, "支付金额：", payMoney + "元");
        dialog.setGetStrListener(new PayDialog.GetStrListener() {
            @Override
            public void getStrListener() {
                passwordstr1 = dialog.getpasswordStr();

                // A zero amount sends nothing, and a negative amount gets a parameter warning.
                // Only a positive amount starts the card flow through getLoginSession with channel
                // 2 and the entered password.
                if (Float.parseFloat(payMoney) >= 0) {
                    if (Float.parseFloat(payMoney) != 0) {
                        getLoginSession(2, payMoney, passwordstr1);
                    }
                } else {
                    CommonTools.showToast(getApplicationContext(), "支付参数异常");
                }
                // The dialog is closed on every entry, whether or not a request started. A
                // background thread waits 100 ms and then posts message 6 so the dismiss runs on
                // the handler's thread.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 20 from the password setup screen counts as a password now existing, so the
        // next submit goes on to the balance check.
        if (requestCode == 10) {
            if (resultCode == 20) {
                payPassExists = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getRemainMoney() {
        // Runs only in card mode. Its reply sets flag1 and may be the one that closes the shared
        // loading dialog.
        boolean isValid = NetworkUtils.isNetworkAvailable(this);
        if (isValid) {
            String url = Global.UrlApi + "api/v2/account/userMoney";

            String uid;
            String token;
            uid = UserPreference.getInstance(this).getUid();
            token = UserPreference.getInstance(this).getToken();
            // header is shared with judgePayPassExists, so it is emptied before this request's
            // credentials are added.
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);

            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    // flag1 is set before parsing, so a reply without "money" still counts as
                    // finished and leaves remainMoney at its previous value.
                    flag1 = true;
                    try {
                        JSONObject json = new JSONObject(result);
                        remainMoney = json.getDouble("money");
                        if (flag1 && flag2 && flag4) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The failure toast shows only when this is the last of the three requests to
                    // finish. Otherwise the later one decides whether the dialog closes.
                    flag1 = true;
                    if (flag1 && flag2 && flag4) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(AccountTopUpActivity.this, R.string.fail_to_request);
                    }

                }

            });
        } else {
            // With no network, the loading dialog opened in findViewById() is closed at once.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    public void judgePayPassExists() {
        // Asks the server whether the user has a pay password. The reply sets payPassExists and
        // flag2.
        boolean isValid = NetworkUtils.isNetworkAvailable(this);
        if (isValid) {
            String url = Global.UrlApi + "api/v2/account/payPassword";

            String uid;
            String token;
            uid = UserPreference.getInstance(this).getUid();
            token = UserPreference.getInstance(this).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);

            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    String content;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        content = jsonObject.getString("payPassExists");
                        // flag2 is set only after "payPassExists" is read. Any value other than
                        // the string "true" counts as no password.
                        flag2 = true;
                        if (content != null && content.equals("true")) {
                            payPassExists = true;
                        } else {
                            payPassExists = false;
                        }

                        if (flag1 && flag2 && flag4) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    flag2 = true;
                    if (flag1 && flag2 && flag4) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(AccountTopUpActivity.this, R.string.fail_to_request);
                    }
                }

            });
        } else {
            // With no network, this request only shows a toast.
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    private void getIsAvailable() {
        boolean isValid = NetworkUtils.isNetworkAvailable(this);
        if (isValid) {
            // The result does not come back here. It arrives later as message 5 on mHandler.
            JsonUtil.getIsAvailable(this, mHandler);
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "com.Pay" means success and closes the screen. The other two registered actions both
            // show the failure text.
            if (intent.getAction().equals("com.Pay")) {
                CommonTools.showToast(context, "充值成功");
                finish();
            } else {
                CommonTools.showToast(context, "充值失败");
            }
        }

    }

    /**
     * First step of a card top-up: it opens a session with the school card service. A non-empty
     * session id is passed on to checkCardState with the chosen channel, amount and password
     * unchanged.
     */
    private void getLoginSession(final int position, final String money, final String password) {

        boolean isValid = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isValid) {
            // This loading dialog is cancelled on every failure path in this method, or by
            // checkCardState once its reply arrives.
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            // The service is reached at the host and port stored on child. The ECard request
            // travels as text inside a CDATA section, so the SOAP envelope does not parse it as
            // markup.
            String url = "http://" + child.schoolIPAndPort + "/PublicServiceInterface/services/Ixkp";
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://service.com\"><soapenv:Header/><soapenv:Body><ser:invoke><ser:in0><![CDATA[");
            stringBuffer.append("<ECard>");
            stringBuffer.append("<Head>");
            stringBuffer.append("<PostId>");
            stringBuffer.append("1111111111111111dh");
            stringBuffer.append("</PostId>");
            stringBuffer.append("<FunCode>");
            // FunCode 1001 is sent with an empty SessionId, since no session exists yet.
            stringBuffer.append("1001");
            stringBuffer.append("</FunCode>");
            stringBuffer.append("<Datetime>");
            stringBuffer.append(CommonTools.getCurrentTime());
            stringBuffer.append("</Datetime>");
            stringBuffer.append("<SessionId>");
            stringBuffer.append("");
            stringBuffer.append("</SessionId>");
            stringBuffer.append("</Head>");
            stringBuffer.append("<Body>");
            stringBuffer.append("<UseName>");
            stringBuffer.append("admin");
            stringBuffer.append("</UseName>");
            stringBuffer.append("<Password>");
            stringBuffer.append(Md5.MD5(Md5.MD5("admin")));
            stringBuffer.append("</Password>");
            stringBuffer.append("</Body>");
            stringBuffer.append("</ECard>");

            stringBuffer.append("]]></ser:in0></ser:invoke></soapenv:Body></soapenv:Envelope>\n");
            NetConnectTools.getInstance().postDataWithoutDNS(url, null, null, stringBuffer.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        StringReader reader = new StringReader(result);
                        // The reply is parsed twice. The outer envelope yields an info string, and
                        // that string is itself a document parsed again for the session id.
                        LoginBody loginBody = LoginBodyParse.parse(reader);

                        // the session id is carried inside the nested info document
                        if (loginBody != null && !CommonTools.isEmpty(loginBody.getInfo())) {
                            StringReader infoReader = new StringReader(loginBody.getInfo());
                            LoginBody infoLoginBody = LoginBodyParse.parse(infoReader);
                            if (infoLoginBody != null && !CommonTools.isEmpty(infoLoginBody.getSessionId())) {
                                // The academic code is sent as WorkNo and IDCardNo is left empty.
                                // The card is looked up by work number.
                                checkCardState(infoLoginBody.getSessionId(), child.getAcademicCode(), "", position, money, password);
                            } else {
                                CommonTools.showToast(getApplicationContext(), "获取卡信息失败, 请检查网络");
                                DialogManager.getInstance().cancelDialog();
                            }
                        } else {
                            CommonTools.showToast(getApplicationContext(), "获取卡信息失败, 请检查网络");
                            DialogManager.getInstance().cancelDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonTools.showToast(getApplicationContext(), "获取卡信息失败, 请检查网络");
                        DialogManager.getInstance().cancelDialog();
                    }

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                }
            });

        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }

    }


    /**
     * Second step of a card top-up: it asks the card service for the card's state using the
     * session from getLoginSession. It starts the payment only when the card is in state "1".
     */
    private void checkCardState(final String sessionId, String WorkNo, String IDCardNo, final int position, final String money, final String password) {
        boolean isValid = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isValid) {
            String url = "http://" + child.schoolIPAndPort + "/PublicServiceInterface/services/Ixkp";
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://service.com\"><soapenv:Header/><soapenv:Body><ser:invoke><ser:in0><![CDATA[");
            stringBuffer.append("<ECard>");
            stringBuffer.append("<Head>");
            stringBuffer.append("<PostId>");
            stringBuffer.append("1111111111111111dh");
            stringBuffer.append("</PostId>");
            stringBuffer.append("<FunCode>");
            // FunCode 1101 carries the session id obtained in the previous step.
            stringBuffer.append("1101");
            stringBuffer.append("</FunCode>");
            stringBuffer.append("<Datetime>");
            stringBuffer.append(CommonTools.getCurrentTime());
            stringBuffer.append("</Datetime>");
            stringBuffer.append("<SessionId>");
            stringBuffer.append(sessionId);
            stringBuffer.append("</SessionId>");
            stringBuffer.append("</Head>");
            stringBuffer.append("<Body>");
            stringBuffer.append("<WorkNo>");
            stringBuffer.append(WorkNo);
            stringBuffer.append("</WorkNo>");
            stringBuffer.append("<IDCardNo>");
            stringBuffer.append(IDCardNo);
            stringBuffer.append("</IDCardNo>");
            stringBuffer.append("</Body>");
            stringBuffer.append("</ECard>");

            stringBuffer.append("]]></ser:in0></ser:invoke></soapenv:Body></soapenv:Envelope>\n");
            NetConnectTools.getInstance().postDataWithoutDNS(url, null, null, stringBuffer.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The loading dialog is closed first, whatever the reply contains.
                    DialogManager.getInstance().cancelDialog();

                    try {
                        StringReader reader = new StringReader(result);
                        LoginBody loginBody = LoginBodyParse.parse(reader);
                        if (loginBody != null) {
                            StringReader infoReader = new StringReader(loginBody.getInfo());
                            loginBody = LoginBodyParse.parse(infoReader);
                            if (loginBody != null) {
                                // Status "1" starts the payment with the same sessionId. Statuses
                                // "2" and "4" both show the lost-card message. Any other status, a
                                // null parse or an exception ends the flow with no message.
                                if ("1".equals(loginBody.cardStatus)) {
                                    if (position == 0) {

                                        preRewardFromChargeOrLost(0, Double.parseDouble(money), "", sessionId);
                                    } else if (position == 1) {

                                        preRewardFromChargeOrLost(1, Double.parseDouble(money), "", sessionId);
                                    } else {

                                        // Only the balance channel sends the password collected in
                                        // setIntopassword. The other two channels send an empty
                                        // string.
                                        preRewardFromChargeOrLost(2, Double.parseDouble(money), password, sessionId);
                                    }

                                } else if ("2".equals(loginBody.cardStatus)) {
                                    CommonTools.showToast(getApplicationContext(), "该卡已挂失");
                                } else if ("4".equals(loginBody.cardStatus)) {
                                    CommonTools.showToast(getApplicationContext(), "该卡已挂失");
                                }
                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                }
            });

        } else {
            // With no network, the dialog opened by getLoginSession is closed here.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }

    }


}
