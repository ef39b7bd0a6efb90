/*
 * Runs the checkout screen for buying a timed membership. It parses the plan options passed in the
 * launching Intent, shows them in a grid and computes the new end date from the server date (the
 * device date if that request fails) or from an existing end time. It then sends the order either
 * through Pay for non-zero amounts or straight to a card endpoint when the amount is zero. Four
 * startup requests set flag1 to flag4, and each callback cancels the shared loading dialog only
 * once all four flags are set. The amounts, month count, card deduction and invoice fields are
 * shared state: grid clicks, card results and submit update them, and the order builders read
 * them. Success from a Pay callback, the "com.Pay" broadcast or the zero-amount endpoint always
 * sets Global.hasPaySuccess, returns result code 2 and finishes.
 */
package com.daltaria.xiaoxin.service.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.PayModel;
import com.daltaria.xiaoxin.myself.info.SetUpdatePayPasswordsActivity;
import com.daltaria.xiaoxin.pay.Pay;
import com.daltaria.xiaoxin.service.adapter.GridPayTypeAdapter;
import com.daltaria.xiaoxin.service.reportsafety.WheelView;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPayActivity extends BaseActivity implements View.OnClickListener {


    /**
     * End date in "yyyy-MM-dd", computed only when an existing endTime is present; the no-endTime
     * branches write to a local instead.
     */
    public String enddate;
    /**
     * Current membership end date from the "endTime" extra; when it is non-empty the new period is
     * counted from the day after it instead of from currentDay.
     */
    private String endTime;
    public String firstTeam;
    public String secondTerm;
    public RelativeLayout pay_layout_three;
    /**
     * Holds currentDay split on "-"; index 1, the month part of "yyyy-MM-dd", is copied into
     * nowMonth.
     */
    public String[] sourceStrArray;
    public String[] splitfirstTeam;
    public String[] splitsecondTerm;
    TextView tv_huiyuan;
    private TextView mTvone;
    private TextView vip_account_content;
    private TextView mTvTwo;
    private TextView mTvThree;
    private TextView mTvFour;
    private TextView mTvFive;
    private TextView mTvSix;
    private RelativeLayout pay_layout_two;
    private RelativeLayout pay_layout_one;
    private ImageView pay_down_zhifubao;
    private ImageView pay_down_weixin;
    private ImageView pay_down_exue;
    private CheckBox cb_open;
    private ImageView iv_opentypeselectone;
    private ImageView iv_opentypeselecttwo;
    private TextView tv_invoiceheader;
    private TextView tv_idcode;
    private TextView tv_regaddress;
    private TextView tv_regphone;
    private TextView tv_bank_account;
    private TextView tv_banknum;
    private TextView tv_recuser;
    private TextView tv_recphone;
    private TextView tv_recmail;
    private TextView tv_recaddress;
    private TextView tv_opentypeone;
    private TextView tv_opentypetwo;
    private LinearLayout ll_opendetailinfo;
    private LinearLayout ll_invoiceheader;
    private LinearLayout ll_idcode;
    private LinearLayout ll_regaddress;
    private LinearLayout ll_regphone;
    private LinearLayout ll_bank_account;
    private LinearLayout ll_banknum;
    private LinearLayout ll_recuser;
    private LinearLayout ll_recphone;
    private LinearLayout ll_recmail;
    private LinearLayout ll_recaddress;
    private LinearLayout mTime_id_layouttwo;
    private LinearLayout mTopone;
    private LinearLayout mToptwo;
    private LinearLayout ll_contentinfo;
    private RelativeLayout rl_opentypeone;
    private RelativeLayout rl_opentypetwo;
    private RelativeLayout rl_inventednum;
    private RelativeLayout rl_usecard;
    private RelativeLayout rl_cardtotal;
    private RelativeLayout rl_realtotal;
    private RelativeLayout rl_realtotaltwo;
    private Button btnpay;
    private TextView tv_time;
    private TextView tv_totaltime;
    private TextView mTvtype;
    private TextView mTvtypelong;
    private GridView mPayTypeGrid;
    private EditText et_inventednum;
    private TextView tv_valuemoney;
    private TextView tv_cardvalue;
    private TextView tv_realtotal;
    private TextView tv_realtotaltwo;
    private TextView tv_payreal;
    private View layout_custom;
    private TextView tv_custom;

    private EditText et_invoiceheader;
    private EditText et_idcode;
    private EditText et_regaddress;
    private EditText et_regphone;
    private EditText et_bank_account;
    private EditText et_banknum;
    private EditText et_recuser;
    private EditText et_recphone;
    private EditText et_recmail;
    private EditText et_recaddress;

    private PayDialog dialog;
    private View divider_idcode;
    private View divider_regaddress;
    private View divider_regphone;
    private View divider_bankaccount;
    private View divider_banknum;
    private View divider_recphone;
    private View divider_recmail;
    private View divider_recuser;
    private View divider_recaddress;

    /**
     * Only "0" and "1" go to an external channel in pay(); "2" takes the balance and pay-password
     * path. onClick changes it when a channel row is tapped.
     */
    private String payType = "0"; //0表示支付宝 1表示微信  2表示e币
    private int days = 0;
    /**
     * Number of months sent as the order's "days" value. For openType "1" it is the option string
     * itself; for "2" it is years times 12 with the decimal part cut off, e.g. option "1.5" gives
     * "18".
     */
    private String payMonth = "1";
    /**
     * Amount actually charged: the selected option's discount, reduced by any card from
     * MyCardActivity, and "0" when the card covers it all.
     */
    private String payMoney = "0";
    /**
     * Price of the selected option before any card deduction; onActivityResult subtracts the card
     * value from it and restores payMoney from it when the card is removed.
     */
    private String nowMoney = "";
    /**
     * Server date "yyyy-MM-dd" from getCurrentDate, or the device date if that request fails; it
     * is the start point when there is no endTime.
     */
    private String currentDay = "";
    private String nowMonth = "";
    private String trueMonth = "";
    private int selectedPosition = 0;
    /**
     * Set from the payPassword request, and set to true when SetUpdatePayPasswordsActivity returns
     * result 20 for request 10. pay() reads it to decide between the password dialog and the
     * prompt to create one.
     */
    private boolean payPassExists = false;
    /**
     * Shared header map reused by getRemainMoney and judgePayPassExists; each clears it before
     * putting Uid and AccessToken, while getCurrentDate and preRewardwithzero build their own
     * local maps.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Balance from the userMoney request; balance payment opens the password dialog only when this
     * is at least the amount due.
     */
    private double remainMoney = 0;
    /**
     * Startup completion markers: flag1 for the balance request, flag2 for the pay-password check,
     * flag3 for the server time and flag4 for the handler messages 3, 5 and 6; the dialog is
     * cancelled only when a callback sees all four true.
     */
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;
    private boolean flag4 = false;
    /**
     * Pay password typed into PayDialog; it stays empty until the dialog is submitted, so
     * zero-amount orders sent from pay() before that carry an empty password.
     */
    private String passwordstr1 = "";
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Registered in onCreate for "com.Pay", "com.Pay.error" and "com.Pay.cancle". Only "com.Pay"
     * is treated as success and finishes with result 2; the other two actions both show the
     * failure toast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.Pay")) {
                CommonTools.showToast(getApplicationContext(), "支付成功");
                VipPayActivity.this.setResult(2);
                Global.hasPaySuccess = true;
                finish();
            } else {
                CommonTools.showToast(getApplicationContext(), "支付失败");
            }
        }
    };
    /**
     * Availability flag delivered as msg.obj by handler messages 5 and 6. While it still holds
     * "-1" the pay button shows the frozen-account toast; only an empty or null value, or "true",
     * lets submit go on.
     */
    public String isAvailable = "-1";
    private String isneed = "0"; //是否需要发票 0表示不需要 1表示需要
    private String billType = "0";//发票类型 0表示普通发票 1表示增值税发票
    /**
     * Invoice details below are copied from the EditTexts on submit, only after validation, and
     * always written into the order JSON. Outside reverseBillInfo (which leaves userName alone)
     * they stay empty until a validated submit fills them.
     */
    private String userName = "";
    private String phone = "";
    private String mail = "";
    private String address = "";
    private String orgName = "";
    private String registerAddr = "";
    private String idCode = "";
    private String registerPhone = "";
    private String bank = "";
    private String bankAccount = "";
    /**
     * Cash value of the card chosen in MyCardActivity; it is sent as "cardMoney" and subtracted
     * from nowMoney to get payMoney.
     */
    private String valuemoney = "";
    /**
     * Card identifier string returned by MyCardActivity; it is passed back to that screen as an
     * extra and sent in the order as "cardCoupons".
     */
    private String cardCoupons = "";
    /**
     * "1" shows the custom-duration layout when openType is "1"; it is compared with equals, so
     * the extra must be present when openType is "1".
     */
    private String iscustom ="";
    private String[] paytypelenth = null;
    /**
     * JSON array string of plan options, each object carrying option, name, discount and price,
     * parsed into payModels in onCreate.
     */
    private String timenum="";

    /**
     * One model per plan option; isselected "0" marks the chosen entry and "1" all others, and the
     * grid adapter receives the same list.
     */
    private ArrayList<PayModel> payModels = new ArrayList<>();
    private String schoolid;
    /**
     * The "comefrom" extra; the value "heavenCourse" switches the title string and the member hint
     * text in initView.
     */
    private String from;
    private String childid;
    /**
     * Selects how an option is read: "1" counts months, "2" counts years (possibly fractional),
     * and for "3" no end date is computed.
     */
    private String openType;
    /**
     * Starts as the "money" extra and is replaced by the selected option's discount in changeTime;
     * it is forwarded to MyCardActivity.
     */
    private String money;
    private String incrementerviceId;
    private String invitedCode;
    private WheelView wvw;
    /**
     * Last grid position handled by changeTime; starting at 0 matches the option preselected in
     * onCreate, so tapping option 0 first changes nothing.
     */
    private int preid;  //上次选中的位置
    private GridPayTypeAdapter gridPayTypeAdapter;
    private ImageView iv_custom;
    private View childPopView;
    private TextView tv_finish;
    private PopupWindow mChildPop;
    /**
     * Time of the last password-dialog opening, used by pay() to ignore repeat taps within one
     * second.
     */
    private long time;
    /**
     * Records the last Pay listener stage ("startPay", "paySuccess", "payFailure",
     * "payInterfaceFailure"); onResume reads it.
     */
    private String payStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with AppManager.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_vip_pay);
        //支付回调
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Pay");
        filter.addAction("com.Pay.error");
        filter.addAction("com.Pay.cancle");
        // Registered before any payment can start so a channel result broadcast is not missed;
        // onDestroy unregisters it.
        registerReceiver(broadcastReceiver, filter);

        //获取从上个界面传递过来的值
        openType = getIntent().getStringExtra("opentype");
        money = getIntent().getStringExtra("money");
        childid = getIntent().getStringExtra("childid");
        incrementerviceId = getIntent().getStringExtra("incrementerviceId");
        invitedCode = getIntent().getStringExtra("invitedCode");
        firstTeam = getIntent().getStringExtra("firstTerm");
        secondTerm = getIntent().getStringExtra("secondTerm");
        endTime = getIntent().getStringExtra("endTime");
        iscustom=getIntent().getStringExtra("iscustom");
        timenum=getIntent().getStringExtra("timenum");
        schoolid=getIntent().getStringExtra("schoolid");
        from=getIntent().getStringExtra("comefrom");

        mPayTypeGrid= (GridView) findViewById(R.id.gv_paytype);
        // Each option's discount and price are normalised to two decimals with HALF_UP, e.g.
        // "19.9" becomes "19.90" and "19.995" becomes "20.00". This lets the later string equality
        // between price and discount compare like with like. Entry 0 starts selected. A
        // JSONException stops the loop but keeps the models added before the bad entry.
        if (!CommonTools.isEmpty(timenum)) {
            try {
                JSONArray jsonArray = new JSONArray(timenum);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    PayModel model = new PayModel();
                    model.setOption(object.getString("option"));
                    model.setName(object.getString("name"));
                    model.setDiscount(new BigDecimal(object.getString("discount")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                    model.setPrice(new BigDecimal(object.getString("price")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                    if (i == 0) {
                        model.setIsselected("0");
                    } else {
                        model.setIsselected("1");
                    }
                    payModels.add(model);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // findViewById must run before initView, and both before anything touches views. initView
        // also reads payModels.get(0), so the parse above must have produced at least one option.
        findViewById();
        initView();
        initListener();

        // Opens the loading dialog and requests the server time; its callbacks fill currentDay
        // and, for openType "1", the end date shown in tv_time.
        getCurrentDate();
        if(payModels.size()>0){
            // The struck-through original price stays in layout but is hidden when it equals the
            // discount, e.g. price "30.00" and discount "30.00".
            if(payModels.get(0).getPrice().equals(payModels.get(0).getDiscount())){
                tv_realtotaltwo.setVisibility(View.INVISIBLE);
            }
            tv_realtotaltwo.setText("¥"+payModels.get(0).getPrice());
            // setFlags replaces all paint flags with only the strike-through flag rather than
            // adding to the existing ones.
            tv_realtotaltwo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv_realtotal.setText(payModels.get(0).getDiscount());//默认第一个选中
        }
       gridPayTypeAdapter=new GridPayTypeAdapter(payModels,getApplicationContext(),openType);
        mPayTypeGrid.setAdapter(gridPayTypeAdapter);
        // On a grid tap the price labels are updated and the selection marks are moved. changeTime
        // then recomputes the amounts, month count and end date, and it does nothing if the same
        // position is tapped again.
        mPayTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a listed option hides the custom-duration marker and the total-time
                // label when custom durations are enabled for monthly plans.
                if (openType.equals("1")&&iscustom.equals("1")){
                    iv_custom.setVisibility(View.GONE);
                    tv_totaltime.setVisibility(View.INVISIBLE);
                }
                if(payModels.get(position).getPrice().equals(payModels.get(position).getDiscount())){
                    tv_realtotaltwo.setVisibility(View.INVISIBLE);
                }else{
                    tv_realtotaltwo.setVisibility(View.VISIBLE);
                }
                tv_realtotaltwo.setText("¥"+payModels.get(position).getPrice());
                tv_realtotaltwo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv_realtotal.setText(payModels.get(position).getDiscount());
                //改变时间段
                for(PayModel model:payModels){
                    model.setIsselected("1");
                }
                payModels.get(position).setIsselected("0");
            gridPayTypeAdapter.notifyDataSetChanged();
                changeTime(position,payModels.get(position).getOption(),payModels.get(position).getDiscount());
            }
        });
        //获取余额
        getRemainMoney();
        //判断支付密码是否存在
        judgePayPassExists();

        // Handler receives messages posted by the availability request and by setIntopassword;
        // nothing is done once the activity is finishing.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 3: //返回错误
                            // An error reply still counts as reported so the loading dialog can
                            // close; the failure toast appears only when the other three requests
                            // are also done.
                            flag4 = true;
                            if (flag1 && flag2 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(VipPayActivity.this, R.string.fail_to_request);
                            }
                            break;
                        case 6: //EditText 关闭键盘
                            // Message 6 comes from setIntopassword's delay thread after the
                            // password is entered and closes the dialog before falling through.
                            // That message carries no obj, so the fall-through sets isAvailable to
                            // null, which the submit check treats as empty.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // falls through
                        case 5:
                            // The reply object is stored as a String; a ClassCastException would
                            // follow if anything else were sent as obj.
                            isAvailable = (String) msg.obj;
                            flag4 = true;
                            if (flag1 && flag2 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            break;
                    }
                }
            }
        };
        // Must run after mHandler is assigned above, because the request is handed that handler
        // for its reply.
        getIsAvailable();
    }

    /**
     * Empty; click and item listeners are attached in findViewById and onCreate instead.
     */
    private void initListener() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 根据支付方式发起支付
     */
    private void pay() {
        // Both external channels require a non-negative amount, a positive month count and
        // non-empty service id and invited code. A zero amount is sent through preRewardwithzero
        // as an "account" order; any other amount goes through preReward with an empty password.
        if (payType.equals("0")) { //支付宝
            // Integer.parseInt fails on a fractional payMonth; the NumberFormatException reaches
            // the catch in onClick, which only prints it.
            if (Float.parseFloat(payMoney) >= 0 && Integer.parseInt(payMonth) > 0 && !TextUtils.isEmpty(incrementerviceId) && !TextUtils.isEmpty(invitedCode)) {
                if (Float.parseFloat(payMoney) == 0) {
                    preRewardwithzero(Float.parseFloat(payMoney), childid, openType, "account", "userIncrementService", passwordstr1, Integer.parseInt(payMonth), incrementerviceId, invitedCode);
                } else {
                    preReward(Float.parseFloat(payMoney), childid, openType, "alipay", "userIncrementService", "", Integer.parseInt(payMonth), incrementerviceId, invitedCode);
                   }
            } else {
                CommonTools.showToast(getApplicationContext(), "支付参数异常");
            }
        } else if (payType.equals("1")) {//微信
            if (Float.parseFloat(payMoney) >= 0 && Integer.parseInt(payMonth) > 0 && !TextUtils.isEmpty(incrementerviceId) && !TextUtils.isEmpty(invitedCode)) {
                if (Float.parseFloat(payMoney) == 0) {
                    preRewardwithzero(Float.parseFloat(payMoney), childid, openType, "account", "userIncrementService", passwordstr1, Integer.parseInt(payMonth), incrementerviceId, invitedCode);
                } else {
                    preReward(Float.parseFloat(payMoney), childid, openType, "weixin", "userIncrementService", "", Integer.parseInt(payMonth), incrementerviceId, invitedCode);
                }

            } else {
                CommonTools.showToast(getApplicationContext(), "支付参数异常");
            }
            //e币(余额)
        } else if (payType.equals("2")) {
            if (Float.parseFloat(payMoney) > 0) {
                if (!payPassExists) {
                    CustomAlertDialog.getInstance().createAlertDialog(this, "请前往个人信息里面设置支付密码！", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(VipPayActivity.this, SetUpdatePayPasswordsActivity.class);
                            startActivityForResult(intent, 10);
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }).show();
                } else {
                    // Re-reads payMoney as a double for the balance comparison; with the outer
                    // check it is already above zero here.
                    double totalMony = 0;//选的金额
                    String charge_money = payMoney;
                    if (!TextUtils.isEmpty(charge_money))
                        totalMony = Double.parseDouble(charge_money);
                    if (totalMony <= 0)
                        CommonTools.showToast(this, "金额必须大于0");
                        //余额足够则输入支付密码
                    else if (remainMoney >= (totalMony)) {
                        // Opens the dialog at most once per second, so a double tap does not stack
                        // two password dialogs.
                        if (System.currentTimeMillis() - time > 1000) {
                            time = System.currentTimeMillis();
                            setIntopassword("请输入支付密码");

                        }
                        //余额不足
                    } else
                        CommonTools.showToast(this, "余额不足，请选择其他支付方式");
                }
            } else {
                // A zero or negative amount skips the password checks and goes straight to the
                // zero-amount endpoint with whatever passwordstr1 holds.
                preRewardwithzero(Float.parseFloat(payMoney), childid, openType, "account", "userIncrementService", passwordstr1, Integer.parseInt(payMonth), incrementerviceId, invitedCode);
            }

        }

    }

    /**
     * Builds a PayDialog that shows payMoney and, once the password is entered, sends a balance
     * ("account") order after repeating pay()'s parameter checks.
     */
    public void setIntopassword(String string) {
        dialog = new PayDialog(VipPayActivity.this, string, "支付金额：", payMoney + "元");

        dialog.setGetStrListener(new PayDialog.GetStrListener() {
            @Override
            public void getStrListener() {
                // Taken fresh each time the listener fires, so a retry uses the newly typed
                // password.
                passwordstr1 = dialog.getpasswordStr();
                //判断支付参数
                if (Float.parseFloat(payMoney) >= 0 && Integer.parseInt(payMonth) > 0 && !TextUtils.isEmpty(incrementerviceId) && !TextUtils.isEmpty(invitedCode)) {
                    if (Float.parseFloat(payMoney) == 0) {
                        preRewardwithzero(Float.parseFloat(payMoney), childid, openType, "account", "userIncrementService", passwordstr1, Integer.parseInt(payMonth), incrementerviceId, invitedCode);
                    } else {
                        preReward(Float.parseFloat(payMoney), childid, openType, "account", "userIncrementService", passwordstr1, Integer.parseInt(payMonth), incrementerviceId, invitedCode);
                    }
                } else {
                    CommonTools.showToast(getApplicationContext(), "支付参数异常");
                }

                // Sleeps 100 ms off the UI thread and then posts message 6 so the handler
                // dismisses the dialog on its own thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(100);//延迟后关闭支付框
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
        // Result 20 from the password screen means a password now exists, so the next balance
        // payment opens the password dialog instead of the setup prompt.
        if (requestCode == 10 && resultCode == 20) {
            payPassExists = true;
        }
        // Card chosen: payMoney becomes nowMoney minus the card value as a float string, e.g.
        // "99.00" minus "20" gives "79.0". The invoice checkbox is only usable while something is
        // still to be paid.
        if (requestCode == 100 && resultCode == 200) {
            valuemoney = data.getStringExtra("valuemoney");
            cardCoupons = data.getStringExtra("cardCoupons");
            tv_valuemoney.setText("已抵用现金" + valuemoney + "元");
            tv_cardvalue.setText(valuemoney);
            rl_realtotaltwo.setVisibility(View.VISIBLE);
            rl_cardtotal.setVisibility(View.VISIBLE);
            if (Float.parseFloat(nowMoney) - Float.parseFloat(valuemoney) > 0) {
                tv_payreal.setText("" + (Float.parseFloat(nowMoney) - Float.parseFloat(valuemoney)));
                payMoney = (Float.parseFloat(nowMoney) - Float.parseFloat(valuemoney)) + "";
                cb_open.setClickable(true);
                btnpay.setText("马上支付");
            } else {
                tv_payreal.setText("" + 0);
                payMoney = "0";
                cb_open.setClickable(false);
                btnpay.setText("马上提交");
                // Unchecking also fires the checkbox listener, which sets isneed to "0" and hides
                // the detail block.
                if (cb_open.isChecked()) {
                    cb_open.setChecked(false);
                    if (ll_opendetailinfo.getVisibility() == View.VISIBLE) {
                        ll_opendetailinfo.setVisibility(View.GONE);
                        reverseBillInfo();
                    }
                }
            }
        }
        // Card removed (result 201): the card rows and values are cleared and payMoney goes back
        // to the undiscounted nowMoney.
        if (requestCode == 100 && resultCode == 201) {
            rl_realtotaltwo.setVisibility(View.GONE);
            rl_cardtotal.setVisibility(View.GONE);
            tv_valuemoney.setText("");
            cardCoupons = "";
            valuemoney = "";
            payMoney = nowMoney;
            tv_payreal.setText(payMoney);
            // The invoice checkbox is enabled only for a positive amount; a free plan turns it off
            // and clears the invoice inputs if they were showing.
            if (Float.parseFloat(payMoney) > 0) {
                cb_open.setClickable(true);
            } else {
                cb_open.setClickable(false);
                cb_open.setChecked(false);
                if (ll_opendetailinfo.getVisibility() == View.VISIBLE) {
                    ll_opendetailinfo.setVisibility(View.GONE);
                    reverseBillInfo();
                }
            }
            btnpay.setText("马上支付");
        }
    }

    @Override
    protected void findViewById() {
        mTvtype= (TextView) findViewById(R.id.tv_type);
        mTvtypelong= (TextView) findViewById(R.id.tv_typelong);
        mTopone= (LinearLayout) findViewById(R.id.ll_topone);
        vip_account_content = (TextView) findViewById(R.id.vip_account_content);
        tv_totaltime = (TextView) findViewById(R.id.tv_totaltime);
        pay_layout_one = (RelativeLayout) findViewById(R.id.pay_layout_one);
        pay_layout_two = (RelativeLayout) findViewById(R.id.pay_layout_two);
        pay_layout_three = (RelativeLayout) findViewById(R.id.pay_layout_three);
        ll_opendetailinfo = (LinearLayout) findViewById(R.id.ll_opendetailinfo);
        tv_time = (TextView) findViewById(R.id.tv_time);
        cb_open = (CheckBox) findViewById(R.id.cb_open);
        //发票
        tv_invoiceheader = (TextView) findViewById(R.id.tv_invoiceheader);
        tv_idcode = (TextView) findViewById(R.id.tv_idcode);
        tv_regaddress = (TextView) findViewById(R.id.tv_regaddress);
        tv_regphone = (TextView) findViewById(R.id.tv_regphone);
        tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
        tv_banknum = (TextView) findViewById(R.id.tv_banknum);
        tv_recuser = (TextView) findViewById(R.id.tv_recuser);
        tv_recphone = (TextView) findViewById(R.id.tv_recphone);
        tv_recmail = (TextView) findViewById(R.id.tv_recmail);
        tv_recaddress = (TextView) findViewById(R.id.tv_recaddress);
        et_invoiceheader = (EditText) findViewById(R.id.et_invoiceheader);
        et_idcode = (EditText) findViewById(R.id.et_idcode);
        et_regaddress = (EditText) findViewById(R.id.et_regaddress);
        et_regphone = (EditText) findViewById(R.id.et_regphone);
        et_bank_account = (EditText) findViewById(R.id.et_bank_account);
        et_banknum = (EditText) findViewById(R.id.et_banknum);
        et_recuser = (EditText) findViewById(R.id.et_recuser);
        et_recphone = (EditText) findViewById(R.id.et_recphone);
        et_recmail = (EditText) findViewById(R.id.et_recmail);
        et_recaddress = (EditText) findViewById(R.id.et_recaddress);
        //限制输入
        et_invoiceheader.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(50)});
        et_idcode.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(20)});
        et_regaddress.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(100)});
        et_regphone.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(20)});
        et_bank_account.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(50)});
        et_banknum.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(100)});
        et_recuser.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(20)});
        et_recphone.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(20)});
        et_recmail.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(50)});
        et_recaddress.setFilters(new InputFilter[]{new EmojiFilter(this),new InputFilter.LengthFilter(100)});

        ll_invoiceheader = (LinearLayout) findViewById(R.id.ll_invoiceheader);
        ll_idcode = (LinearLayout) findViewById(R.id.ll_idcode);
        ll_regaddress = (LinearLayout) findViewById(R.id.ll_regaddress);
        ll_regphone = (LinearLayout) findViewById(R.id.ll_regphone);
        ll_bank_account = (LinearLayout) findViewById(R.id.ll_bank_account);
        ll_banknum = (LinearLayout) findViewById(R.id.ll_banknum);
        ll_recuser = (LinearLayout) findViewById(R.id.ll_recuser);
        ll_recphone = (LinearLayout) findViewById(R.id.ll_recphone);
        ll_recmail = (LinearLayout) findViewById(R.id.ll_recmail);
        ll_recaddress = (LinearLayout) findViewById(R.id.ll_recaddress);

        divider_idcode = findViewById(R.id.divider_idcode);
        divider_regaddress = findViewById(R.id.divider_regaddress);
        divider_regphone = findViewById(R.id.divider_regphone);
        divider_bankaccount = findViewById(R.id.divider_bankaccount);
        divider_banknum = findViewById(R.id.divider_banknum);
        divider_recphone = findViewById(R.id.divider_recphone);
        divider_recmail = findViewById(R.id.divider_recmail);

        rl_opentypeone = (RelativeLayout) findViewById(R.id.rl_opentypeone);
        rl_opentypetwo = (RelativeLayout) findViewById(R.id.rl_opentypetwo);
        tv_opentypeone = (TextView) findViewById(R.id.tv_opentypeone);
        tv_opentypetwo = (TextView) findViewById(R.id.tv_opentypetwo);
        //监听
        pay_layout_one.setOnClickListener(this);
        pay_layout_two.setOnClickListener(this);
        pay_layout_three.setOnClickListener(this);
        rl_opentypeone.setOnClickListener(this);
        rl_opentypetwo.setOnClickListener(this);
        pay_down_zhifubao = (ImageView) findViewById(R.id.pay_down_zhifubao);
        pay_down_weixin = (ImageView) findViewById(R.id.pay_down_weixin);
        pay_down_exue = (ImageView) findViewById(R.id.pay_down_exue);
        ll_contentinfo = (LinearLayout) findViewById(R.id.ll_contentinfo);
        rl_inventednum = (RelativeLayout) findViewById(R.id.rl_inventednum);
        btnpay = (Button) findViewById(R.id.set_pay_btn);

        et_inventednum = (EditText) findViewById(R.id.et_inventednum);
        iv_opentypeselectone = (ImageView) findViewById(R.id.iv_opentypeselectone);
        iv_opentypeselecttwo = (ImageView) findViewById(R.id.iv_opentypeselecttwo);
        rl_usecard = (RelativeLayout) findViewById(R.id.rl_usecard);
        tv_valuemoney = (TextView) findViewById(R.id.tv_valuemoney);
        tv_cardvalue = (TextView) findViewById(R.id.tv_cardvalue);
        rl_cardtotal = (RelativeLayout) findViewById(R.id.rl_cardtotal);
        rl_realtotal = (RelativeLayout) findViewById(R.id.rl_realtotal);
        tv_realtotal = (TextView) findViewById(R.id.tv_realtotal);
        tv_realtotaltwo = (TextView) findViewById(R.id.tv_realtotaltwo);
        rl_realtotaltwo = (RelativeLayout) findViewById(R.id.rl_realtotaltwo);
        tv_payreal = (TextView) findViewById(R.id.tv_payreal);
        layout_custom = findViewById(R.id.layout_custom);
        iv_custom = (ImageView) findViewById(R.id.iv_selectedone);
        // The custom-duration marker starts hidden; initView reveals only the layout, and a grid
        // tap keeps the marker hidden.
        iv_custom.setVisibility(View.GONE);
        tv_custom = (TextView) findViewById(R.id.tv_one);

        rl_usecard.setOnClickListener(this);
        btnpay.setOnClickListener(this);
        // This listener is the only place isneed changes: "1" while checked with the invoice form
        // shown, "0" otherwise.
        cb_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isneed = "1";
                    ll_opendetailinfo.setVisibility(View.VISIBLE);
                } else {
                    isneed = "0";
                    ll_opendetailinfo.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initView() {

        //顶部theme
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(from!=null&&from.equals("heavenCourse")?getString(R.string.heavencoursewatchvip):getString(R.string.babyonlinewatchvip));
        //显示账号
        vip_account_content.setText(UserPreference.getInstance(this).getPhoneNo());
        // Option 0 is preselected, so both the charge and the undiscounted price start at its
        // discount; this needs payModels to be non-empty.
        payMoney = payModels.get(0).getDiscount();
        nowMoney = payModels.get(0).getDiscount();
        //显示时间
        if (openType.equals("1")) {
            // Monthly plans use the option string directly as the month count; the end date is
            // written later by getCurrentDate's callbacks.
            payMonth = payModels.get(0).getOption();
            if(iscustom.equals("1")){
                layout_custom.setVisibility(View.VISIBLE);
                tv_custom.setText("自定义");
            }
        } else if (openType.equals("2")) {
            // Years are turned into months through a float, e.g. "0.5" gives 6.0, printed "6.0"
            // and cut to "6".
            payMonth = "" + Float.parseFloat(payModels.get(0).getOption()) * 12;
            if (payMonth.contains(".")) {
                payMonth = payMonth.substring(0, payMonth.indexOf("."));
            }
            mTvtype.setText("年数:");
            Calendar calendar = null;
            String currentTime = null;
            calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(endTime)) {
                // A fractional year option adds the whole-month count, while a whole-year option
                // adds years directly, e.g. "2" adds two years.
                if (payModels.get(0).getOption().contains(".")) {
                    calendar.setTime(CommonTools.string2Date(endTime, "yyyy-MM-dd"));
                    // Stepping one day forward, adding the period and one day back keeps month
                    // ends aligned. If endTime is the last day of a month, the next day is the
                    // 1st, adding months stays on a 1st, and stepping back gives the last day of
                    // the target month.
                    calendar.add(Calendar.DATE, 1);
                    calendar.add(Calendar.MONTH, Integer.parseInt(payMonth));
                    calendar.add(Calendar.DATE, -1);
                    enddate = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                    tv_time.setText(enddate);
                } else {
                    calendar.setTime(CommonTools.string2Date(endTime, "yyyy-MM-dd"));
                    calendar.add(Calendar.DATE, 1);
                    calendar.add(Calendar.YEAR, Integer.parseInt(payModels.get(0).getOption()));
                    calendar.add(Calendar.DATE, -1);
                    enddate = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                    tv_time.setText(enddate);
                }

            } else {
                // Without an endTime the period starts on currentDay itself, so only the final day
                // is taken off and no day is added first.
                if (payModels.get(0).getOption().contains(".")) {
                    calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                    calendar.add(Calendar.MONTH, Integer.parseInt(payMonth));
                    calendar.add(Calendar.DATE, -1);
                    currentTime = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                    tv_time.setText(currentTime);
                } else {
                    calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                    calendar.add(Calendar.YEAR, Integer.parseInt(payModels.get(0).getOption()));
                    calendar.add(Calendar.DATE, -1);
                    currentTime = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                    tv_time.setText(currentTime);
                }

            }
        }

        tv_huiyuan = (TextView) findViewById(R.id.tv_huiyuan);
        // The member hint text changes only for the "heavenCourse" entry point; otherwise the
        // layout's own text stays.
        if(from!=null&&from.equals("heavenCourse")){
            tv_huiyuan.setText("会员可享受免费观看空中课堂特权");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each channel row shows its own arrow, hides the other two and sets payType to "0",
            // "1" or "2".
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
            // Submit needs a network and an available account. If an invoice is wanted, the
            // required fields for the chosen billType are checked, copied into the order fields,
            // and pay() is called. Any exception in this path is printed and swallowed, so the
            // screen stays as it is.
            case R.id.set_pay_btn:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        // A null or empty isAvailable passes, as does "true"; the initial "-1" or
                        // any other text shows the frozen-account toast.
                        if (!TextUtils.isEmpty(isAvailable) && !isAvailable.equals("true")) {
                            CommonTools.showToast(this, "您的e学账户被冻结，无法充值，请联系客服");
                        } else {
                            if (isneed.equals("1")) {
                                // Plain invoice requires the header, recipient phone, address and
                                // name. Mail may be empty but must pass isEmailOrPhone when given;
                                // the fields are copied only after both checks pass.
                                if (billType.equals("0")) {//普票
                                    String orgName1 = et_invoiceheader.getText().toString().trim();
                                    String phone1 = et_recphone.getText().toString().trim();
                                    String mail1 = et_recmail.getText().toString().trim();
                                    String address1 = et_recaddress.getText().toString().trim();
                                    String userName1 = et_recuser.getText().toString().trim();
                                    if (CommonTools.isEmpty(orgName1) || CommonTools.isEmpty(phone1) || CommonTools.isEmpty(address1) || CommonTools.isEmpty(userName1)) {
                                        CommonTools.showToast(getApplicationContext(), "发票数据不完整,请检查必填项");
                                        return;
                                    } else if (!mail1.equals("") && !CommonTools.isEmailOrPhone(mail1)) {
                                        CommonTools.showToast(getApplicationContext(), "邮箱格式错误");
                                        return;
                                    } else {
                                        orgName = orgName1;
                                        phone = phone1;
                                        mail = mail1;
                                        address = address1;
                                        userName = userName1;
                                    }
                                } else {
                                    // VAT invoice additionally requires the id code, registration
                                    // phone, bank and bank account. The registration address is
                                    // read and stored but is not among the required checks.
                                    String orgName1 = et_invoiceheader.getText().toString().trim();
                                    String idCode1 = et_idcode.getText().toString().trim();
                                    String registerAddr1 = et_regaddress.getText().toString().trim();
                                    String registerPhone1 = et_regphone.getText().toString().trim();
                                    String bank1 = et_bank_account.getText().toString().trim();
                                    String bankAccount1 = et_banknum.getText().toString().trim();
                                    String phone1 = et_recphone.getText().toString().trim();
                                    String mail1 = et_recmail.getText().toString().trim();
                                    String address1 = et_recaddress.getText().toString().trim();
                                    String userName1 = et_recuser.getText().toString().trim();

                                    if (CommonTools.isEmpty(orgName1) || CommonTools.isEmpty(idCode1) || CommonTools.isEmpty(registerPhone1) ||
                                            CommonTools.isEmpty(bank1) || CommonTools.isEmpty(bankAccount1) || CommonTools.isEmpty(phone1)
                                            || CommonTools.isEmpty(address1) || CommonTools.isEmpty(userName1)) {
                                        CommonTools.showToast(getApplicationContext(), "发票数据不完整,请检查必填项");
                                        return;
                                    } else if (!mail1.equals("") && !CommonTools.isEmailOrPhone(mail1)) {
                                        CommonTools.showToast(getApplicationContext(), "邮箱格式错误");
                                        return;
                                    } else {
                                        userName = userName1;
                                        phone = phone1;
                                        mail = mail1;
                                        address = address1;
                                        orgName = orgName1;
                                        registerAddr = registerAddr1;
                                        idCode = idCode1;
                                        registerPhone = registerPhone1;
                                        bank = bank1;
                                        bankAccount = bankAccount1;
                                    }
                                }
                            }
                            pay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonTools.showToast(this, R.string.useless_network);
                }

                break;
            case R.id.rl_usecard:
                // Opens card selection with request code 100; onActivityResult handles result 200
                // (card applied) and 201 (card removed).
                Intent mycard = new Intent(this, MyCardActivity.class);
                  mycard.putExtra("incrementerviceId",incrementerviceId);
                  mycard.putExtra("invitedCode",invitedCode);
                  mycard.putExtra("money",money);
                  mycard.putExtra("cardCoupons",cardCoupons);
                  mycard.putExtra("schoolid",schoolid);
                startActivityForResult(mycard, 100);
                break;
            case R.id.rl_opentypeone:
                // Switching to the plain invoice hides the VAT-only rows and dividers and clears
                // every invoice input, including the recipient name, so no values from the other
                // type are submitted.
                billType = "0";
                et_recuser.setText("");
                rl_opentypeone.setBackgroundResource(R.mipmap.vip_box_down);
                tv_opentypeone.setTextColor(getResources().getColor(R.color.classcolor));
                rl_opentypetwo.setBackgroundResource(R.mipmap.vip_box_up);
                tv_opentypetwo.setTextColor(getResources().getColor(R.color.classnamecolor));
                iv_opentypeselectone.setVisibility(View.VISIBLE);
                iv_opentypeselecttwo.setVisibility(View.INVISIBLE);
                tv_invoiceheader.setText("发票抬头");
                et_invoiceheader.setHint("个人名称");
                tv_recphone.setText("收票人电话");
                tv_recaddress.setText("收票人地址");
                ll_idcode.setVisibility(View.GONE);
                ll_regphone.setVisibility(View.GONE);
                ll_regaddress.setVisibility(View.GONE);
                ll_bank_account.setVisibility(View.GONE);
                ll_banknum.setVisibility(View.GONE);
                divider_idcode.setVisibility(View.GONE);
                divider_regaddress.setVisibility(View.GONE);
                divider_bankaccount.setVisibility(View.GONE);
                divider_regphone.setVisibility(View.GONE);
                divider_banknum.setVisibility(View.GONE);

                reverseBillInfo();
                break;
            case R.id.rl_opentypetwo:
                // Switching to the VAT invoice shows the extra rows and clears all inputs in the
                // same way as the plain branch.
                billType = "1";
                et_recuser.setText("");
                rl_opentypeone.setBackgroundResource(R.mipmap.vip_box_up);
                tv_opentypeone.setTextColor(getResources().getColor(R.color.classnamecolor));
                rl_opentypetwo.setBackgroundResource(R.mipmap.vip_box_down);
                tv_opentypetwo.setTextColor(getResources().getColor(R.color.classcolor));
                iv_opentypeselectone.setVisibility(View.INVISIBLE);
                iv_opentypeselecttwo.setVisibility(View.VISIBLE);
                tv_invoiceheader.setText("单位名称");
                et_invoiceheader.setHint("必填");
                tv_recphone.setText("收票人电话");
                ll_idcode.setVisibility(View.VISIBLE);
                ll_regaddress.setVisibility(View.VISIBLE);
                ll_regphone.setVisibility(View.VISIBLE);
                ll_bank_account.setVisibility(View.VISIBLE);
                ll_banknum.setVisibility(View.VISIBLE);
                divider_idcode.setVisibility(View.VISIBLE);
                divider_regaddress.setVisibility(View.VISIBLE);
                divider_regphone.setVisibility(View.VISIBLE);
                divider_bankaccount.setVisibility(View.VISIBLE);
                divider_banknum.setVisibility(View.VISIBLE);
                tv_recaddress.setText("收票地址");
                reverseBillInfo();

                break;
            case R.id.tv_finish:
                mChildPop.dismiss();
                break;
            default:
                break;
        }
    }

    //重置发票信息
    private void reverseBillInfo() {
        et_invoiceheader.setText("");
        et_idcode.setText("");
        et_regaddress.setText("");
        et_regphone.setText("");
        et_bank_account.setText("");
        et_banknum.setText("");
        et_recphone.setText("");
        et_recmail.setText("");
        et_recaddress.setText("");
        phone = "";
        mail = "";
        address = "";
        orgName = "";
        registerAddr = "";
        idCode = "";
        registerPhone = "";
        bank = "";
        bankAccount = "";
    }
    /**
     * 支付相关参数
     *
     * @param money      线上课堂金额
     * @param name       孩子id
     * @param type       支付方式
     * @param opt        订单类型
     */
    private void preReward(final float money, final String name, final String desc, final String type, final String opt, String password, final int days, final String eventcode, final String invitedCode) {
        String url = Global.UrlApi + "api/v2/preReward";
        JSONObject jsonObject = new JSONObject();
        try {
            // "weixin" orders send the amount in cents as a rounded integer, e.g. 79.9 gives 7990;
            // other types send the float amount in yuan.
            if (type.equals("weixin")) {
                jsonObject.put("money", Math.round(money * 100));
            } else {
                jsonObject.put("money", money);
            }
            jsonObject.put("name", name);
            jsonObject.put("desc", desc);
            jsonObject.put("payType", type);
            //表明订单类型
            jsonObject.put("opt", opt);
            jsonObject.put("password", password);
            jsonObject.put("days", days);
            jsonObject.put("eventCode", eventcode);
            jsonObject.put("invitedCode", invitedCode);
            // billType is sent only when an invoice is requested; otherwise an empty string goes
            // out even though the invoice fields are still included.
            jsonObject.put("hasBill", isneed);
            if (isneed.equals("1")) {
                jsonObject.put("billType", billType);
            } else {
                jsonObject.put("billType", "");
            }
            jsonObject.put("userName", userName);
            jsonObject.put("phone", phone);
            jsonObject.put("mail", mail);
            jsonObject.put("address", address);
            jsonObject.put("orgName", orgName);
            jsonObject.put("registerAddr", registerAddr);
            jsonObject.put("idCode", idCode);
            jsonObject.put("registerPhone", registerPhone);
            jsonObject.put("bank", bank);
            jsonObject.put("bankAccount", bankAccount);
            jsonObject.put("cardCoupons", cardCoupons);
            jsonObject.put("cardMoney", valuemoney);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 0 余额, 2 微信, 1 支付宝
        int payType;
        // Maps the type string to Pay's integer code; anything other than "account" or "weixin" is
        // treated as 1.
        if ("account".equals(type)) {
            payType = 0;
        } else if ("weixin".equals(type)) {
            payType = 2;
        } else {
            payType = 1;
        }
        // The listener updates payStatus at each stage. A successful payment mirrors the broadcast
        // success path, and a failure shows the server message or a generic failure toast.
        Pay.Builder payBuilder = new Pay.Builder().url(url).context(this).json(jsonObject.toString()).payType(payType).OnPayListener(new Pay.OnPayListener() {
            @Override
            public void beforePay() {
                payStatus = "startPay";
            }

            @Override
            public void paySuccess() {
                payStatus = "paySuccess";
                CommonTools.showToast(getApplicationContext(), "支付成功");
                Global.hasPaySuccess = true;
                setResult(2);
                finish();
            }

            @Override
            public void payFailure(int code, String errorMsg) {
                payStatus = "payFailure";
                CommonTools.showToast(getApplicationContext(), TextUtils.isEmpty(errorMsg) ? "支付失败" : errorMsg);
            }

            @Override
            public void payInterfaceFailure() {
                payStatus = "payInterfaceFailure";
            }
        });
        Pay.getInstance().pay(payBuilder);
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("startPay".equals(payStatus)) {
        }

    }

    private void getCurrentDate() {
        // Shows the loading dialog and asks the server for the current date. Both callbacks derive
        // the monthly end date the same way, one from the server date and one from the device
        // date; onFinished cancels the dialog either way.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            try {
                String url = Global.UrlApi + "api/v2/peace/getCurrentTime";
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject object = new JSONObject();
                NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // flag3 is set before parsing, so a malformed reply still counts as
                        // reported for the loading dialog.
                        flag3 = true;
                        if (flag1 && flag2 && flag3 && flag4) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        showLog("时间：" + result);
                        Calendar calendar = null;
                        try {
                            JSONObject object = new JSONObject(result);
                            object = object.getJSONObject("data");
                            currentDay = object.getString("currentTime");
                            // "yyyy-MM-dd" splits into three parts, and index 1 is the two-digit
                            // month.
                            sourceStrArray = currentDay.split("-");
                            nowMonth = sourceStrArray[1];
                            // Only monthly plans are handled here; yearly end dates were already
                            // set in initView, and openType "3" computes none.
                            if (openType.equals("3")) {
                            } else if (openType.equals("1")) {  //包月
                                calendar = Calendar.getInstance();
                                if (!TextUtils.isEmpty(endTime)) {
                                    calendar.setTime(CommonTools.string2Date(endTime, "yyyy-MM-dd"));
                                    calendar.add(Calendar.DATE, 1);
                                    // Monthly options must be whole numbers; a fractional one
                                    // makes parseInt throw, which is printed and leaves tv_time
                                    // unchanged.
                                    calendar.add(Calendar.MONTH, Integer.parseInt(payModels.get(0).getOption()));
                                    calendar.add(Calendar.DATE, -1);
                                    enddate = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                                    tv_time.setText(enddate);
                                } else {
                                    calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                                    calendar.add(Calendar.MONTH, Integer.parseInt(payModels.get(0).getOption()));
                                    calendar.add(Calendar.DATE, -1);
                                    String currentTime = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                                    tv_time.setText(currentTime);
                                }

                            } else if (openType.equals("2")) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        flag3 = true;
                        if (flag1 && flag2 && flag3 && flag4) {
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(VipPayActivity.this, R.string.fail_to_request);
                        }
                        CommonTools.outputError(ex);
                        // Besides the flag-gated toast above, the error path always cancels the
                        // dialog and shows the failure toast, then falls back to the device date.
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        Calendar calendar = null;
                        //请求失败时使用本机时间
                        currentDay = CommonTools.getFormatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
                        sourceStrArray = currentDay.split("-");
                        nowMonth = sourceStrArray[1];
                        if (openType.equals("3")) {
                        } else if (openType.equals("1")) {  //包月
                            calendar = Calendar.getInstance();
                            if (!TextUtils.isEmpty(endTime)) {
                                calendar.setTime(CommonTools.string2Date(endTime, "yyyy-MM-dd"));
                                calendar.add(Calendar.DATE, 1);
                                calendar.add(Calendar.MONTH, Integer.parseInt(payModels.get(0).getOption()));
                                calendar.add(Calendar.DATE, -1);
                                enddate = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                                tv_time.setText(enddate);
                            } else {
                                calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                                calendar.add(Calendar.MONTH, Integer.parseInt(payModels.get(0).getOption()));
                                calendar.add(Calendar.DATE, -1);
                                String currentTime = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                                tv_time.setText(currentTime);

                            }
                        } else if (openType.equals("2")) {
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Runs after either callback, so the dialog opened in getCurrentDate is
                        // closed even if other flags are still false.
                        DialogManager.getInstance().cancelDialog();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * 获取剩余金额
     */
    public void getRemainMoney() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/userMoney";
            String uid = UserPreference.getInstance(this).getUid();
            String token = UserPreference.getInstance(this).getToken();
            // The map is shared with judgePayPassExists, so it is cleared before the credentials
            // are put.
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    flag1 = true;
                    try {
                        JSONObject json = new JSONObject(result);
                        // Stays at 0 if "money" is missing or not numeric, which makes any
                        // positive balance payment fall through to the insufficient-balance toast.
                        remainMoney = json.getDouble("money");
                        if (flag1 && flag2 && flag3 && flag4) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    flag1 = true;
                    if (flag1 && flag2 && flag3 && flag4) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(VipPayActivity.this, R.string.fail_to_request);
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
     * 判断支付密码是否存在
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
                        // flag2 is set only after the field is read, so a reply without
                        // "payPassExists" leaves flag2 false and the all-flags check never passes
                        // from this request.
                        String isPresent = json.getString("payPassExists");
                        flag2 = true;
                        // Only the exact string "true" counts; any other value stores false.
                        if (isPresent != null && isPresent.equals("true"))
                            payPassExists = true;
                        else
                            payPassExists = false;
                        if (flag1 && flag2 && flag3 && flag4) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    flag2 = true;
                    if (flag1 && flag2 && flag3 && flag4) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(VipPayActivity.this, R.string.fail_to_request);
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
     * Passes mHandler so the reply comes back as handler message 3 or 5, which sets flag4 and, for
     * 5, isAvailable.
     */
    private void getIsAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JsonUtil.getIsAvailable(this, mHandler);
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, pairing the two lifecycle calls.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sends the same order body as preReward but posts it directly to the card endpoint with its
     * own loading dialog, with no Pay channel involved. pay() and the password dialog use it
     * whenever the amount due is zero.
     */
    private void preRewardwithzero(final float money, final String name, final String desc, final String type, final String opt, String password, final int days, final String eventcode, final String invitedCode) {
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        String url = Global.UrlApi + "api/v2/userIncrementCard/preReward";
        // Builds a local header rather than reusing the shared map, so it cannot interfere with
        // the startup requests.
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("uid", uid);
        header.put("AccessToken", token);
        JSONObject jsonObject = new JSONObject();
        try {
            // Same amount encoding as preReward, although every caller in this screen passes
            // "account".
            if (type.equals("weixin")) {
                jsonObject.put("money", Math.round(money * 100));
            } else {
                jsonObject.put("money", money);
            }
            jsonObject.put("name", name);
            jsonObject.put("desc", desc);
            jsonObject.put("payType", type);
            jsonObject.put("opt", opt);
            jsonObject.put("password", password);//支付密码
            jsonObject.put("days", days);
            jsonObject.put("eventCode", eventcode);
            jsonObject.put("invitedCode", invitedCode);
            jsonObject.put("hasBill", isneed);
            if (isneed.equals("1")) {
                jsonObject.put("billType", billType);
            } else {
                jsonObject.put("billType", "");
            }
            jsonObject.put("userName", userName);
            jsonObject.put("phone", phone);
            jsonObject.put("mail", mail);
            jsonObject.put("address", address);
            jsonObject.put("orgName", orgName);
            jsonObject.put("registerAddr", registerAddr);
            jsonObject.put("idCode", idCode);
            jsonObject.put("registerPhone", registerPhone);
            jsonObject.put("bank", bank);
            jsonObject.put("bankAccount", bankAccount);
            jsonObject.put("cardCoupons", cardCoupons);
            jsonObject.put("cardMoney", valuemoney);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                DialogManager.getInstance().cancelDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    // A "success" value of "0" means the order went through and triggers the same
                    // finishing steps as the other success paths; any other value shows the
                    // failure toast.
                    if (object.getString("success").equals("0")) {
                        CommonTools.showToast(getApplicationContext(), "支付成功");
                        Global.hasPaySuccess = true;
                        setResult(2);
                        finish();
                    } else {
                        CommonTools.showToast(getApplicationContext(), "支付失败");
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks "success" is only printed; the
                    // dialog is already closed and no toast appears.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure closes the loading dialog and shows the failure toast; the
                // screen stays open for another try.
                DialogManager.getInstance().cancelDialog();
                CommonTools.outputError(ex);
                CommonTools.showToast(getApplicationContext(), "支付失败");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 切换时间段
     */
    public void changeTime(int position, String timenum, String discount) {
        if (preid != position) { //防止重复点击
            preid = position;
            //如果改变时间则需要重新使用代金券和卡
            if (rl_cardtotal.getVisibility() == View.VISIBLE && rl_realtotal.getVisibility() == View.VISIBLE) {
                rl_realtotaltwo.setVisibility(View.GONE);
                rl_cardtotal.setVisibility(View.GONE);
                CommonTools.showToast(VipPayActivity.this, "修改会员时长，需要重新选择合适的卡券");
                tv_valuemoney.setText("");
                cardCoupons = "";
                valuemoney = "";
                cb_open.setClickable(true);
                btnpay.setText("马上支付");
            }
            //显示到结束时间
            if (openType.equals("1")) { //包月
                // Monthly plan: the option string is the month count, and the discount becomes
                // both the charge and the undiscounted price.
                payMonth = timenum;
                money = discount;
                payMoney = money;
                nowMoney = money;
                Calendar calendar = null;
                String currentTime = null;
                calendar = Calendar.getInstance();
                // With an endTime the period starts the day after it; without one it starts on
                // currentDay, and in both cases it ends one day before the next period would
                // begin.
                if (!TextUtils.isEmpty(endTime)) {
                    calendar.setTime(CommonTools.string2Date(endTime, "yyyy-MM-dd"));
                    calendar.add(Calendar.DATE, 1);
                    calendar.add(Calendar.MONTH, Integer.parseInt(timenum));
                    calendar.add(Calendar.DATE, -1);
                    enddate = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                    tv_time.setText(enddate);
                } else {
                    calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                    calendar.add(Calendar.MONTH, Integer.parseInt(timenum));
                    calendar.add(Calendar.DATE, -1);
                    currentTime = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                    tv_time.setText(currentTime);
                }
            } else if (openType.equals("2")) { //包年
                // Yearly plan: years times 12 with the decimal cut off, e.g. "1.5" gives "18.0"
                // and then "18".
                payMonth = "" + Float.parseFloat(timenum) * 12;
                if (payMonth.contains(".")) {
                    payMonth = payMonth.substring(0, payMonth.indexOf("."));
                }
                money = discount;
                payMoney = money;
                nowMoney = money;
                Calendar calendar = null;
                String currentTime = null;
                calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(endTime)) {
                    // A fractional year option adds the month count, and a whole-year option adds
                    // years, matching the yearly rule in initView.
                    if (timenum.contains(".")) {
                        calendar.setTime(CommonTools.string2Date(endTime, "yyyy-MM-dd"));
                        calendar.add(Calendar.DATE, 1);
                        calendar.add(Calendar.MONTH, Integer.parseInt(payMonth));
                        calendar.add(Calendar.DATE, -1);
                        enddate = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                        tv_time.setText(enddate);
                    } else {
                        calendar.setTime(CommonTools.string2Date(endTime, "yyyy-MM-dd"));
                        calendar.add(Calendar.DATE, 1);
                        calendar.add(Calendar.YEAR, Integer.parseInt(timenum));
                        calendar.add(Calendar.DATE, -1);
                        enddate = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                        tv_time.setText(enddate);
                    }
                } else {
                    // Without an endTime the count starts from currentDay, so only the final day
                    // is taken off.
                    if (timenum.contains(".")) {
                        calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                        calendar.add(Calendar.MONTH, Integer.parseInt(payMonth));
                        calendar.add(Calendar.DATE, -1);
                        currentTime = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                        tv_time.setText(currentTime);

                    } else {
                        calendar.setTime(CommonTools.string2Date(currentDay, "yyyy-MM-dd"));
                        calendar.add(Calendar.YEAR, Integer.parseInt(timenum));
                        calendar.add(Calendar.DATE, -1);
                        currentTime = CommonTools.getFormatTime(calendar.getTime(), "yyyy-MM-dd");
                        tv_time.setText(currentTime);
                    }
                }
            }
        }
    }


}
