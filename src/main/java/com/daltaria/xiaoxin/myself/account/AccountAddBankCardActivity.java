/*
 * Adds a bank card, or an account under the "支付宝" entry, to the signed-in user. On creation it
 * shows a loading dialog and starts two requests in parallel: one asks whether the user has a
 * payment password, the other loads the selectable banks into three parallel arrays. The flags one
 * and tow record which request has answered, so the dialog is closed only after both have. The
 * user then enters a holder name, a card number and a branch, and picks a bank. The bind button
 * runs verify, then posts the card directly or first sends the user to
 * SetUpdatePayPasswordsActivity and posts when that screen returns. A successful post sets a
 * result code chosen by the "flag" extra and finishes.
 */
package com.daltaria.xiaoxin.myself.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.myself.info.SetUpdatePayPasswordsActivity;
import com.daltaria.xiaoxin.util.ChineseLetterNumberInputFilter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomSingleChoiceDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PhoneEmailInputFilter;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.PayDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class AccountAddBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name reported to the analytics agent in onResume and onPause, so start and end events
     * pair up under one name.
     */
    private final String mPageName = "AccountAddBankCardActivity";
    private View topbar;
    public Timer timer = new Timer();
    public TimerTask task;
    public int second = 90;
    private Button bangdingrequest;
    private EditText name_title, num_title, bank_kh_title;
    private RelativeLayout title_0, title_kh;
    private ImageView img_delete, img_delete2, img_delete3, iv_four;
    private TextView card_title;
    /**
     * Password-entry dialog built by setIntopassword. A new one replaces the old each time it is
     * called.
     */
    private PayDialog dialog;
    /**
     * Payment password sent as "payPass" by addBankCard. It starts empty and is filled only when
     * the PayDialog listener fires.
     */
    private String passwordstr1 = "";
    private int count = 1;
    /**
     * Set from the payPassword request. It stays false until that request succeeds, so a bind tap
     * before the answer arrives takes the "no password" branch.
     */
    private boolean payPassExists = false;
    /**
     * Copied from the "flag" intent extra. It picks the result code on success: 0 gives 11, 1
     * gives 60, and any other value sets no result and leaves the screen open.
     */
    private int flag = 0;

    /**
     * The current bank choice. bankTitle being empty is what verify treats as "no bank chosen",
     * and bankId is posted as "bankCardType".
     */
    protected String bankTitle, bankId, bankImg;
    /**
     * Index of the last accepted bank. It is passed back to the choice dialog as the preselected
     * row.
     */
    private int whichId = 0;
    /**
     * Filled together by getBankNameAndId, so index i in all three arrays describes the same bank.
     * They stay null until that request succeeds.
     */
    private String[] bankNames = null;
    private String[] bankIds = null;
    private String[] bankImgs = null;

    /**
     * Set when the payPassword request and the bank-list request have answered. The loading dialog
     * is cancelled only when both are true.
     */
    private boolean one = false;
    private boolean tow = false;
    private String userId = "";
    private String userToken = "";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_add_bankcard_activity);
        AppManager.getInstance().addActivity(this);

        Intent intent = getIntent();
        // A missing extra defaults to 0, which makes a successful add return result code 11.
        flag = intent.getIntExtra("flag", 0);

        // Handler for results posted from network callbacks. The guard skips the work once the
        // activity is gone or finishing, so no dialog or toast is touched on a dead window.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        if (AccountAddBankCardActivity.this.dialog != null) {
                            AccountAddBankCardActivity.this.dialog.dismiss();
                        }
                        setIntopassword("确认提现密码");
                        break;
                    // The bank list loaded. The shared dialog is closed only if the payPassword
                    // request has answered too.
                    case 5:
                        if(one && tow){
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                    // The bank list failed. The same both-answered rule applies before closing the
                    // dialog, and the failure toast is shown regardless.
                    case 6:
                        if(one && tow){
                            DialogManager.getInstance().cancelDialog();
                        }
                        CommonTools.showToast(AccountAddBankCardActivity.this,R.string.fail_to_request);
                        break;

                }
            }

        };
        // Views must be bound before initView, which attaches listeners and filters to them.
        findViewById();
        initView();
        // One loading dialog covers both requests below. Each request sets its own flag, and
        // whichever answers last closes the dialog.
        DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        judgePayPassExists();
        getBankNameAndId();
    }

    @Override
    protected void findViewById() {
        // The top bar's left button simply finishes the screen without setting a result.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("添加银行卡")
                .build();

        bangdingrequest = (Button) findViewById(R.id.bangdingrequest);
        bangdingrequest.setOnClickListener(this);
        name_title = (EditText) findViewById(R.id.name_title);
        num_title = (EditText) findViewById(R.id.num_title);
        title_0 = (RelativeLayout) findViewById(R.id.title_0);
        card_title = (TextView) findViewById(R.id.card_title);
        bank_kh_title = (EditText) findViewById(R.id.bank_kh_title);
        title_kh = (RelativeLayout) findViewById(R.id.title_kh);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        img_delete2 = (ImageView) findViewById(R.id.img_delete2);
        img_delete2.setOnClickListener(this);

        img_delete3 = (ImageView) findViewById(R.id.img_delete3);
        img_delete3.setOnClickListener(this);
        iv_four = (ImageView) findViewById(R.id.img_four);

    }

    @Override
    protected void initView() {
        // The uid and token are read once here and sent as the "Uid" and "AccessToken" headers on
        // every request in this screen.
        userId = UserPreference.getInstance(this).getUid();
        userToken = UserPreference.getInstance(this).getToken();
        title_0.setOnClickListener(this);
        // Each of the three inputs has a watcher with the same shape: its clear icon is shown only
        // while the field has text, and hidden again when it is emptied.
        name_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        img_delete.setVisibility(View.GONE);
                    } else {
                        img_delete.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Holder name is capped at 10 characters, and its characters also go through
        // ChineseLetterNumberInputFilter.
        name_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new ChineseLetterNumberInputFilter()});
        num_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        img_delete2.setVisibility(View.GONE);
                    } else {
                        img_delete2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The card number field is shared by bank cards and 支付宝 accounts, so it is filtered by
        // PhoneEmailInputFilter rather than limited to digits.
        num_title.setFilters(new InputFilter[]{new PhoneEmailInputFilter()});

        bank_kh_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        img_delete3.setVisibility(View.GONE);
                    } else {
                        img_delete3.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The branch field allows up to 50 characters, passed through the same filter as the
        // holder name.
        bank_kh_title.setFilters(new InputFilter[]{new ChineseLetterNumberInputFilter(), new InputFilter.LengthFilter(50)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_delete:
                name_title.setText("");
                break;
            case R.id.img_delete2:
                num_title.setText("");
                break;
            case R.id.title_0:
                // Tapping the bank row before the list has loaded, or when it came back empty,
                // shows a toast instead of the choice dialog.
                if(bankNames == null || bankNames.length == 0 ){
                    CommonTools.showToast(this,"无法获取银行卡信息");
                    return;
                }

                String titleName = "选择银行";
                CustomSingleChoiceDialog.getInstance().setSingleChoiceItems(this, bankNames, titleName, whichId, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        // A bank can be chosen only if the number typed so far is all digits,
                        // unless the chosen entry contains "支付宝". For example "6222abc" with a
                        // normal bank clears the current choice. An empty number counts as
                        // digits-only in TextUtils, so picking first is allowed.
                        if(!TextUtils.isDigitsOnly(num_title.getText().toString()) && !bankNames[which].contains("支付宝")){
                            CommonTools.showToast(getApplicationContext(),"银行卡号必须是纯数字");
                            bankTitle = "";
                            bankId = "";
                            card_title.setText("");
                            CustomSingleChoiceDialog.getInstance().cancelAlertDialog();
                        }else{
                            // The three arrays are read at the same index, which relies on
                            // getBankNameAndId filling them in step.
                            bankTitle = bankNames[ which ];
                            bankId = bankIds[which];
                            bankImg = bankImgs[which];
                            card_title.setText(bankTitle);
                            whichId = which;
                            // The 支付宝 entry hides the branch row and the fourth icon. Other banks
                            // show the branch row again but leave that icon as it is.
                            if (bankTitle.equals("支付宝")) {
                                title_kh.setVisibility(View.GONE);
                                iv_four.setVisibility(View.GONE);
                            } else {
                                title_kh.setVisibility(View.VISIBLE);
                            }

                            CustomSingleChoiceDialog.getInstance().cancelAlertDialog();
                        }

                    }
                }, null).show();

                break;
            case R.id.img_delete3:
                bank_kh_title.setText("");
                break;
            case R.id.bangdingrequest:
                // The keyboard is hidden before validation so toasts from verify are not covered.
                CommonTools.hideInput(name_title);
                if (verify()) {
                    // With a payment password the card is posted at once. Without one, the dialog
                    // offers to open the password screen, and onActivityResult posts the card when
                    // it returns.
                    if(payPassExists){
                        addBankCard();
                    }else{
                        CustomAlertDialog.getInstance().createAlertDialog(this, "您没有设置支付密码，是否前往设置？", "取消", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request code 10 is what onActivityResult checks, together with
                                // result code 20, before it calls addBankCard.
                                Intent intent = new Intent(AccountAddBankCardActivity.this, SetUpdatePayPasswordsActivity.class);
                                startActivityForResult(intent, 10);
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
                    }
                }
                break;
        }
    }

    /**
     * 设置提现密码
     */
    public void setIntopassword(String title) {
        // Builds a fresh PayDialog. When the user finishes entering the password, the value is
        // stored in passwordstr1, the dialog closes and the card is posted with it.
        dialog = new PayDialog(this, title, "", "");
        dialog.setGetStrListener(new PayDialog.GetStrListener() {

            @Override
            public void getStrListener() {
                passwordstr1 = dialog.getpasswordStr();
                dialog.dismiss();
                addBankCard();
            }
        });
        dialog.show();

    }

    /**
     * 弹框，背景灰色效果
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported as a toast. It returns
     * true only when every check passes.
     */
    public boolean verify() {
        boolean flag = false;
        // A name made only of tabs or line breaks counts as empty and is cleared from the field.
        if (TextUtils.isEmpty(name_title.getText().toString())||name_title.getText().toString().matches("[\r\n\t]+")) {
            name_title.setText(null);
            CommonTools.showToast(this, "请输入持卡人姓名");
        } else if (TextUtils.isEmpty(num_title.getText().toString())) {
            CommonTools.showToast(this, "请输入正确的银行卡号");
        } else if (TextUtils.isEmpty(bankTitle)) {
            CommonTools.showToast(this, "请选择银行类型");
        } else if (!bankTitle.contains("支付宝") && (TextUtils.isEmpty(bank_kh_title.getText().toString().trim())||bank_kh_title.getText().toString().matches("[\r\n\t]+"))) {
            bank_kh_title.setText(null);
            CommonTools.showToast(this, "请输入开户所在银行");
        } else if (!bankTitle.contains("支付宝") && (num_title.getText().toString().trim().length()<16||num_title.getText().toString().trim().length()>21)) {
            CommonTools.showToast(this, "银行卡格式不正确");
        } else if (bankTitle.contains("支付宝") && !CommonTools.isEmailOrPhone(num_title.getText().toString().trim())) {
            CommonTools.showToast(this, "支付宝账号格式不正确");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Loads the bank list without showing a dialog of its own. Its results reach the handler as
     * message 5 on success and 6 on failure.
     */
    public void getBankNameAndId(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/sysbanks";
            ArrayMap<String, String> header = new ArrayMap<>(2);
            header.put("Uid", userId);
            header.put("AccessToken", userToken);

            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // tow is set before parsing so the loading dialog can close even if the body
                    // turns out to be unusable.
                    tow = true;
                    if (result != null && !result.equals("")) {
                        try {
                            // The response must be an object whose "dictBankBean" array holds
                            // entries with "id", "name" and "img". A missing key throws, and the
                            // exception is caught below.
                            JSONArray dictBankBean = new JSONObject(result).getJSONArray("dictBankBean");

                            if (dictBankBean != null && !dictBankBean.equals("")) {
                                // The arrays are replaced with fresh ones sized to the response,
                                // so a repeated load does not keep stale entries.
                                bankNames = new String[dictBankBean.length()];
                                bankIds = new String[dictBankBean.length()];
                                bankImgs = new String[dictBankBean.length()];

                                for (int i = 0;i < dictBankBean.length(); i++) {
                                    JSONObject arrObj = dictBankBean.getJSONObject(i);
                                    bankIds[i]= arrObj.getString("id");
                                    bankNames[i] = arrObj.getString("name");
                                    bankImgs[i] = arrObj.getString("img");
                                }
                                // Sent only after all arrays are filled, so the handler and the
                                // bank row never see half-built arrays.
                                mHandler.sendEmptyMessage(5);
                            } else {
                                mHandler.sendEmptyMessage(6);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request still counts as answered, so the dialog-closing rule can
                    // complete.
                    tow = true;
                    mHandler.sendEmptyMessage(6);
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
     * Asks the server whether a payment password is set. The request is started from a MyThread
     * and the result is stored in payPassExists.
     */
    public void judgePayPassExists() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new MyThread(this) {
                @Override
                public void run() {
                    super.run();
                    // The same finishing guard as in the handler, so no request starts once the
                    // screen is closing.
                    if(activity == null || activity.isFinishing()) {
                        return;
                    }
                    String url = Global.UrlApi + "api/v2/account/payPassword";

                    ArrayMap<String,String> header = new ArrayMap<>(2);
                    header.put("Uid",userId);
                    header.put("AccessToken",userToken);

                    NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // one is set before parsing, so a bad body still lets the loading
                                // dialog close.
                                one = true;
                                JSONObject json = new JSONObject(result);
                                // Only the exact string "false" means no password. Any other value
                                // sets true, and a missing key leaves the previous value.
                                if(json.getString("payPassExists").equals("false")){
                                    payPassExists = false;
                                } else {
                                    payPassExists = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Closes the shared dialog here directly if the bank list has already
                            // answered. Otherwise that request's handler message closes it.
                            if(one && tow){
                                DialogManager.getInstance().cancelDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            // Errors also count as answered. The error is logged through
                            // CommonTools and a failure toast is shown.
                            one = true;
                            if(one && tow){
                                DialogManager.getInstance().cancelDialog();
                            }
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }.start();

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * 添加银行卡
     */
    public void addBankCard() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A new loading dialog covers the post. Every callback path below cancels it before
            // any toast.
            DialogManager.getInstance().createLoadingDialog(AccountAddBankCardActivity.this, "正在添加中...").show();
            try {
                // Body fields are trimmed except payPass. The branch is sent even for 支付宝, where
                // its row is hidden.
                JSONObject json = new JSONObject();
                json.put("bankCardNo", num_title.getText().toString().trim());
                json.put("userRealName", name_title.getText().toString().trim());
                json.put("payPass", passwordstr1);
                json.put("bankCardType", bankId);
                json.put("subBranch", bank_kh_title.getText().toString().trim());

                String url = Global.UrlApi + "api/v2/account/createBankCard";

                ArrayMap<String,String> header = new ArrayMap<>(2);
                header.put("Uid",userId);
                header.put("AccessToken",userToken);

                NetConnectTools.getInstance().postData(url, header, null, json.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        String result1 = "";
                        try {
                            // The dialog is cancelled before parsing, so a body without "status"
                            // still closes it and falls through to the failure toast.
                            DialogManager.getInstance().cancelDialog();
                            result1 = new JSONObject(result).getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the exact status "success" counts as added. Any other value, or a
                        // parse failure leaving an empty string, shows "添加失败".
                        if (result1 != null && result1.equals("success")) {
                            CommonTools.showToast(getApplicationContext(), "添加成功");
                            if(flag == 0){
                                setResult(11);
                                finish();
                            }else if(flag == 1){
                                setResult(60);
                                finish();
                            }
                        } else {
                            CommonTools.showToast(getApplicationContext(), "添加失败");
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // HTTP errors and other failures are handled apart. Only HTTP status 500
                        // is read further, and other HTTP codes just close the dialog.
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            int responseCode = httpEx.getCode();
                            String errorResult = httpEx.getResult();
                            DialogManager.getInstance().cancelDialog();
                            if (responseCode == 500){
                                try {
                                    JSONObject json = new JSONObject(errorResult);
                                    if(json != null){
                                        JSONObject obj = json.getJSONObject("error");
                                        if(obj != null){
                                            String key = obj.getString("key");
                                            // An error key of "api.account.card.careIsExists"
                                            // means the card is already bound. It gets its own
                                            // toast and returns before the generic one.
                                            if(key!= null && key.equals("api.account.card.careIsExists")){
                                                CommonTools.showToast(getApplicationContext(), "该银行卡已存在");
                                                return;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached for 500 responses with another key or an unparsable
                                // body.
                                CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                            }
                        } else {
                            // Non-HTTP failures, such as a network fault, just close the dialog
                            // and show the generic failure.
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }

                    }

                    @Override
                    public void onFinished() {
                    }
                });

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues the bind flow only when the password screen was opened with request code 10
        // and reports result code 20. Other results leave the form untouched.
        if (requestCode == 10 && resultCode == 20) {
            addBankCard();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking for this screen, ended by the matching calls in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends page tracking for this screen, paired with the start in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
