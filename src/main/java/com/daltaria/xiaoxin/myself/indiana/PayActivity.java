/*
 * Shows a product being joined (picture, name, price and issue number from the "product" Intent
 * extra), lets the user pick one of three payment methods, and runs the payment. onCreate
 * registers a receiver for the "com.Pay" action and builds the handler. It then binds the views
 * and starts two requests whose results fill remainMoney and payPassExists, both read later when
 * pay is tapped. Tapping pay first checks the remaining share count. If that passes, it calls
 * preReward directly for types 1 and 2, or through the password dialog for the account-balance
 * path. preReward posts an order and either completes the account path or hands the returned value
 * to ZFBPay or WeiXinPay. Three routes send handler message 7, which opens PaySucceedActivity with
 * the product: account success, a parsed pay result with status "9000", or any "com.Pay"
 * broadcast.
 */
package com.daltaria.xiaoxin.myself.indiana;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Product;
import com.daltaria.xiaoxin.myself.info.SetUpdatePayPasswordsActivity;
import com.daltaria.xiaoxin.pay.PayResult;
import com.daltaria.xiaoxin.pay.WeiXinPay;
import com.daltaria.xiaoxin.pay.ZFBPay;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Also serves as the click listener for the pay button and the three payment-method rows.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    private TopBarBuilder topBarBuilder;
    private View topbar;
    private ImageView goods_image;
    private TextView name;
    private TextView price;
    private TextView issue;
    private RelativeLayout pay;
    private RelativeLayout zhifubao;
    private RelativeLayout weixin;
    private RelativeLayout exue;
    private ImageView radio_zfb;
    private ImageView radio_wx;
    private ImageView radio_ex;
    private Product product;

    /**
     * Page name reported to MobclickAgent; start and end are paired in onResume and onPause.
     */
    private final String mPageName = "PayActivity";
    /**
     * Handler case that parses msg.obj as a PayResult string; mHandler is passed to ZFBPay so that
     * path can report back here.
     */
    private static final int SDK_PAY_FLAG = 1;// 支付宝支付
    /**
     * Handler case that only echoes msg.obj in a toast.
     */
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Password dialog built in setIntopassword; it stays null until the first balance payment and
     * is closed by handler message 6.
     */
    private PayDialog dialog;
    /**
     * 1 = zhifubao row, 2 = weixin row, 3 = exue row (account balance); with the default of 1,
     * tapping pay without choosing takes the type-1 path.
     */
    int payType = 1;//支付方式
    /**
     * Body of the remaining-share check; rebuilt on every pay tap.
     */
    private JSONObject object;
    /**
     * Starts false and is set by the judgePayPassExists response or by onActivityResult, so
     * tapping pay with exue chosen before the response arrives shows the set-password prompt.
     */
    private boolean payPassExists = false;
    /**
     * Balance from the userMoney request; until it arrives it is 0, so any positive payAmount on
     * the exue path counts as insufficient.
     */
    private double remainMoney = 0;
    /**
     * Single header map shared by every request; each request clears and refills it with the uid
     * and token just before sending.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Completion markers checked together: each callback sets its own marker and only cancels the
     * shared loading dialog (and, on error, shows the failure toast) when flag1, flag2 and flag3
     * are all true.
     */
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;
    /**
     * Last password read from the dialog; it is sent as the "password" field of a type-0
     * preReward.
     */
    private String passwordstr1 = "";//输入的支付密码

    /**
     * The null check keeps registration to once per instance; onDestroy unregisters the same
     * object.
     */
    private MyBroadCast broadcast = null;
    /**
     * Amount parsed from product.money in initView and used as "money" in every preReward request.
     */
    private double payAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay);

        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so "com.Pay"
        // broadcasts sent by other apps are not delivered to it.
        IntentFilter filter = new IntentFilter("com.Pay");
        if(broadcast == null){
            broadcast = new MyBroadCast();
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcast, filter);
            }
        }
        // Messages arriving after the activity starts finishing are ignored, so a late payment
        // callback cannot open a screen over a closed page.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case SDK_PAY_FLAG:
                            // Status "9000" is forwarded as message 7 so it shares the single
                            // success exit; "8000" shows a "result being confirmed" toast; any
                            // other status shows the payment-failed toast.
                            PayResult payResult = new PayResult((String) msg.obj);
                            String resultStatus = payResult.getResultStatus();
                            if (TextUtils.equals(resultStatus, "9000")) {
                                mHandler.sendEmptyMessage(7);
                            } else {
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    CommonTools.showToast(getApplicationContext(), "支付结果确认中");
                                } else {
                                    CommonTools.showToast(getApplicationContext(), "支付失败");
                                }
                            }
                            break;
                        case SDK_CHECK_FLAG:
                            CommonTools.showToast(getApplicationContext(), "检查结果为：" + msg.obj);
                            break;
                        // Sent by the short delay thread after the password is submitted; the null
                        // check covers a message arriving before any dialog was built.
                        case 6:
                            if (dialog != null)
                                dialog.dismiss();
                            break;
                        // Common success exit: shows the success toast, passes the same product to
                        // PaySucceedActivity, then finishes so Back does not return to this
                        // payment page.
                        case 7:
                            CommonTools.showToast(getApplicationContext(), "支付成功");
                            Intent it=new Intent(PayActivity.this,PaySucceedActivity.class);
                            it.putExtra("product",product);
                            startActivity(it);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // Order matters: the views must be bound before initView writes into them, and product is
        // set in initView before any click can read it.
        findViewById();
        initView();
        // Both requests start back to back without waiting for each other; each callback sets its
        // own completion flag.
        getRemainMoney();
        judgePayPassExists();
    }

    @Override
    protected void findViewById() {
        // Both left-side top-bar buttons just close the page.
        topBarBuilder=new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setLeftClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("参与夺宝");
        topbar=topBarBuilder.build();
        goods_image = (ImageView) findViewById(R.id.goods_pic);
        name = (TextView) findViewById(R.id.goods_name);
        price = (TextView) findViewById(R.id.price);
        issue = (TextView) findViewById(R.id.goods_issue);
        pay = (RelativeLayout) findViewById(R.id.pay);
        pay.setOnClickListener(this);
        zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
        weixin = (RelativeLayout) findViewById(R.id.weixin);
        exue = (RelativeLayout) findViewById(R.id.exue);
        radio_zfb = (ImageView) findViewById(R.id.radio_zfb);
        radio_wx = (ImageView) findViewById(R.id.radio_wx);
        radio_ex = (ImageView) findViewById(R.id.radio_ex);
        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);
        exue.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // The "product" extra must be present; every later step dereferences product without a
        // null check.
        product = (Product) getIntent().getSerializableExtra("product");
        LoadingImgUtil.loadimg(product.img, goods_image, null, false);
        name.setText(product.name);
        price.setText(product.money+"元");
        issue.setText("期号：" + product.qihao);
        // product.money must be a parseable decimal string, e.g. "10" becomes 10.0; the price
        // label shows the raw string followed by "元".
        payAmount = Double.parseDouble(product.money);
    }

    @Override
    public void onClick(View v) {
        // Each method row sets payType and sets all three radio images so exactly one shows the
        // selected state.
        switch (v.getId()) {
            case R.id.exue:
                payType = 3;
                radio_wx.setImageResource(R.mipmap.kxdb_cydb_button_nor);
                radio_zfb.setImageResource(R.mipmap.kxdb_cydb_button_nor);
                radio_ex.setImageResource(R.mipmap.kxdb_cydb_button_sel);

                break;
            case R.id.zhifubao:
                payType = 1;
                radio_wx.setImageResource(R.mipmap.kxdb_cydb_button_nor);
                radio_zfb.setImageResource(R.mipmap.kxdb_cydb_button_sel);
                radio_ex.setImageResource(R.mipmap.kxdb_cydb_button_nor);
                break;
            case R.id.weixin:
                payType = 2;
                radio_wx.setImageResource(R.mipmap.kxdb_cydb_button_sel);
                radio_zfb.setImageResource(R.mipmap.kxdb_cydb_button_nor);
                radio_ex.setImageResource(R.mipmap.kxdb_cydb_button_nor);
                break;
            case R.id.pay:
                // The remaining-share check is keyed by product.num in the URL, with product.id in
                // the JSON body.
                String url = Global.UrlApi + "api/v2/activity/getDuringActivityRemianNumber/" + product.num;
                String uid = UserPreference.getInstance(this).getUid();
                String token = UserPreference.getInstance(this).getToken();
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);
                object = new JSONObject();
                try {
                    object.put("id", product.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The response is expected to be a JSON array whose first element carries "code"
                // and "status".
                NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                    private String code;
                    private String status;

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONArray array = new JSONArray(result);
                            JSONObject object = array.getJSONObject(0);
                            code = object.getString("code");
                            status = object.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only code "000000" with status "0" continues to payment. Status "1"
                        // reports that fewer shares remain than requested, and "2" a parameter
                        // error. Any other status value shows nothing, and any other code shows
                        // the parameter-error toast.
                        if (code.equals("000000")) {
                            if (status.equals("0")) {//正常情况
                                // Dispatch on the method chosen by the rows; types 1 and 2 go
                                // straight to preReward, type 3 first checks the password and
                                // balance.
                                if (payType == 1) {
                                    //阿里
                                    preReward(1, payAmount, "");
                                } else if (payType == 2) {
                                    //微信
                                    preReward(2, payAmount, "");
                                } else if (payType == 3) {
                                    //e学支付
                                    //判断是否设置支付密码
                                    if (!payPassExists) {
                                        //弹出弹窗  去设置支付密码
                                        CustomAlertDialog.getInstance().createAlertDialog(
                                                PayActivity.this,
                                                "请前往个人信息里面设置支付密码！",
                                                "取消",
                                                "确定",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Request code 10 is matched in onActivityResult; a
                                                        // result of 20 marks the password as set without
                                                        // re-querying the server.
                                                        Intent intent = new Intent(PayActivity.this, SetUpdatePayPasswordsActivity.class);
                                                        startActivityForResult(intent, 10);
                                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                                    }
                                                }
                                        ).show();
                                    } else {
                                        //判断余额是否足够
                                        if (payAmount > remainMoney) {
                                            // The balance must cover the amount: with payAmount
                                            // 10.0 and remainMoney 8.5 this toast appears; an
                                            // equal balance proceeds.
                                            CommonTools.showToast(PayActivity.this, "余额不足，请选择其他支付方式");
                                        } else {
                                            // The account payment itself is only sent after the
                                            // password is entered in the dialog.
                                            setIntopassword("请输入支付密码");
                                        }
                                    }
                                }
                            } else if (status.equals("1")) {
                                CommonTools.showToast(PayActivity.this, "剩余份数小于将要参与的份数");
                            } else if (status.equals("2")) {
                                CommonTools.showToast(PayActivity.this, "数据参数出错");
                            }
                        } else {
                            CommonTools.showToast(PayActivity.this, "数据参数出错");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    //获取剩余金额
    public void getRemainMoney(){
        // Offline, only a toast is shown and flag1 stays false.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/userMoney";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            // GET with the Uid and AccessToken headers; the body is a JSON object with a "money"
            // field.
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request still counts as finished for the all-flags check.
                    flag1 = true;
                    if (flag1 && flag2 && flag3) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PayActivity.this, R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // If "money" is missing or not numeric, the exception skips setting flag1
                        // and remainMoney keeps its previous value.
                        remainMoney = json.getDouble("money");
                        flag1 = true;
                        if (flag1 && flag2 && flag3) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }
    /**
     * The dialog displays the raw product.money string as the amount to pay.
     */
    public void setIntopassword(String title) {
        dialog = new PayDialog(this, title, "支付金额：", product.money+"元");
        dialog.setGetStrListener(new PayDialog.GetStrListener() {

            @Override
            public void getStrListener() {
                // On submit, the entered password is sent as an account (type 0) payment using
                // payAmount.
                passwordstr1 = dialog.getpasswordStr();
                preReward(0, payAmount, passwordstr1);
                //=====执行缓冲
                new MyThread(PayActivity.this) {
                    public void run() {
                        super.run();
                        if (activity != null && !activity.isFinishing()) {
                            try {
                                sleep(100);
                                Message msg = mHandler.obtainMessage();
                                msg.what = 6;
                                mHandler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ;
                }.start();
            }
        });
        dialog.show();
    }
    /**
     * type 0 = account balance with password, 1 = "alipay", 2 = "weixin"; any other value sends
     * the common fields with no payType or money.
     */
    private void preReward(final int type, double amount, String password) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The loading dialog shown here is cancelled by onSuccess and onError.
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            try {
                String url = Global.UrlApi + "api/v2/preReward";
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("uid", uid);
                header.put("AccessToken", token);
                JSONObject jsonObject = new JSONObject();
                // Money is sent in yuan as a double for types 0 and 1, but in integer hundredths
                // for type 2. For example 12.5 becomes 1250. Rounding matters because 0.29 * 100
                // is 28.999999999999996 in double arithmetic: a plain int cast would give 28,
                // while Math.round gives 29.
                if (type == 0) {
                    jsonObject.put("payType", "account");
                    jsonObject.put("password", password);
                    jsonObject.put("money", amount);
                } else if (type == 1) {
                    jsonObject.put("payType", "alipay");
                    jsonObject.put("money", amount);
                } else if(type ==2){
                    jsonObject.put("payType", "weixin");
                    jsonObject.put("money", (int) Math.round(amount * 100));
                }
                // Fields common to all types: "invitedCode" carries product.productId, "days"
                // carries product.num and "eventCode" carries product.id.
                jsonObject.put("opt", "activity");
                jsonObject.put("name", product.name);
                jsonObject.put("desc", "e学活动支付金额");
                jsonObject.put("invitedCode", product.productId);
                jsonObject.put("days", product.num);
                jsonObject.put("eventCode", product.id);

                NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.outputError(ex);
                        // Only account payments get specific messages. An HTTP 400 whose body
                        // contains "password.error" means the password was wrong, and a 403
                        // containing "apis.user.attend.fail" means joining failed. Other errors
                        // are only passed to CommonTools.outputError.
                        if (type == 0) {
                            if(ex instanceof HttpException){
                                HttpException exception = (HttpException) ex;
                                if (exception.getCode() == 400&&exception.getResult()!=null&&exception.getResult().contains("password.error")) {
                                    CommonTools.showToast(getApplicationContext(), "支付密码输入错误，请重新输入");
                                }else if(exception.getCode() == 403&&exception.getResult()!=null&&exception.getResult().contains("apis.user.attend.fail")){
                                    CommonTools.showToast(getApplicationContext(), "参与失败");
                                }
                            }
                            DialogManager.getInstance().cancelDialog();
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The response must contain both "hkey" and "value"; if either is missing,
                        // the JSONException is printed and the user sees nothing further.
                        DialogManager.getInstance().cancelDialog();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            String hkey = json.getString("hkey");
                            String value = json.getString("value");
                            // For account payments a non-empty hkey is the success signal and
                            // leads to message 7.
                            if (type == 0) {
                                if (!TextUtils.isEmpty(hkey)) {
                                    mHandler.sendEmptyMessage(7);
                                } else {
                                    CommonTools.showToast(getApplicationContext(), "支付失败");
                                }
                                DialogManager.getInstance().cancelDialog();
                            } else if (type == 1) {
                                //阿里支付
                                ZFBPay.getInstance().pay(PayActivity.this, mHandler, value, null);
                            } else {
                                // Type 2 also needs "apiKey". Unlike ZFBPay, WeiXinPay is not
                                // given mHandler, so no result for this path reaches the handler
                                // from this call.
                                String apiKey = json.getString("apiKey");
                                //======微信支付
                                WeiXinPay.getInstance().pay(PayActivity.this, value, apiKey);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }
    //判断是否设置了支付密码
    public void judgePayPassExists() {
        // Offline, only a toast is shown and flag3 stays false.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/payPassword";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);

            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //请求不成功
                    flag3 = true;
                    if (flag1 && flag2 && flag3) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(PayActivity.this, R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // Read as a string, so either a JSON boolean true or the string "true"
                        // sets payPassExists; anything else clears it.
                        String content = json.getString("payPassExists");
                        flag3 = true;
                        if (content != null && content.equals("true")) {
                            //已设置
                            payPassExists = true;
                        } else {
                            //未设置
                            payPassExists = false;
                        }
                        if (flag1 && flag2 && flag3) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the password screen's result 20 for request 10 counts; any other result leaves
        // payPassExists unchanged.
        if (requestCode == 10 && resultCode == 20) {
            payPassExists = true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registration in onCreate.
        unregisterReceiver(broadcast);
    }

    /**
     * Treats any "com.Pay" broadcast as a completed payment: it reads no extras and goes straight
     * to the success message.
     */
    class MyBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.sendEmptyMessage(7);
        }
    }
}
