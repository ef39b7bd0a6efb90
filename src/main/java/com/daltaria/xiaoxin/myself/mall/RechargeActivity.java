/*
 * Lets the user buy points by typing a point count and paying for it from the account balance,
 * Alipay or WeChat, with the price derived from a server-supplied points-per-unit ratio. onCreate
 * starts three independent requests (balance, ratio, pay-password existence); each callback sets
 * one of flag1 to flag3 and closes the shared loading dialog once all three are set. Tapping next
 * reads the price back from the money label, then either opens a password dialog for the balance
 * path or calls preReward directly, which hands a JSON order to the Pay helper. Each success
 * callback in the file sets result 200 and finishes the screen.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.myself.info.SetUpdatePayPasswordsActivity;
import com.daltaria.xiaoxin.pay.Pay;
import com.daltaria.xiaoxin.pay.PayResult;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Implements OnClickListener so the three channel rows and the next button share one onClick
 * switch.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private View headerLayout;
    private TextView remain;
    private Button next;
    private RelativeLayout title_layout;
    private EditText score;

    /**
     * Radio-style markers for the channel rows, indexed the same way as position: 0 balance, 1
     * Alipay, 2 WeChat.
     */
    private ImageView[] imageList = new ImageView[3];

    /**
     * Selected channel. It starts at 0, the balance path, and onClick only ever assigns 0, 1 or 2,
     * so it always indexes imageList safely.
     */
    private int position = 0;
    /**
     * Balance from the userMoney reply. Until that reply arrives it is 0, so the balance path
     * reports insufficient funds for any positive amount.
     */
    private double remainMoney = 0;
    private final String mPageName = "RechargeActivity";

    private LinearLayout exiaoxin;
    private LinearLayout zhifubao;
    private LinearLayout weixin;
    private TextView money;

    /**
     * Password last read from the PayDialog, forwarded to preReward for the balance channel.
     */
    private String passwordstr1 = "";
    /**
     * Current password dialog; kept as a field so the handler's what 6 case can dismiss it.
     */
    private PayDialog dialog;

    /**
     * Points per currency unit, used as score / ratio everywhere. It is 100 until the
     * scorePropertion reply replaces it, so 250 points price at 2.5 by default.
     */
    private int ratio = 100;

    /**
     * One flag per startup request (balance, ratio, password). Whichever callback finishes last
     * sees all three set and closes the loading dialog.
     */
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;

    /**
     * Gate for the balance path; set by judgePayPassExists and by onActivityResult after the
     * password screen.
     */
    private boolean payPassExists = false;

    /**
     * Header map shared by every request; each request clears it and refills it with Uid and
     * AccessToken before sending.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    /**
     * Message code the handler treats as a payment SDK result carrying a result string in msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Time of the last accepted next tap on the balance path, used for a one-second debounce.
     */
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_recharge);
        // Messages are dropped when the handler's activity is null or finishing, so no toast or
        // finish runs after the screen has gone.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case SDK_PAY_FLAG: {
                            // The status code inside the SDK result string decides the outcome;
                            // only 9000 sets result 200 and closes the screen.
                            PayResult payResult = new PayResult((String) msg.obj);
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                CommonTools.showToast(getApplicationContext(), "购买成功");
                                setResult(200);
                                finish();
                            } else {
                                // 8000 leaves the screen open and sets no result, only telling the
                                // user the outcome is still being confirmed.
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    CommonTools.showToast(getApplicationContext(), "支付结果确认中");

                                } else {
                                    // 其他值就可以判断为支付失败
                                    CommonTools.showToast(getApplicationContext(), "支付失败");

                                }
                            }
                            break;
                        }
                        // Code 6 is posted by the thread started in setIntopassword 100 ms after
                        // the password is submitted, closing the PayDialog.
                        case 6:
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        findViewById();
        initView();
        // The dialog stays up until all three flags below are set; request order doesn't matter
        // because each callback checks all three flags.
        DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        getRemainMoney();
        getRatio();
        judgePayPassExists();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhifubao:
                // Swaps the marker from the previously selected row to this one; tapping the
                // already selected row changes nothing.
                if (position != 1) {
                    imageList[position].setImageResource(R.mipmap.mall_point_unselected);
                    imageList[1].setImageResource(R.mipmap.mall_point_selected);
                    position = 1;
                }
                break;
            case R.id.weixin:
                if (position != 2) {
                    imageList[position].setImageResource(R.mipmap.mall_point_unselected);
                    imageList[2].setImageResource(R.mipmap.mall_point_selected);
                    position = 2;
                }
                break;
            case R.id.exiaoxin:
                if (position != 0) {
                    imageList[position].setImageResource(R.mipmap.mall_point_unselected);
                    imageList[0].setImageResource(R.mipmap.mall_point_selected);
                    position = 0;
                }
                break;
            case R.id.next:
                if (position == 0) {
                    if (payPassExists) {
                            String str = money.getText().toString();
                            // The label always ends in a single "元" character (see
                            // afterTextChanged), so dropping the last character leaves the number:
                            // "2.5元" gives 2.5, and an empty score gives "0元", which gives 0.
                            double num1 = Double.parseDouble(str.substring(0, str.length() - 1));
                            if (num1 <= 0) {
                                CommonTools.showToast(this, getString(R.string.ebill) + "必须大于0");
                            } else if (remainMoney >= num1) {
                                // Ignores repeat taps within one second so a double tap opens only
                                // one password dialog.
                                if (System.currentTimeMillis() - time > 1000) {
                                    time = System.currentTimeMillis();
                                    setIntopassword("请输入支付密码");
                                }
                            } else {
                                CommonTools.showToast(this, "余额不足，请选择其他支付方式");
                            }
                        } else {
                        // Without a pay password the balance path can't proceed; the confirm
                        // button opens the password screen with request code 10, which
                        // onActivityResult checks.
                        CustomAlertDialog.getInstance().createAlertDialog(this, "请前往个人信息里面设置支付密码！", "取消", "确定", new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 CustomAlertDialog.getInstance().cancelAlertDialog();
                             }
                         }, new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 Intent intent = new Intent(RechargeActivity.this, SetUpdatePayPasswordsActivity.class);
                                 startActivityForResult(intent, 10);
                                 CustomAlertDialog.getInstance().cancelAlertDialog();
                             }
                         }).show();
                        }
                } else if (position == 1) {
                    String str = money.getText().toString();
                    double num1 = Double.parseDouble(str.substring(0, str.length() - 1));
                    if (num1 <= 0) {
                        CommonTools.showToast(this, getString(R.string.ebill) + "必须大于0");
                    } else {
                        // A price above 0 implies the score text is non-empty digits, so parseInt
                        // succeeds here; e.g. 250 points at ratio 100 sends 2.5. External channels
                        // send no password.
                        preReward(1, Integer.parseInt(score.getText().toString()) / (ratio * 1.0), "");
                    }
                } else if (position == 2) {
                    String str = money.getText().toString();
                    double num1 = Double.parseDouble(str.substring(0, str.length() - 1));
                    if (num1 <= 0) {
                        CommonTools.showToast(this, getString(R.string.ebill) + "必须大于0");
                    } else {
                        preReward(2, Integer.parseInt(score.getText().toString()) / (ratio * 1.0), "");
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void findViewById() {
        // The top bar's back button simply finishes the screen without setting a result.
        headerLayout = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.buy_score)).build();
        next = (Button) findViewById(R.id.next);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        remain = (TextView) findViewById(R.id.remain);
        score = (EditText) findViewById(R.id.score);

        exiaoxin = (LinearLayout) findViewById(R.id.exiaoxin);
        zhifubao = (LinearLayout) findViewById(R.id.zhifubao);
        weixin = (LinearLayout) findViewById(R.id.weixin);

        imageList[0] = (ImageView) findViewById(R.id.point);
        imageList[1] = (ImageView) findViewById(R.id.point1);
        imageList[2] = (ImageView) findViewById(R.id.point2);

        money = (TextView) findViewById(R.id.money);
    }

    @Override
    protected void initView() {
        next.setOnClickListener(this);
        exiaoxin.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);

        title_layout.setVisibility(View.VISIBLE);

        score.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                RechargeActivity.this.money.setText(toDouble(s.toString()) + "元");
            }
        });

        // Puts the cursor after any existing text.
        score.setSelection(score.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 20 from the password screen opened with request 10 counts as a password
        // now being set; other results leave the flag unchanged.
        if (requestCode == 10 && resultCode == 20) {
            payPassExists = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取当前获得焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相比较，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds are in window coordinates, matching the event's coordinates; the comparisons
            // are strict, so a touch exactly on an edge counts as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // Focus on anything other than an EditText never triggers hiding.
        return false;
    }

    //隐藏键盘
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly forced it open.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断是否有支付密码
     */
    public void judgePayPassExists() {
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
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // getString also turns a JSON boolean into text, so both true and "true"
                        // unlock the balance path; any other value locks it.
                        String content = json.getString("payPassExists");
                        flag3 = true;
                        if (content == null || !content.equals("true")) {
                            payPassExists = false;
                        } else {
                            payPassExists = true;
                        }
                        if (flag1 && flag2 && flag3) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request still counts as finished so the loading dialog can close;
                    // the failure toast shows only if this callback is the last of the three.
                    flag3 = true;
                    if (flag1 && flag2 && flag3) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(RechargeActivity.this, R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * 获取用户剩余金钱
     */
    public void getRemainMoney() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/userMoney";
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
                    try {
                        JSONObject json = new JSONObject(result);
                        remainMoney = json.getDouble("money");
                        flag1 = true;
                        // The raw double is rounded half-up to two places for display, e.g. 12.5
                        // shows as "12.50元".
                        remain.setText("可用余额：" + new BigDecimal(remainMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "元");
                        if (flag1 && flag2 && flag3) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    flag1 = true;
                    if (flag1 && flag2 && flag3) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(RechargeActivity.this, R.string.fail_to_request);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }


    /**
     * 上传订单信息到自己的服务器
     */
    public void uploadOrder(int type, String pass) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String url = Global.UrlApi + "api/v2/account/byScore";
                String uid = UserPreference.getInstance(this).getUid();
                String token = UserPreference.getInstance(this).getToken();
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject obj = new JSONObject();
                obj.put("payType", type);
                // Price sent as float division of points by ratio, e.g. 150 / 100 gives 1.5.
                obj.put("money", Integer.parseInt(score.getText().toString()) / (ratio * 1.0f));
                obj.put("payCode", pass);
                // Posts the JSON body with the shared header; the numeric argument 3 is passed
                // through to NetConnectTools unchanged.
                NetConnectTools.getInstance().requestData(url, header, obj.toString(), 3, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // On success the loading dialog closes and the screen finishes with result
                        // 200, like the other payment success paths.
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(RechargeActivity.this, "购买成功");
                        setResult(200);
                        finish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Only HTTP errors get handling; for those, the loading dialog closes
                        // before the status code is examined.
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            int responseCode = httpEx.getCode();
                            String responseMsg = httpEx.getMessage();
                            DialogManager.getInstance().cancelDialog();
                            // A 500 body is parsed for error.key; two known keys get their own
                            // message and return early, while any other key or unparsable body
                            // falls through to the generic failure toast.
                            if (responseCode == 500) {
                                try {
                                    JSONObject json = new JSONObject(responseMsg);
                                    if (json != null) {
                                        JSONObject obj = json.getJSONObject("error");
                                        if (obj != null) {
                                            String key = obj.getString("key");
                                            if (key != null && key.equals("api.account.money.noenough")) {
                                                CommonTools.showToast(RechargeActivity.this, "您的账户余额不足");
                                                return;
                                            } else if (key != null && key.equals("api.account.paycode.nomatch")) {
                                                CommonTools.showToast(RechargeActivity.this, "提现密码输入错误");
                                                return;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                CommonTools.showToast(RechargeActivity.this, R.string.fail_to_request);
                            }
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (NumberFormatException e1) {
                // A non-numeric or empty score makes parseInt throw here; the loading dialog is
                // closed and nothing is sent.
                DialogManager.getInstance().cancelDialog();
                e1.printStackTrace();
            } catch (JSONException e1) {
                DialogManager.getInstance().cancelDialog();
                e1.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * 自定义弹出窗口
     *
     * @param title 窗口标题
     */
    public void setIntopassword(String title) {
        // Shows the price to two decimals, e.g. 200 points at ratio 100 gives "2.00元".
        dialog = new PayDialog(this, title, "支付金额：", decimalFormat.format(Integer.parseInt(score.getText().toString()) / (ratio * 1.0)) + "元");

        dialog.setGetStrListener(new PayDialog.GetStrListener() {
            @Override
            public void getStrListener() {
                passwordstr1 = dialog.getpasswordStr();
                // Submitting the password sends the balance-channel order straight away through
                // preReward, type 0.
                preReward(0, Integer.parseInt(score.getText().toString()) / (ratio * 1.0), passwordstr1);

                // Waits 100 ms off the main thread, then posts code 6 so the handler dismisses the
                // dialog on the main thread.
                new MyThread(RechargeActivity.this) {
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
                }.start();
            }
        });
        dialog.show();
    }

    /**
     * 获取e币跟货币之间的比例
     */
    public void getRatio() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/scorePropertion";
            if (!header.isEmpty()) {
                header.clear();
            }
            // Unlike the other requests, this one fills the header from the inherited uid and
            // token rather than reading UserPreference.
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String value = json.getString("value");
                        // The ratio arrives as a string value and is parsed to an int; every later
                        // price uses it.
                        ratio = Integer.parseInt(value);
                        flag2 = true;
                        // Recomputes the label so text typed before the reply is priced with the
                        // new ratio.
                        money.setText(toDouble(score.getText().toString()) + "元");
                        if (flag1 && flag2 && flag3) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only an HttpException marks this request as finished and can show the
                    // failure toast.
                    if (ex instanceof HttpException) { // 网络错误
                        flag2 = true;
                        if (flag1 && flag2 && flag3) {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(RechargeActivity.this, R.string.fail_to_request);
                        }
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    private String toDouble(String num) {
        String str;
        // Empty input yields "0", so an empty field shows a price of 0.
        if (num == null || num.equals("")) {
            str = num + "0";
        } else {
            int n = Integer.parseInt(num);
            // Integer points over the ratio in double arithmetic, e.g. 250 / 100 gives "2.5" and 1
            // / 100 gives "0.01".
            str = n / (1.0 * ratio) + "";
            // Whole results print as e.g. "2.0", so a zero is appended to give "2.00"; other
            // results keep Java's own digits.
            if (str.endsWith(".0")){
                str = str + "0";
            }
        }
        return str;
    }

    /**
     * Two-decimal pattern used for the price in the password dialog.
     */
    private DecimalFormat decimalFormat=new DecimalFormat("0.00");

    /**
     * @param type 0 为帐户；1为支付宝；2为微信
     */
    private void preReward(int type, double money, String password) {

        try {
            String url = Global.UrlApi + "api/v2/preReward";
            JSONObject jsonObject = new JSONObject();

            // Stays 0 for the balance channel; the Pay helper receives 1 for Alipay and 2 for
            // WeChat.
            int payType = 0;

            if (type == 0) {//e币
                // Only the balance channel carries the password; its money is in the same unit as
                // Alipay's.
                jsonObject.put("payType", "account");
                jsonObject.put("password", password);
                jsonObject.put("money", money);
            } else if (type == 1) {//支付宝
                jsonObject.put("payType", "alipay");
                jsonObject.put("money", money);
                payType = 1;
            } else if (type == 2) {//微信
                jsonObject.put("payType", "weixin");
                // This channel is sent in the smallest currency unit, so 2.5 becomes 250; it is
                // rounded, so 1.13 (112.99999... in binary) becomes 113, not 112.
                jsonObject.put("money", (int) Math.round(money * 100));
                payType = 2;
            }
            // Fields common to all channels, added after the channel-specific ones.
            jsonObject.put("opt", "rechangePoint");
            jsonObject.put("name", "e学" + getString(R.string.ebill));
            jsonObject.put("desc", "此" + getString(R.string.ebill) + "只用于e学");


            // The helper gets the JSON body, the preReward URL and the channel number; its
            // listener reports progress through payStatus.
            Pay.Builder builder = new Pay.Builder().context(RechargeActivity.this).json(jsonObject.toString())
                    .payType(payType)
                    .url(url)
                    .OnPayListener(new Pay.OnPayListener() {
                        @Override
                        public void beforePay() {
                            // Each callback records its stage in payStatus before any other work.
                            payStatus = "startPay";
                        }

                        @Override
                        public void paySuccess() {
                            payStatus = "paySuccess";

                            CommonTools.showToast(getApplicationContext(), "购买成功");
                            setResult(200);
                            // Success closes the screen with result 200, the same result used by
                            // the handler and uploadOrder.
                            finish();
                        }

                        @Override
                        public void payFailure(int code, String errorMsg) {
                            payStatus = "payFailure";
                            if (TextUtils.isEmpty(errorMsg)) {
                                // An empty failure message is replaced with a generic one so a
                                // toast always appears.
                                errorMsg = "支付失败";
                            }
                            CommonTools.showToast(getApplicationContext(), errorMsg);
                        }

                        @Override
                        public void payInterfaceFailure() {
                            payStatus = "payInterfaceFailure";
                        }
                    });
            Pay.getInstance().pay(builder);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under mPageName; onPause ends it under the same name, so the two
        // must stay paired.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        if ("startPay".equals(payStatus)) {
        }
    }

    /**
     * Last Pay listener stage: empty before any payment, then startPay, paySuccess, payFailure or
     * payInterfaceFailure.
     */
    private String payStatus = "";

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page tracking started in onResume before pausing session tracking.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
