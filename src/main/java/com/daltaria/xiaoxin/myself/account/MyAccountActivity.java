/*
 * Shows the user's account: the balance, a paged list of cash-detail entries, and buttons that
 * lead to withdrawal, bank-card management and top-up. Each server call sends the user id and
 * token as headers and reports back through mHandler. Message 0 carries an error (the status code
 * as text, or empty), 1 a new balance, 2 a page of details with its start offset in arg1, and 3
 * the account-availability reply. flag1 and flag2 mark that the balance and detail requests have
 * answered, and the loading dialog opened in onCreate is dismissed only when both are set.
 * onResume runs after onCreate and on every return, reloading the balance and restarting the list
 * from offset 0.
 */
package com.daltaria.xiaoxin.myself.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.AccountDetail;
import com.daltaria.xiaoxin.myself.adapter.AccountDescAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private TextView money;
    private Button into_button, management_button;

    private AccountDescAdapter accountDescAdapter;
    private ArrayList<AccountDetail> accountDetails;
    private View footer;

    LinearLayout hearderViewLayout;
    ArrayMap<String, String> header, body;
    private final String mPageName = "MyAccountActivity";
    /**
     * Set once the availability check has answered; from then on the top-up and withdraw taps
     * reuse the cached isAvailable for the life of this activity instead of asking again.
     */
    protected boolean flag3 = false;

    /**
     * Raw availability text from the server; only the exact string "true" lets the user top up or
     * withdraw.
     */
    private String isAvailable = "";

    private String userId = "";
    private String userToken = "";
    /**
     * isLoading blocks a second page request while one is in flight, and noData stops paging once
     * a short or 204 reply shows the list has ended. showNoData limits the no-data toast to one
     * per activity instance, since it is never set back.
     */
    private boolean isLoading = false, noData = false, showNoData = true; // 是否正在加载更多,是否还有数据
    private boolean flag1 = false;//标记信息的网络请求情况
    private boolean flag2 = false;//标记账户详情的网络请求情况
    private View topbar;
    /**
     * Set from the bank-card reply or from the card manager's result; while false, including
     * before the reply arrives, a withdraw tap goes on to the availability check.
     */
    private boolean nocard;

    /**
     * Last balance from the server, shown rounded and passed on to the withdrawal screen.
     */
    private double remainMoney = 0.00;
    private int limit = 10; // 每页条数
    /**
     * Offset of the next page to request, equal to the number of entries loaded so far: after two
     * pages of 10 it is 20.
     */
    private int start = 0; // 索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        // A 204 status means there are no more entries, so the footer is removed
                        // and paging stops.
                        if ((msg.obj).equals("204")) {

                            if (listview.getFooterViewsCount() == 1) {

                                listview.removeFooterView(footer);
                                isLoading = false;

                            }
                            noData = true;
                            DialogManager.getInstance().cancelDialog();
                            if (showNoData) {
                                CommonTools.showToast(MyAccountActivity.this, R.string.no_data);
                                showNoData = false;
                            }

                        } else {
                            if (listview.getFooterViewsCount() == 1) {
                                listview.removeFooterView(footer);
                                isLoading = false;
                            }
                            // The failure toast and the dismissal wait until both the balance and
                            // detail requests have answered. The flags are never cleared, so after
                            // the first load every later error toasts at once.
                            if (flag1 && flag2) {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(MyAccountActivity.this, R.string.fail_to_request);
                            }

                        }
                        break;
                    case 1:

                        // new BigDecimal(double) takes the exact binary value, which is then
                        // rounded half up to two places: 5.0 shows 5.00, 3.456 shows 3.46, and
                        // 0.125, exact in binary, shows 0.13.
                        money.setText(new BigDecimal(remainMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                        if (flag1 && flag2) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                    case 2:
                        // A reply whose offset differs from start is stale, such as a page
                        // requested at 10 that lands after onResume reset start to 0. It is
                        // ignored so entries are not appended twice or in the wrong place.
                        if (msg.arg1 != start) {
                            break;
                        }
                        ArrayList<AccountDetail> accountDetails = (ArrayList<AccountDetail>) msg.obj;
                        MyAccountActivity.this.accountDetails.addAll(accountDetails);
                        accountDescAdapter.notifyDataSetChanged();

                        // A page shorter than limit is the last one: 7 entries against a limit of
                        // 10 sets noData, while a full 10 keeps paging on.
                        if (accountDetails.size() < limit) {
                            noData = true;
                        } else {
                            noData = false;
                        }
                        // Advance by the count that actually arrived, so the next request starts
                        // right after the last entry shown.
                        start = start + accountDetails.size();

                        if (listview.getFooterViewsCount() == 1) {
                            listview.removeFooterView(footer);
                            isLoading = false;
                        }
                        if (flag1 && flag2) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                    case 3:
                        // The availability reply closes the dialog only if the initial loads have
                        // also answered, because the dialog from getIsAvailable and the one from
                        // onCreate both go through DialogManager.
                        if (flag1 && flag2) {
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                }
            }
        };
        DialogManager.getInstance().createLoadingDialog(MyAccountActivity.this, getString(R.string.onloading)).show();
        getCard();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("账户").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canOpen is cleared first so repeated taps cannot open the top-up screen twice;
                // the refusal and failure paths set it back.
                if (canOpen) {
                    canOpen = false;
                    if (flag3) {
                        if (!TextUtils.isEmpty(isAvailable) && isAvailable.equals("true")) {

                            Intent intent = new Intent(MyAccountActivity.this, AccountTopUpActivity.class);

                            startActivity(intent);

                        } else {

                            CommonTools.showToast(MyAccountActivity.this, "您的e学账户被冻结，无法充值，请联系客服");
                            canOpen = true;

                        }


                    } else {
                        // With no cached answer, type 1 asks the server and opens top-up from the
                        // reply.
                        getIsAvailable(1);
                    }
                }
            }
        }).setRightText("充值").build();
        listview = ((ListView) findViewById(R.id.listview));
        money = ((TextView) findViewById(R.id.money));
        into_button = ((Button) findViewById(R.id.into_button));
        management_button = ((Button) findViewById(R.id.management_button));


        // The loading-more row: onScroll adds it at the bottom, and each page reply or error
        // removes it.
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        into_button.setOnClickListener(this);
        management_button.setOnClickListener(this);


    }

    @Override
    protected void initView() {
        userId = UserPreference.getInstance(this).getUid();
        userToken = UserPreference.getInstance(this).getToken();

        accountDetails = new ArrayList<>();
        // A placeholder header is added before setAdapter and removed right after. Adding it first
        // makes the ListView wrap the adapter, so the footer added later in onScroll can show on
        // older Android versions.
        View v = new View(MyAccountActivity.this);
        accountDescAdapter = new AccountDescAdapter(accountDetails, this);
        listview.addHeaderView(v);
        listview.setAdapter(accountDescAdapter);
        listview.removeHeaderView(v);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when the list has come to rest with the footer
                // showing, no request is running and the end has not been reached. isLoading is
                // set first so further scroll events wait for the reply.
                if (!isLoading) { // 判断是否网络请求或者是不是全部
                    if (!noData) { // 还有数据，上拉触发加载更多
                        if (listview.getFooterViewsCount() == 1) { // 是否添加了脚布局
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                isLoading = true;
                                getAccountDetail(start);
                            }
                        }
                    }
                }

            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


                if (!noData) { // 有数据
                    // The footer appears only when at least a full page of 10 rows is listed and
                    // the last row is visible, so a short first list never shows it.
                    if (totalItemCount >= 10) { // 至少满一页
                        if (listview.getLastVisiblePosition() == totalItemCount - 1) { // 滑到底部
                            if (listview.getFooterViewsCount() == 0) { // 没有脚布局时添加
                                listview.addFooterView(footer);
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        getRemainMoney();
        // Paging is reset before the request so its reply, tagged with offset 0, matches start and
        // refills the cleared list.
        start = 0;
        accountDetails.clear();
        accountDescAdapter.notifyDataSetChanged();
        isLoading = false;
        noData = false;
        getAccountDetail(start);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    /**
     * 判断账户是否有效
     */

    private void getIsAvailable(final int type) {
        // The dialog is shown before the network check so the no-network branch can dismiss it.
        DialogManager.getInstance().createLoadingDialog(MyAccountActivity.this, "正在加载中...").show();
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/isAvailable";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", userId);
            header.put("AccessToken", userToken);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {


                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws if the key is missing; the catch below then leaves
                        // flag3 unset and the cached value unchanged.
                        String isAvailable = jsonObject.getString("isAvailable");
                        flag3 = true;
                        MyAccountActivity.this.isAvailable = isAvailable;
                        mHandler.sendEmptyMessage(3);


                        // type 0 is the withdraw tap and passes the balance along; any other value
                        // is the top-up tap.
                        if (type == 0) {

                            if (!TextUtils.isEmpty(isAvailable) && isAvailable.equals("true")) {

                                Intent intent = new Intent(MyAccountActivity.this, AccountIntoActivity.class);
                                intent.putExtra("remainMoney", remainMoney);
                                startActivity(intent);

                            } else {
                                CommonTools.showToast(MyAccountActivity.this, "您的e学账户被冻结，无法提现，请联系客服");
                                canOpen = true;

                            }
                        } else {

                            if (!TextUtils.isEmpty(isAvailable) && isAvailable.equals("true")) {

                                Intent intent = new Intent(MyAccountActivity.this, AccountTopUpActivity.class);

                                startActivity(intent);

                            } else {

                                CommonTools.showToast(MyAccountActivity.this, "您的e学账户被冻结，无法充值，请联系客服");
                                canOpen = true;

                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (ex instanceof org.xutils.ex.HttpException) { // 网络错误
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        Message msg = mHandler.obtainMessage();
                        // The status code travels as text so that handler case 0 can compare it
                        // with "204".
                        msg.obj = responseCode + "";
                        msg.what = 0;
                        mHandler.sendMessage(msg);

                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = "";
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                    canOpen = true;
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                }
            });

        } else {
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
            canOpen = true;
        }

    }

    /***
     * 获取用户余额
     */

    public void getRemainMoney() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/userMoney";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", userId);
            header.put("AccessToken", userToken);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If the body cannot be parsed, the old balance stays, but flag1 is still
                        // set and message 1 is still sent, so the display and dialog logic run
                        // either way.
                        remainMoney = jsonObject.getDouble("money");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    flag1 = true;
                    mHandler.sendEmptyMessage(1);


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    flag1 = true;
                    // Non-HTTP failures send an empty code, which the handler treats as a plain
                    // failure; HTTP failures send their status code.
                    if (!(ex instanceof org.xutils.ex.HttpException)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = "";
                        mHandler.sendMessage(msg);
                    }
                    if (ex instanceof org.xutils.ex.HttpException) { // 网络错误
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = responseCode + "";
                        flag1 = true;
                        mHandler.sendMessage(msg);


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
     * 请求用户账户详情信息
     */

    public void getAccountDetail(int start) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Offset and page size go in the path: start 10 with limit 10 requests
            // "userCashDetail/10/10".
            String url = Global.UrlApi + "api/v2/account/userCashDetail/" + start + "/" + limit;
            // The offset is copied into a final local so that handler case 2 can match the reply
            // against start.
            final int requestStart = start;
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", userId);
            header.put("AccessToken", userToken);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    ArrayList<AccountDetail> accountDetails = JsonUtil.getAccountDetail(result);

                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = accountDetails;
                    msg.arg1 = requestStart;
                    flag2 = true;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    flag2 = true;
                    if (!(ex instanceof org.xutils.ex.HttpException)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = "";
                        mHandler.sendMessage(msg);
                    }
                    if (ex instanceof org.xutils.ex.HttpException) { // 网络错误
                        HttpException httpEx = (HttpException) ex;
                        int responseCode = httpEx.getCode();
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = responseCode + "";
                        flag2 = true;
                        mHandler.sendMessage(msg);
                        canOpen = true;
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
     * 是否有绑定银行卡
     */
    public void getCard() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.UrlApi + "api/v2/account/bankCards";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", userId);
            header.put("AccessToken", userToken);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    // An empty body is taken to mean no bound card; any non-empty body counts as
                    // having one.
                    if (TextUtils.isEmpty(result)) {
                        nocard = true;
                    } else {
                        nocard = false;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    canOpen = true;
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.into_button:
                /**
                 * 提现
                 */

                if (canOpen) {
                    canOpen = false;

                    // Without a bound card, withdrawal stops here; with one, the availability
                    // check decides, as it does for top-up.
                    if (nocard) {
                        CommonTools.showToast(MyAccountActivity.this, "您还没有绑定银行卡");
                        canOpen = true;
                    } else {
                        if (flag3) {
                            if (!TextUtils.isEmpty(isAvailable) && isAvailable.equals("true")) {

                                Intent intent = new Intent(MyAccountActivity.this, AccountIntoActivity.class);
                                intent.putExtra("remainMoney", remainMoney);
                                startActivity(intent);

                            } else {
                                CommonTools.showToast(MyAccountActivity.this, "您的e学账户被冻结，无法提现，请联系客服");
                                canOpen = true;

                            }
                        } else {
                            // type 0 makes the reply open the withdrawal screen.
                            getIsAvailable(0);
                        }
                    }


                }


                break;
            case R.id.management_button:
                /**
                 * 管理银行卡
                 */


                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(MyAccountActivity.this, AccountBankCardManagerActivity.class);
                    // Request code 20 is matched in onActivityResult.
                    startActivityForResult(intent, 20);
                }


                break;


        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result of 21 from the card manager updates nocard. The extra defaults to false,
        // so a missing value counts as having a card.
        if (requestCode == 20 && resultCode == 21) {
            nocard = data.getBooleanExtra("nocard", false);
        }

    }


}
