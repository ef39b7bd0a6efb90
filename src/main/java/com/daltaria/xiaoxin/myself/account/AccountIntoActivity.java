/*
 * Runs the withdrawal screen: it shows the balance passed in by the caller, loads the user's cards
 * and the withdrawal rules in two parallel requests, and then submits a withdrawal after a pay
 * password is entered. Network callbacks never touch views directly; they store results in fields
 * or a Message and post to mHandler, whose cases 0 to 3 update the screen. The loading dialog is
 * shared by both startup requests and is only cancelled once flag1 and flag2 are both set.
 * userBankCardNo holds the chosen card and gates both the submit path and whether tapping the card
 * row opens the picker or the add-card screen.
 */
package com.daltaria.xiaoxin.myself.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.BankCard;
import com.daltaria.xiaoxin.myself.adapter.SelectBankListAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * @desc 提现
 */

public class AccountIntoActivity extends BaseActivity implements View.OnClickListener {
    private final String mPageName = "AccountIntoActivity";
    private PayDialog dialog;
    private TextView minmoney;

    private TextView tv_cycle;
    private TextView tv_cycle2;
    private TextView maxcount;
    private TextView remaincount;

    /**
     * Index into list of the card marked as chosen; it starts at 0 because case 1 of the handler
     * always flags the first loaded card.
     */
    protected int indexposition = 0; //选中银行卡
    private Button bangdingrequest;
    private RelativeLayout bank_layout;
    private RelativeLayout bankcard_layout, earnings_bankcard_layout;
    private ImageView bankcard_imageview;

    private TextView sdcard_text;
    private String userId, userToken;
    private TextView balance_textview;
    private EditText money_edittext;
    private String passwordstr = "";
    /**
     * Balance handed in by the caller through the "remainMoney" extra; it is the upper bound
     * checked before submitting.
     */
    private double remainMoney = 0;
    private RelativeLayout page_layout;
    private Dialog dialogtext;
    private ArrayList<BankCard> list = new ArrayList<>();
    private TextView bankcard_number;
    private TextView bankcard_title;

    private TextView into_prompt_title_two;
    private TextView into_prompt_title_two_right_right;

    /**
     * Card number sent with the withdrawal; while it is empty the submit path refuses and the card
     * row opens the add-card screen instead of the picker.
     */
    private String userBankCardNo = "";

    /**
     * Rule values filled in by getWithDrawalsRule; they stay 0 until it succeeds, so the
     * minimum-amount check lets any positive amount through before then.
     */
    private int minMoney = 0;
    private int cycle = 0;
    private int maxWithdrawalsCount = 0;
    private int withdrawalsCount = 0;

    private View topbar;
    /**
     * Set by the card-list and rule callbacks respectively, so the shared loading dialog is
     * cancelled only after both requests have answered.
     */
    private boolean flag1 = false, flag2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_into_activity);
        AppManager.getInstance().addActivity(this);
        remainMoney = getIntent().getDoubleExtra("remainMoney", 0);
        // Replaces the inherited handler so results posted from network callbacks and the helper
        // thread are applied to the views here.
        mHandler = new MyHandler(this){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops late messages once the screen is gone, so no view of a closing activity is
                // updated.
                if(activity == null || activity.isFinishing()){
                    return;
                }
                switch (msg.what) {
                    // Error path for both startup requests; msg.obj is the HTTP code or 0. A code
                    // of 204 is handled as no card: the hint is shown and submitting is disabled,
                    // while any other code only shows a failure toast.
                    case 0:
                        String result = String.valueOf(msg.obj);
                        if(result.equals("204")){
                            sdcard_text.setVisibility(View.VISIBLE);
                            bangdingrequest.setEnabled(false);
                        }else{
                            CommonTools.showToast(AccountIntoActivity.this, R.string.fail_to_request);
                        }
                        if (flag1 && flag2) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                    // Replaces the card list with the filtered result and preselects the first
                    // card. Example: cardNo "1234567890123456" is shown as "尾号3456"; a name
                    // containing the checked literal shows the whole number instead.
                    case 1:
                        ArrayList<BankCard> result1 = (ArrayList<BankCard>) msg.obj;
                        list.clear();
                        list.addAll(result1);
                        if (list != null && list.size() > 0) {
                            final BankCard bankCard = list.get(0);
                            bankCard.flag = true;
                            LoadingImgUtil.loadimg(bankCard.bankImg, bankcard_imageview, null, false);
                            bankcard_title.setText(bankCard.bankName);
                            userBankCardNo = bankCard.cardNo;
                            if (bankCard.bankName.contains("支付宝")) {
                                bankcard_number.setText("账号" + bankCard.cardNo);
                            } else {
                                bankcard_number.setText("尾号" + bankCard.cardNo.substring(bankCard.cardNo.length() - 4, bankCard.cardNo.length()));
                            }
                            sdcard_text.setVisibility(View.GONE);
                            bankcard_imageview.setVisibility(View.VISIBLE);
                            bankcard_layout.setVisibility(View.VISIBLE);
                            bangdingrequest.setEnabled(true);
                        } else {

                            bankcard_imageview.setVisibility(View.GONE);
                            bankcard_layout.setVisibility(View.GONE);
                            sdcard_text.setVisibility(View.VISIBLE);
                        }
                        if (flag1 && flag2) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                    // Shows the rule values. A minimum of 0 or less hides the minimum-amount
                    // prompt; the remaining count is maximum minus used, e.g. 3 allowed and 1 used
                    // shows "2".
                    case 2:


                        if (minMoney <= 0) {
                            into_prompt_title_two.setVisibility(View.GONE);
                            into_prompt_title_two_right_right.setVisibility(View.GONE);
                            minmoney.setVisibility(View.GONE);
                        } else {
                            minmoney.setText("" + minMoney);
                        }

                        tv_cycle.setText("" + cycle);
                        tv_cycle2.setText("" + cycle);

                        maxcount.setText("" + maxWithdrawalsCount);
                        remaincount.setText("" + (maxWithdrawalsCount - withdrawalsCount));

                        if (flag1 && flag2) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;

                    // Posted by the helper thread about 100 ms after the password is entered, so
                    // the pay dialog closes on the UI thread.
                    case 3:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };
        // Order matters: views must be bound before initView uses them, and initView reads userId
        // and userToken, which both requests send as headers.
        findViewById();
        initView();
        DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        getCardList();
        getWithDrawalsRule();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("提现").build();
        bangdingrequest = (Button) findViewById(R.id.bangdingrequest);
        bangdingrequest.setOnClickListener(this);
        bank_layout = (RelativeLayout) findViewById(R.id.bank_layout);
        bank_layout.setOnClickListener(this);
        page_layout = (RelativeLayout) findViewById(R.id.page_layout);
        bankcard_layout = (RelativeLayout) findViewById(R.id.bankcard_layout);
        sdcard_text = (TextView) findViewById(R.id.sdcard_text);
        balance_textview = (TextView) findViewById(R.id.balance_textview);
        bankcard_imageview = (ImageView) findViewById(R.id.bankcard_imageview);
        money_edittext = (EditText) findViewById(R.id.money_edittext);
        // Puts the cursor after any preset text in the amount field.
        money_edittext.setSelection(money_edittext.getText().toString().length());
        bankcard_number = (TextView) findViewById(R.id.bankcard_number);
        bankcard_title = (TextView) findViewById(R.id.bankcard_title);
        minmoney = (TextView) findViewById(R.id.minmoney);

        tv_cycle = (TextView) findViewById(R.id.cycle);
        tv_cycle2 = (TextView) findViewById(R.id.cycle2);

        maxcount = (TextView) findViewById(R.id.maxcount);
        remaincount = (TextView) findViewById(R.id.remaincount);
        into_prompt_title_two_right_right = (TextView) findViewById(R.id.into_prompt_title_two_right_right);
        into_prompt_title_two = (TextView) findViewById(R.id.into_prompt_title_two);
        earnings_bankcard_layout = (RelativeLayout) findViewById(R.id.earnings_bankcard_layout);
    }

    @Override
    protected void initView() {
        // Credentials read once here and reused as the Uid and AccessToken headers of every
        // request on this screen.
        userId = UserPreference.getInstance(AccountIntoActivity.this).getUid();
         userToken = UserPreference.getInstance(AccountIntoActivity.this).getToken();
        // Touching the page background hides the soft keyboard; the touch counts as consumed only
        // when a keyboard was actually hidden.
        page_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                return imm.hideSoftInputFromWindow(AccountIntoActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        });
        // Shows the balance rounded half-up to two decimals, e.g. 100.5 becomes "100.50"; a zero
        // balance is shown as "0".
        if (remainMoney != 0) {
            balance_textview.setText("" + new BigDecimal(remainMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        } else {
            balance_textview.setText("0");
        }
        money_edittext.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    String str = s.toString();

                    // 判断小数点后只能输入两位
                    if (str.indexOf(".") > -1) {
                        // Cuts input to two decimals. Example: "12.345" has the dot at 2 and
                        // length 6, so 6-1-2=3 is over 2 and the text becomes "12.34". That
                        // setText fires this watcher again, but 5-1-2=2 passes, so it stops there.
                        if (str.length() - 1 - str.indexOf(".") > 2) {
                            CommonTools.showToast(getApplicationContext(), "最多输入两位小数");
                            money_edittext.setText(str.substring(0, str.indexOf(".") + 3));
                            money_edittext.setSelection(money_edittext.getText().toString().length());
                        }
                    }
                }

            }
        });

    }
    /**
     * Fetches the user's cards and posts them as message 1, or an error as message 0. Both the
     * success and error paths set flag1 before posting, so the handler can see whether the rule
     * request has also answered.
     */
    public void getCardList() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/bankCards";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", userId);
            header.put("AccessToken", userToken);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    ArrayList<BankCard> list = JsonUtil.getBankCard(result);

                    // Walks backwards so removing an entry does not shift the entries not yet
                    // checked; cards with bankId "01" or with exactly the checked name literal are
                    // left out of the choice.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        BankCard card = list.get(i);
                        if ("01".equals(card.bankId) || "支付宝".equals(card.bankName)) {
                                list.remove(i);
                        }

                    }
                    Message msg = mHandler.obtainMessage();
                    msg.obj = list;
                    msg.what = 1;
                    flag1 = true;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // An HTTP failure passes its status code so the handler can tell 204 apart;
                    // any other failure passes 0, which the handler shows as a general failure.
                    if (ex instanceof HttpException) { // 网络错误
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        Message msg = mHandler.obtainMessage();
                        msg.obj = responseCode;
                        msg.what = 0;
                        flag1 = true;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = 0;
                        msg.what = 0;
                        flag1 = true;
                        mHandler.sendMessage(msg);
                    }

                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Without a network no callback will ever arrive, so the loading dialog opened in
            // onCreate is cancelled here directly.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in this order before the password is asked for: a card is chosen, an
            // amount is entered and is not a lone ".", it does not exceed the balance, and it is
            // not below the rule minimum.
            case R.id.bangdingrequest://申请提现
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(AccountIntoActivity.this.getCurrentFocus().getWindowToken(), 0);
                if (TextUtils.isEmpty(userBankCardNo)) {
                    CommonTools.showToast(this, "请选择银行卡");
                    return;
                }
                final String money = money_edittext.getText().toString();
                if (TextUtils.isEmpty(money) || money.equals(".")) {
                    CommonTools.showToast(this, "请输入提现金额");
                    return;
                }

                // The amount text is parsed again in Withdrawals, so the value checked here is the
                // one sent as long as the field does not change in between.
                if (Double.parseDouble(money) > remainMoney) {
                    CommonTools.showToast(this, "余额不足，无法提现");
                    return;
                }
                if (Double.parseDouble(money) < minMoney) {
                    CommonTools.showToast(this, "至少提现" + minMoney + "元");
                    return;
                }
                money_edittext.setSelection(money_edittext.getText().toString().length());

                dialog = new PayDialog(AccountIntoActivity.this, "请输入提现密码", "", "");
                dialog.setGetStrListener(new PayDialog.GetStrListener() {
                    @Override
                    public void getStrListener() {

                        // Once the password is entered it is kept for the request body; the dialog
                        // is closed by message 3 from the helper thread while Withdrawals starts
                        // at once on this thread.
                        passwordstr = dialog.getpasswordStr();
                        MyThread mMyThread = new MyThread(AccountIntoActivity.this){
                            @Override
                            public void run() {
                                super.run();
                                if(activity == null || activity.isFinishing()){
                                    return;
                                }
                                try {
                                    sleep(100);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 3;
                                    mHandler.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mMyThread.start();


                        Withdrawals();

                    }
                });
                dialog.show();
                break;

            // canOpen stops repeated taps from opening the target twice. With no card, the
            // add-card screen is started with request code 30 and canOpen stays false; with a
            // card, the picker opens and canOpen is set back to true at once.
            case R.id.bank_layout:  //选中银行卡
                if(canOpen) {
                    canOpen = false;
                    if (TextUtils.isEmpty(userBankCardNo)) {
                        Intent intent = new Intent(AccountIntoActivity.this, AccountAddBankCardActivity.class);
                        intent.putExtra("flag", 1);
                        startActivityForResult(intent, 30);
                    } else {
                        showBankDialog();
                        canOpen = true;
                    }
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the cards only when the add-card screen returns result code 60 for request 30;
        // any other result leaves the screen as it was.
        if (requestCode == 30 && resultCode == 60) {
            getCardList();
        }
    }
    /**
     * 申请提现
     */
    protected void Withdrawals() {
        // Posts card number, amount and pay password as a JSON body. Success shows an alert whose
        // button closes this screen. On an HTTP error the body's error.key picks the toast, and
        // the rule fields fill in the numbers.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(AccountIntoActivity.this, "申请提现中...").show();
            try {
                JSONObject json = new JSONObject();
                json.put("userBankCardNo", userBankCardNo);
                // The amount is read from the field again instead of being passed in, so it must
                // still hold the value that was validated in onClick.
                json.put("money", Double.parseDouble(money_edittext.getText().toString()));
                json.put("payCode", passwordstr);
                String url = Global.UrlApi + "api/v2/account/applyForWithdrawals";

                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", userId);
                header.put("AccessToken", userToken);

                NetConnectTools.getInstance().postData(url, header, null, json.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        CustomSureDialog.getInstance().createAlertDialog(AccountIntoActivity.this, "提现申请成功，3-5日内到账", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.outputError(ex);

                        // Only HTTP failures get a specific message; any other failure is logged
                        // and the loading dialog is closed with no toast.
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String errorResult = httpEx.getResult();
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(errorResult);
                                if (obj != null) {
                                    JSONObject error = obj.getJSONObject("error");
                                    if (error != null) {
                                        String key = error.getString("key");

                                        if (key.equals("api.account.paycode.nomatch")) {
                                            CommonTools.showToast(AccountIntoActivity.this, "提现密码输入错误");
                                        } else if (key.equals("api.account.withdrawals.maxOparation")) {
                                            // Uses the cycle and maximum count from the rule
                                            // request, e.g. cycle 7 and maximum 3 give a message
                                            // saying three withdrawals were already made within 7
                                            // days.
                                            CommonTools.showToast(AccountIntoActivity.this, "您" + cycle + "天内已经提现" + maxWithdrawalsCount + "次，无法再次提现");
                                        } else if (key.equals("api.account.withdrawals.min")) {
                                            CommonTools.showToast(AccountIntoActivity.this, "提现金额不能低于" + minMoney);
                                        } else if (key.equals("api.account.money.noenough")) {
                                            CommonTools.showToast(AccountIntoActivity.this, "余额不足");
                                        } else {
                                            CommonTools.showToast(AccountIntoActivity.this, "提现失败");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (JSONException e) {
                // A failure while building the body closes the loading dialog opened just above,
                // since no request was sent.
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }

    }

    /**
     * 获取提现规则
     */
    public void getWithDrawalsRule() {
        // Fetches minMoney, cycle, maxWithdrawalsCount and withdrawalsCount and posts message 2.
        // An error posts message 0 with the HTTP code or 0; both paths set flag2 first.
        if (NetworkUtils.isNetworkAvailable(this)) {


            String url = Global.UrlApi + "api/v2/account/withdrawalsInfo";

            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", userId);
            header.put("AccessToken", userToken);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // All four keys are read with getInt, so a missing or non-numeric key
                        // jumps to the catch below and no message 2 is posted.
                        minMoney = json.getInt("minMoney");
                        cycle = json.getInt("cycle");
                        maxWithdrawalsCount = json.getInt("maxWithdrawalsCount");
                        withdrawalsCount = json.getInt("withdrawalsCount");
                        flag2 = true;
                        mHandler.sendEmptyMessage(2);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    flag2 = true;
                    if (ex instanceof HttpException) {
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        msg.obj = responseCode;
                    } else {
                        msg.obj = 0;
                    }
                    mHandler.sendMessage(msg);
                }
                @Override
                public void onFinished() {
                }
            });
        } else {
            // Unlike getCardList, the no-network path here leaves the loading dialog to the card
            // request.
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * 银行卡筛选
     */
    private void showBankDialog() {

        // The picker is built once and reused on later taps, and its adapter is handed the same
        // list field that case 1 of the handler refills.
        if (dialogtext == null) {

            View textviews = LayoutInflater.from(this).inflate(R.layout.dialog_seclet_bankcard, null);


            ((TextView) textviews.findViewById(R.id.title_text)).setText("选择银行卡");

            ListView select_bankcard_list = (ListView) textviews.findViewById(R.id.select_bankcard_list);
            SelectBankListAdapter adapter = new SelectBankListAdapter(list, AccountIntoActivity.this);
            select_bankcard_list.setAdapter(adapter);
            select_bankcard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a new row moves the flag from the old card to the new one and
                    // refreshes the card row and userBankCardNo; picking the current row only
                    // closes the picker.
                    if (position != indexposition) {

                        final BankCard bankCard = list.get(position);
                        BankCard previousCard = list.get(indexposition);
                        previousCard.flag = false;
                        bankCard.flag = true;
                        indexposition = position;
                        LoadingImgUtil.loadimg(bankCard.bankImg, bankcard_imageview, null, false);
                        bankcard_title.setText(bankCard.bankName);
                        userBankCardNo = bankCard.cardNo;
                        if (bankCard.bankName.contains("支付宝")) {
                            bankcard_number.setText("账号" + bankCard.cardNo);
                        } else {
                            bankcard_number.setText("尾号" + bankCard.cardNo.substring(bankCard.cardNo.length() - 4, bankCard.cardNo.length()));
                        }
                    }
                    dialogtext.dismiss();
                }
            });

            dialogtext = new Dialog(this, R.style.textDialogStyle);
            dialogtext.setContentView(textviews);
            dialogtext.setCanceledOnTouchOutside(true);
            dialogtext.show();
            // With more than four cards the picker is capped at half the screen height, e.g. 1920
            // px high gives 960 px; this is set after show() on the dialog's window.
            if (list.size() > 4) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int highly = dm.heightPixels;
                WindowManager.LayoutParams params = dialogtext.getWindow().getAttributes();
                params.height = highly * 1 / 2;
                dialogtext.getWindow().setAttributes(params);
            }
        } else {
            dialogtext.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


}
