/*
 * Runs the points mall screen: it shows the user's points balance, a medal strip, a horizontal row
 * of real products and a paged grid of exchangeable goods, and lets the user exchange goods, give
 * them to a friend or claim a daily sign-in reward. onCreate shows one loading dialog and fires
 * several requests at once; their callbacks either update lists directly or post to mHandler, and
 * each sets one of the flag fields so that the dialog closes once flag through flag4 are all true.
 * Exchange and give go through a quantity dialog, whose StepListener or SureListener decides the
 * next step, and a success dialog follows once the affected list has been reloaded. Paging state
 * lives in start, limit, hasData and isLoading, which the scroll listener and the handler share.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.model.SignIn;
import com.daltaria.xiaoxin.msg.main.MsgCenterActivity;
import com.daltaria.xiaoxin.myself.adapter.ProductExchangeAdapter;
import com.daltaria.xiaoxin.myself.adapter.ScoreMallAdapter;
import com.daltaria.xiaoxin.myself.adapter.ScoreRecyclerViewAdapter;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.BottomLoadingScrollView;
import com.daltaria.xiaoxin.view.NoScrollGridView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.ScoreItemDecoration;
import com.daltaria.xiaoxin.view.waveheader.HeaderWaveHelper;
import com.daltaria.xiaoxin.view.waveheader.HeaderWaveView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * Implements View.OnClickListener so that every header entry wired in findViewById lands in the
 * single onClick switch, keyed by view id.
 */
public class ScoreMallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The same key goes to the analytics page start call in onResume and the page end call in
     * onPause, so both calls must use this one string.
     */
    private final String mPageName = "ScoreMallActivity";
    private TextView tv_rule;
    private RecyclerView medal_gridview;
    private NoScrollGridView exchange_gridview;
    private ImageView img, remove, add;
    private RelativeLayout topbar;
    private TextView tv_more_product;
    private LinearLayout detail, get_score;
    private Button recharge, cancel, sure;
    private TextView title, desc, score, input, num_tv, ebill;
    private EditText num;
    private RectImageView icon;
    private View view_dividertwo;
    private TextView name;
    private LinearLayout choosenum, ll_task, ll_myorder;
    private View view_myorder_divider;
    private ListView list;
    private ScoreRecyclerViewAdapter scoreRecyclerViewAdapter;
    private ScoreMallAdapter exchangeAdapter;
    private ArrayList<Goods> medalList, exchangeList;
    private BottomLoadingScrollView scrollView;
    private Dialog dialog, successDialog;
    /**
     * Holds the account availability string stored by the case 5 handler branch. Only the exact
     * value "true" allows recharge, exchange and give. While it is still empty, before that answer
     * arrives, every such attempt shows the frozen-account toast instead.
     */
    private String isAvailable = "";
    private RelativeLayout no_data;
    /**
     * count is the quantity of the last exchange or gift, and showSuccessPopup reads it for its
     * quantity and cost lines. userScore is the balance: getUserScore sets it from the server, and
     * exchange success and sign-in then adjust it locally.
     */
    private int count = 0, userScore = 0;//兑换或赠送勋章的数量,用户的总积分
    private HeaderWaveHelper mHeaderWaveHelper;
    /**
     * flag to flag4 mark that the medal request, the goods page, the user score, the availability
     * answer (or any failure) and the sign-in data have come back. The loading dialog from
     * onCreate is cancelled only when all five are true. flag5 is true only while today's reward
     * can still be claimed.
     */
    private boolean flag = false, flag1 = false, flag2 = false, flag3 = false, flag4 = false, flag5 = false;
    /**
     * isLoading blocks a second page request while one is running. isShowPopup tells the case 2
     * branch that a goods exchange just succeeded, so the refresh must end with the success
     * dialog. hasData stays true while the last page came back full.
     */
    private boolean isLoading = false, isShowPopup = false, hasData = false;
    /**
     * start is the offset of the next page and grows by each page's size. limit is both the page
     * size sent to the server and the size that decides whether more pages may exist.
     */
    private int start = 0, limit = 20;
    /**
     * Loading footer inflated once in findViewById; it is added to and removed from the scroll
     * view's first child around each page request.
     */
    private View footer;
    /**
     * Goods of the exchange that just succeeded, kept so the success dialog can show it after the
     * medal or goods list has been reloaded.
     */
    private Goods flagGoods;
    private SignIn signIn;//签到数据
    /**
     * Manager from onCreate and the last built notification, both used by showNotification.
     */
    private Notification msgNotification = null;
    private NotificationManager msgNotificatiomanager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_scoremall);
        msgNotificatiomanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every result that changes the goods list or the score text comes through here as a
        // message code. 0 appends a page, 1 refreshes medals, 2 replaces the goods list, 3 reports
        // a failure, 4 shows the score, 5 stores availability, and 7 and 8 follow a successful
        // medal or goods exchange.
        mHandler = new BaseActivity.MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the screen started finishing are dropped, so no view
                // of a closing activity is touched.
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 0: {//加载更多商品
                            ArrayList<Goods> list = (ArrayList) msg.obj;
                            // A full page, for example 20 items with limit 20, means another page
                            // may exist; a short one, such as 7 items, ends paging.
                            hasData = list.size() == limit;
                            // A page fetched from offset 0 replaces the old list instead of being
                            // appended to it.
                            if (start == 0) {
                                exchangeList.clear();
                            }
                            exchangeList.addAll(list);
                            // The next offset moves past what arrived: with start 20 and a page of
                            // 7 items, start becomes 27.
                            start = start + list.size();
                            exchangeAdapter.notifyDataSetChanged();
                            isLoading = false;
                            ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                            break;
                        }
                        case 1: {
                            scoreRecyclerViewAdapter.notifyDataSetChanged();
                            if (flag && flag1 && flag2 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            // obj must be an Integer here. The value 1 marks a refresh that
                            // follows a medal exchange, so the success dialog is shown for
                            // flagGoods.
                            int type = (Integer) msg.obj;
                            if (type == 1) {
                                DialogManager.getInstance().cancelDialog();
                                showSuccessPopup(flagGoods, 2);
                            }
                            break;
                        }
                        case 2: {//刷新商品列表
                            ArrayList<Goods> list = (ArrayList) msg.obj;
                            hasData = list.size() == limit;
                            // Reset and then advance, so that after a refresh the next page starts
                            // right after the items just shown: 20 for a full first page.
                            start = 0;
                            start = start + list.size();
                            exchangeList.clear();
                            exchangeList.addAll(list);
                            // The empty placeholder appears only when both the goods list and the
                            // medal list are empty.
                            if (exchangeList.size() <= 0 && medalList.size() <= 0) {
                                no_data.setVisibility(View.VISIBLE);
                            } else {
                                no_data.setVisibility(View.GONE);
                            }
                            exchangeAdapter.notifyDataSetChanged();
                            if (flag && flag1 && flag2 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            // Cleared before the dialog is shown, so a later plain refresh does
                            // not show the success dialog again.
                            if (isShowPopup) {
                                isShowPopup = false;
                                DialogManager.getInstance().cancelDialog();
                                showSuccessPopup(flagGoods, 2);
                            }
                            break;
                        }
                        case 3://请求失败
                            // A failure from any request counts toward flag3, so the loading
                            // dialog can still close when the other flags are set.
                            flag3 = true;
                            if (flag && flag1 && flag2 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            CommonTools.showToast(ScoreMallActivity.this, R.string.fail_to_request);
                            // If a page load was in progress, its footer is removed and paging is
                            // allowed again.
                            if (isLoading) {
                                isLoading = false;
                                ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                            }
                            break;
                        case 4://用户积分
                            // Balances longer than five digits are cut and the unit label is
                            // hidden: 123456 shows as 12345..., while 99999 shows in full with the
                            // label.
                            if (String.valueOf(userScore).length() > 5) {
                                ebill.setVisibility(View.GONE);
                                name.setText(String.valueOf(userScore).substring(0, 5) + "...");
                            } else {
                                name.setText("" + userScore);
                                ebill.setVisibility(View.VISIBLE);
                            }
                            if (flag && flag1 && flag2 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            break;
                        case 5://账户是否可用
                            flag3 = true;
                            // The stored string is compared with "true" by the exchange, give and
                            // recharge handlers.
                            isAvailable = (String) msg.obj;
                            if (flag && flag1 && flag2 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            break;
                        case 7://兑换勋章成功
                            // Medal success: the medals are reloaded with type 1 so that getMedal
                            // shows the success dialog once the list is back. The balance text is
                            // redrawn from the locally reduced userScore, and a notification is
                            // posted.
                            flagGoods = (Goods) msg.obj;
                            getMedal(1);
                            if (String.valueOf(userScore).length() > 5) {
                                ebill.setVisibility(View.GONE);
                                name.setText(String.valueOf(userScore).substring(0, 5) + "...");
                            } else {
                                name.setText("" + userScore);
                                ebill.setVisibility(View.VISIBLE);
                            }
                            showNotification();
                            break;
                        case 8://兑换商品成功
                            // Goods success: isShowPopup is set before the first page is reloaded
                            // with code 2, so the case 2 branch shows the success dialog once the
                            // refreshed list arrives.
                            isShowPopup = true;
                            flagGoods = (Goods) msg.obj;
                            getExchange(2, limit, 0);
                            if (String.valueOf(userScore).length() > 5) {
                                ebill.setVisibility(View.GONE);
                                name.setText(String.valueOf(userScore).substring(0, 5) + "...");
                            } else {
                                name.setText("" + userScore);
                                ebill.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // Views must be bound before initView creates the lists and adapters that the request
        // callbacks fill. The loading dialog is shown before the requests start so that their
        // callbacks have a dialog to cancel.
        findViewById();
        initView();
        DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        getMedal(0);
        getRealProduct();
        // start is still 0 at this point, so this loads the first page and replaces the list
        // through code 2.
        getExchange(2, limit, start);
        getIsAvailable();
        getSignIndata();
    }

    /**
     * Broadcast action that makes this screen reload the real products; dealWithBroadcastAction
     * handles it.
     */
    public final static String UPDATEREALPRODUCT = "updaterealproduct";
    RecyclerView rv_product_exchange;
    ProductExchangeAdapter productExchangeAdapter;
    private ArrayList<Goods> productList;

    @Override
    public ArrayList<String> setBroadcastAction() {
        ArrayList<String> actionList = new ArrayList<>();
        actionList.add(UPDATEREALPRODUCT);
        return actionList;
    }

    @Override
    public void dealWithBroadcastAction(String action) {
        // Any action other than UPDATEREALPRODUCT is ignored.
        switch (action) {
            case UPDATEREALPRODUCT:
                getRealProduct();
                break;
        }
    }

    @Override
    protected void findViewById() {
        medal_gridview = (RecyclerView) findViewById(R.id.medal_gridview);
        exchange_gridview = (NoScrollGridView) findViewById(R.id.exchange_gridview);
        tv_more_product = (TextView) findViewById(R.id.tv_more_product);
        icon = (RectImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        ebill = (TextView) findViewById(R.id.ebill);
        score = (TextView) findViewById(R.id.score);
        detail = (LinearLayout) findViewById(R.id.detail);
        get_score = (LinearLayout) findViewById(R.id.get_score);
        recharge = (Button) findViewById(R.id.recharge);
        scrollView = (BottomLoadingScrollView) findViewById(R.id.scrollview);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        // The footer has no parent when it is inflated, so it can be attached to the scroll
        // content at each page load.
        footer = View.inflate(this, R.layout.footer, null);
        ll_task = (LinearLayout) findViewById(R.id.ll_task);
        view_dividertwo = findViewById(R.id.view_dividertwo);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        HeaderWaveView waveView = (HeaderWaveView) findViewById(R.id.header_wave_view);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The wave header gets its two colours here; its animation runs from onResume until
        // onPause.
        mHeaderWaveHelper = new HeaderWaveHelper(waveView, Color.parseColor("#f5ab8c"), Color.parseColor("#ea7f18"), imageView);
        get_score.setOnClickListener(this);
        detail.setOnClickListener(this);
        recharge.setOnClickListener(this);
        tv_rule.setOnClickListener(this);
        ll_task.setOnClickListener(this);
        tv_more_product.setOnClickListener(this);
        int type = UserPreference.getInstance(this).getType();
        // Only user types 2 and 3 see the daily task entry. For any other type the entry and the
        // divider next to it are hidden.
        if (type == 2 || type == 3) {
            ll_task.setVisibility(View.VISIBLE);
        } else {
            ll_task.setVisibility(View.GONE);
            view_dividertwo.setVisibility(View.GONE);
        }
        ll_myorder = (LinearLayout) findViewById(R.id.ll_myorder);
        view_myorder_divider = findViewById(R.id.view_myorder_divider);
        ll_myorder.setOnClickListener(this);
        rv_product_exchange = (RecyclerView) findViewById(R.id.rv_product_exchange);
        // The real products scroll horizontally; initView attaches their adapter.
        rv_product_exchange.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void initView() {
        // Builds the top bar: the left button closes the screen, and the right button opens
        // recharge only when the account is available.
        new TopBarBuilder(findViewById(R.id.top_layout_header))
            .setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            })
            .setTitle(getString(R.string.myself_mall))
            .setTitle(getString(R.string.get_score))
            .setRightText(getString(R.string.recharge))
            .setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canOpen comes from BaseActivity and is cleared before navigating, so a quick
                    // second tap opens nothing. On the frozen path it is set back at once, because
                    // nothing was opened.
                    if (canOpen) {
                        canOpen = false;
                        if (!isAvailable.equals("true")) {
                            CommonTools.showToast(ScoreMallActivity.this, "您的e学账户被冻结，无法充值，请联系客服");
                            canOpen = true;
                        } else {
                            Intent intent = new Intent(ScoreMallActivity.this, RechargeActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        // The callbacks below fill these list objects in place and then notify the adapters, so
        // the lists must exist before any request is sent.
        medalList = new ArrayList<Goods>();
        exchangeList = new ArrayList<Goods>();
        scoreRecyclerViewAdapter = new ScoreRecyclerViewAdapter(this, medalList);
        exchangeAdapter = new ScoreMallAdapter(this, exchangeList);
        medal_gridview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        medal_gridview.setAdapter(scoreRecyclerViewAdapter);
        medal_gridview.addItemDecoration(new ScoreItemDecoration(this, 0));
        productList = new ArrayList<>();
        rv_product_exchange.addItemDecoration(new ScoreItemDecoration(this, 0));
        productExchangeAdapter = new ProductExchangeAdapter(this, productList);
        rv_product_exchange.setAdapter(productExchangeAdapter);
        productExchangeAdapter.setExchangeListener(new ProductExchangeAdapter.onExchangeListener() {
            @Override
            public void exchange(int position) {
                // A real product is handled on its own detail screen, which receives the item, the
                // current balance and the availability string.
                count = 1;
                Intent intent = new Intent(ScoreMallActivity.this, ProductDetailActivity.class);
                intent.putExtra("currentgood", (Serializable) productList.get(position));
                intent.putExtra("userscore", userScore);
                intent.putExtra("isAvailable", isAvailable);
                startActivity(intent);
            }
        });
        exchange_gridview.setAdapter(exchangeAdapter);
        scoreRecyclerViewAdapter.setOnExchangeListener(new ScoreRecyclerViewAdapter.onExchangeListener() {
            @Override
            public void exchange(int position) {
                // Medal exchange opens the quantity dialog in mode 1 (exchange); a frozen account
                // gets only a toast.
                if (!isAvailable.equals("true")) {
                    CommonTools.showToast(ScoreMallActivity.this, "您的e学账户被冻结，无法兑换，请联系客服");
                } else {
                    count = 1;
                    showPopupWindow(medalList.get(position), 1);
                }
            }
        });
        exchangeAdapter.setOnExchangeListener(new ScoreMallAdapter.onExchangeListener() {
            @Override
            public void exchange(int position) {
                if (!isAvailable.equals("true")) {
                    CommonTools.showToast(ScoreMallActivity.this, "您的e学账户被冻结，无法兑换，请联系客服");
                } else {
                    count = 1;
                    showPopupWindow(exchangeList.get(position), 1);
                }
            }
        });
        exchangeAdapter.setOnGiveListener(new ScoreMallAdapter.onGiveListener() {
            @Override
            public void give(int position) {
                // Mode 2 of the quantity dialog is give, which ends in the friend picker instead
                // of an exchange request.
                if (!isAvailable.equals("true")) {
                    CommonTools.showToast(ScoreMallActivity.this, "您的e学账户被冻结，无法赠送，请联系客服");
                } else {
                    count = 1;
                    showPopupWindow(exchangeList.get(position), 2);
                }
            }
        });
        scrollView.setScrollBottomListener(new BottomLoadingScrollView.ScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // Reaching the bottom loads the next page only when the last page was full and no
                // load is running.
                if (hasData && !isLoading) {
                    isLoading = true;
                    try {
                        if (null != footer) {
                            ((LinearLayout) scrollView.getChildAt(0)).addView(footer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Code 0 makes the handler append this page at offset start.
                    getExchange(0, limit, start);
                }
            }
        });
        // The avatar URL is the base URL followed by the stored avatar path.
        LoadingImgUtil.loadimg(Global.baseURL + UserPreference.getInstance(this).getAvatar(), icon, null, true);
    }

    //获取勋章数据
    public void getMedal(final int type) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject json = new JSONObject();
                JSONObject obj = new JSONObject();
                obj.put("type", 1);
                json.put("searchParams", obj);
                NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/products",
                        header, null, json.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                // An empty body still sets flag, so the loading dialog can close,
                                // and tells the user that no medals were found.
                                if (!TextUtils.isEmpty(result)) {
                                    medalList.clear();
                                    medalList.addAll(JsonUtil.getGoods(result, 1));
                                    flag = true;
                                    scoreRecyclerViewAdapter.notifyDataSetChanged();
                                    if (flag && flag1 && flag2 && flag3 && flag4) {
                                        DialogManager.getInstance().cancelDialog();
                                    }
                                    // After an exchange the dialog is cancelled directly, whatever
                                    // the other flags say, before the success dialog opens.
                                    if (type == 1) {
                                        DialogManager.getInstance().cancelDialog();
                                        showSuccessPopup(flagGoods, 2);
                                    }
                                } else {
                                    flag = true;
                                    if (flag && flag1 && flag2 && flag3 && flag4) {
                                        DialogManager.getInstance().cancelDialog();
                                    }
                                    CommonTools.showToast(getApplicationContext(), "没有找到勋章信息");
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                flag = true;
                                if (flag && flag1 && flag2 && flag3 && flag4) {
                                    DialogManager.getInstance().cancelDialog();
                                }
                                // Code 3 shows the failure toast and sets flag3.
                                mHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a network, flag is set and the loading dialog is cancelled at once, whatever
            // the other requests are doing.
            flag = true;
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Loads the real products (searchParams type 2), newest first by createTime. It runs from
     * onCreate, from every onResume and on the UPDATEREALPRODUCT broadcast, and sets no flag.
     */
    public void getRealProduct() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject json = new JSONObject();
                JSONObject obj = new JSONObject();
                obj.put("type", 2);
                json.put("searchParams", obj);
                JSONObject obj2 = new JSONObject();
                obj2.put("orderField", "createTime");
                obj2.put("orderType", "desc");
                json.put("orderParams", obj2);
                NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/products",
                        header, null, json.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                // An empty body leaves the current product row as it was.
                                if (!TextUtils.isEmpty(result)) {
                                    productList.clear();
                                    productList.addAll(JsonUtil.getGoods(result, 2));
                                    productExchangeAdapter.replaceAll(productList);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                // A failure still goes through code 3, which sets flag3 and shows
                                // the failure toast.
                                mHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Loads one page of goods (searchParams type 0). type becomes the handler code: 0 appends at
     * offset start, 2 replaces the list. The parameters limit and start shadow the fields of the
     * same names.
     */
    public void getExchange(final int type, int limit, int start) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject json = new JSONObject();
                JSONObject obj = new JSONObject();
                obj.put("type", 0);
                json.put("searchParams", obj);
                json.put("limit", limit);
                json.put("start", start);
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/products", header, null, json.toString(),
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    ArrayList<Goods> list = JsonUtil.getGoods(result, 0);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = type;
                                    msg.obj = list;
                                    // flag1 is set before the message is posted, so the handler's
                                    // all-flags check already counts this request.
                                    flag1 = true;
                                    mHandler.sendMessage(msg);
                                } else {
                                    flag1 = true;
                                    if (flag && flag1 && flag2 && flag3 && flag4) {
                                        DialogManager.getInstance().cancelDialog();
                                    }
                                    // An empty body is treated as no more goods: a toast is shown
                                    // and the footer removed.
                                    CommonTools.showToast(getApplicationContext(), "没有更多商品了哦");
                                    ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                flag1 = true;
                                // Errors set flag1 and go through the common failure code 3.
                                mHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Hands mHandler to JsonUtil so the availability result can be posted back to this screen's
     * handler; without a network, only a toast is shown.
     */
    private void getIsAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JsonUtil.getIsAvailable(this, mHandler);
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Loads this month's sign-in data with an empty JSON body. It fills the streak text and
     * decides whether the reward button is active.
     */
    private void getSignIndata() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String url = Global.UrlApi + "api/v2/pointdetail/search";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                NetConnectTools.getInstance().postData(url, map, null, "{}",
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    signIn = JsonUtil.getSignIn(result);
                                    // flag4 is set on every answer, parsed or not, so the loading
                                    // dialog is not held open by this request.
                                    flag4 = true;
                                    if (signIn != null) {
                                        score.setText("本月连续领取：" + signIn.continuecount + "天");
                                        // operFlag "0" means today's reward can still be claimed:
                                        // flag5 is set and the button switches to its active look.
                                        // Any other value leaves the button as it is.
                                        if ("0".equals(signIn.operFlag)) {
                                            flag5 = true;
                                            recharge.setText(getString(R.string.get_score));
                                            recharge.setBackgroundResource(R.mipmap.billselected);
                                            recharge.setTextColor(getResources().getColor(R.color.billselecte));
                                        }
                                    } else {
                                        // With no parsed sign-in data the button only shows the
                                        // unavailable text; flag5 stays false, so a tap does
                                        // nothing.
                                        recharge.setText("暂时无法领取");
                                    }
                                    if (flag && flag1 && flag2 && flag3 && flag4) {
                                        DialogManager.getInstance().cancelDialog();
                                    }
                                } catch (Exception e) {
                                    recharge.setText("暂时无法领取");
                                    flag4 = true;
                                    if (flag && flag1 && flag2 && flag3 && flag4) {
                                        DialogManager.getInstance().cancelDialog();
                                    }
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                recharge.setText("暂时无法领取");
                                CommonTools.outputError(ex);
                                flag4 = true;
                                if (flag && flag1 && flag2 && flag3 && flag4) {
                                    DialogManager.getInstance().cancelDialog();
                                }
                                // Network errors also report through code 3, on top of setting
                                // flag4.
                                mHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (Exception e) {
                flag4 = true;
                if (flag && flag1 && flag2 && flag3 && flag4) {
                    DialogManager.getInstance().cancelDialog();
                }
                e.printStackTrace();
            }
        } else {
            // Without a network, the button shows the unavailable text and flag4 is not set.
            recharge.setText("暂时无法领取");
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Shows the quantity dialog for goods. type 1 is exchange and type 2 is give. The dialog's
     * views go into fields, so the watcher and the listeners always act on the most recently
     * opened dialog.
     */
    public void showPopupWindow(final Goods goods, final int type) {
        View view = getLayoutInflater().inflate(R.layout.layout_mall_score_popupwindow, null);
        title = (TextView) view.findViewById(R.id.title);
        num = (EditText) view.findViewById(R.id.num);
        desc = (TextView) view.findViewById(R.id.desc);
        img = (ImageView) view.findViewById(R.id.img);
        remove = (ImageView) view.findViewById(R.id.remove);
        add = (ImageView) view.findViewById(R.id.add);
        input = (TextView) view.findViewById(R.id.input);
        cancel = (Button) view.findViewById(R.id.cancel);
        sure = (Button) view.findViewById(R.id.sure);
        choosenum = (LinearLayout) view.findViewById(R.id.choosenum);
        list = (ListView) view.findViewById(R.id.list);
        num_tv = (TextView) view.findViewById(R.id.num_tv);
        LoadingImgUtil.loadimg(Global.baseURL + goods.imgs, img, null, false);
        // Exchange has no message, so the message field is hidden. Give fills a list of preset
        // messages that the field toggles.
        if (type == 1) {
            input.setVisibility(View.GONE);
        } else {
            list.setAdapter(new ArrayAdapter(this, R.layout.layout_mall_score_message_item, R.id.tv, getResources().getStringArray(R.array.message)));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String msg = (String) parent.getItemAtPosition(position);
                    // Keeps the text after the first dot: "2.Thanks" becomes "Thanks". A message
                    // with no dot stays whole, since indexOf returns -1.
                    input.setText(msg.substring(msg.indexOf(".") + 1, msg.length()));
                }
            });
            input.setOnClickListener(new View.OnClickListener() {
                // Each dialog's listener keeps its own open state, starting closed.
                boolean isShow = false;

                @Override
                public void onClick(View v) {
                    if (isShow) {
                        list.setVisibility(View.GONE);
                        isShow = false;
                    } else {
                        list.setVisibility(View.VISIBLE);
                        isShow = true;
                    }
                }
            });
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // For goods of type 1 the quantity controls are hidden, so the count stays at the value
        // the field starts with.
        if (goods.type == 1) {
            choosenum.setVisibility(View.GONE);
            num_tv.setVisibility(View.GONE);
        }
        // Needs the inflated field to already hold at least one character, as the initial
        // quantity.
        num.setSelection(1);
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field only disables the minus button; the lower block then shows the
                // prompt and disables confirm.
                if (TextUtils.isEmpty(s.toString())) {
                    remove.setImageResource(R.mipmap.mall_score_remove);
                    remove.setEnabled(false);
                } else {
                    int n = Integer.parseInt(s.toString());
                    // Zero is replaced by 1. The setText call re-enters this watcher, which then
                    // handles n equal to 1.
                    if (n == 0) {
                        num.setText("1");
                        num.setSelection(1);
                        remove.setImageResource(R.mipmap.mall_score_remove);
                        remove.setEnabled(false);
                    } else if (n == 1) {
                        remove.setImageResource(R.mipmap.mall_score_remove);
                        remove.setEnabled(false);
                    } else if (n > 1) {
                        remove.setImageResource(R.mipmap.mall_score_remove2);
                        remove.setEnabled(true);
                    }
                    // A positive remainCount caps the quantity: with remainCount 5, typing 8 sets
                    // 5 and disables plus. A remainCount of 0 or less means no cap.
                    if (n > goods.remainCount && goods.remainCount > 0) {
                        num.setText("" + goods.remainCount);
                        num.setSelection(num.getText().toString().length());
                        add.setEnabled(false);
                    } else {
                        add.setEnabled(true);
                    }
                }
                // The cost is worked out again from the field's current text, which may have just
                // been clamped above.
                if (CommonTools.isEmpty(num.getText().toString().trim())) {
                    desc.setText("请输入数量");
                    sure.setEnabled(false);
                } else {
                    sure.setEnabled(true);
                    int n = Integer.parseInt(num.getText().toString());
                    // With price 30 and quantity 4 the cost is 120. A balance of 100 then turns
                    // confirm into a recharge button.
                    if (userScore < goods.price * n) {
                        desc.setText("所需" + goods.price * n + getString(R.string.ebill) + "，" + getString(R.string.ebill) + "不足");
                        cancel.setText("算了吧");
                        sure.setText("去充值");
                        sure.setOnClickListener(new StepListener(1, null, 0));
                    } else {
                        desc.setText("所需" + goods.price * n + getString(R.string.ebill));
                        cancel.setText("取消");
                        if (type == 1) {
                            sure.setText("确认");
                            if (goods.type == 1) {
                                // Exchange sends code 7 for medals (goods type 1) and 8 for other
                                // goods; the handler uses these codes after success.
                                sure.setOnClickListener(new SureListener(goods, 7));
                            } else {
                                sure.setOnClickListener(new SureListener(goods, 8));
                            }
                        } else {
                            sure.setText("选好友");
                            // The give count is fixed into the StepListener when it is built, so
                            // each text change replaces the listener.
                            int giveCount = 0;
                            if (!CommonTools.isEmpty(num.getText().toString().trim())) {
                                giveCount = Integer.parseInt(num.getText().toString());
                            }
                            sure.setOnClickListener(new StepListener(2, goods, giveCount));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Minus is enabled only above 1, so this step leaves at least 1.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = Integer.parseInt(num.getText().toString());
                num.setText("" + (n - 1));
                num.setSelection(num.getText().toString().length());
            }
        });
        // Plus on an empty field starts at 1. Once the count reaches remainCount, plus is disabled
        // by the watcher.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonTools.isEmpty(num.getText().toString())) {
                    num.setText("1");
                    num.setSelection(num.getText().toString().length());
                } else {
                    int n = Integer.parseInt(num.getText().toString());
                    num.setText("" + (n + 1));
                    num.setSelection(num.getText().toString().length());
                }
            }
        });
        // Sets the first state for the starting quantity, before any text change fires the
        // watcher, comparing the balance with a single unit's price.
        title.setText(goods.name);
        if (userScore < goods.price) {
            if (type == 1) {
                desc.setText(getString(R.string.ebill) + "不足，不能兑换");
            } else {
                desc.setText(getString(R.string.ebill) + "不足，不能赠送");
            }
            cancel.setText("算了吧");
            sure.setText("去充值");
            sure.setOnClickListener(new StepListener(1, null, 0));
        } else {
            desc.setText("所需" + goods.price + getString(R.string.ebill));
            cancel.setText("取消");
            if (type == 1) {
                sure.setText("确认");
                if (goods.type == 1) {
                    sure.setOnClickListener(new SureListener(goods, 7));
                } else {
                    sure.setOnClickListener(new SureListener(goods, 8));
                }
            } else {
                sure.setText("选好友");
                // Reads the field's current text as a number, so the starting value must be
                // numeric.
                sure.setOnClickListener(new StepListener(2, goods, Integer.parseInt(num.getText().toString())));
            }
        }
        // The dialog is kept in a field so that the step and confirm listeners can dismiss it; its
        // window is sized to wrap its content.
        try {
            dialog = new Dialog(this, R.style.textDialogStyle);
            dialog.setContentView(view);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽高可设置具体大小
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the non-exchange steps. 1 opens recharge, 2 opens the friend picker for a gift, 3
     * opens the gift screen after an exchange, and 4 opens it at position 2 after a gift.
     */
    class StepListener implements View.OnClickListener {
        /**
         * This count shadows the activity field. It is copied to the activity field only in step
         * 2, just before the friend picker opens.
         */
        private int count = 0;
        private int type;
        private Goods goods;

        public StepListener(int type, Goods goods, int count) {
            this.type = type;
            this.goods = goods;
            this.count = count;
        }

        @Override
        public void onClick(View v) {
            if (type == 1) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(ScoreMallActivity.this, RechargeActivity.class);
                startActivity(intent);
            } else if (type == 2) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                // A gift needs a positive count; otherwise only a toast is shown and the quantity
                // dialog is already closed.
                if (count <= 0) {
                    CommonTools.showToast(getApplicationContext(), "请输入要赠送的数量");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putSerializable("goods", goods);
                    bundle.putInt("count", count);
                    if (null != input) {
                        String msg = input.getText().toString();
                        if (!TextUtils.isEmpty(msg)) {
                            // The chosen message goes along as extra, without its first two
                            // characters.
                            bundle.putString("extra", msg.substring(2, msg.length()));
                        }
                    }
                    ScoreMallActivity.this.count = count;
                    Intent intent = new Intent(ScoreMallActivity.this, ChooseFriendActivity.class);
                    intent.putExtras(bundle);
                    // onActivityResult matches this request code 50 with result code 60 to show
                    // the gift success dialog.
                    startActivityForResult(intent, 50);
                }
            } else if (type == 3) {
                if (null != successDialog) {
                    successDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("isAvailable", isAvailable);
                openActivity(MyGiftActivity.class, bundle);
                // dialog is the quantity dialog from the earlier step. It is dismissed again here
                // without a null check, so this step expects that dialog to exist.
                dialog.dismiss();
            } else if (type == 4) {
                if (null != successDialog) {
                    successDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("position", 2);
                bundle.putString("isAvailable", isAvailable);
                openActivity(MyGiftActivity.class, bundle);
                dialog.dismiss();
            }
        }
    }

    /**
     * Sends the exchange request. type is the handler code posted on success: 7 for medals, 8 for
     * other goods.
     */
    class SureListener implements View.OnClickListener {
        private Goods goods;
        private int type;

        public SureListener(Goods goods, int type) {
            this.goods = goods;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // It can be reached from the quantity dialog or from the success dialog, so both are
            // dismissed.
            if (null != dialog) {
                dialog.dismiss();
            }
            if (null != successDialog) {
                successDialog.dismiss();
            }
            // The quantity comes from the num field of the last quantity dialog and must be a
            // positive number.
            if (!CommonTools.isEmpty(num.getText().toString().trim())
                    && Integer.parseInt(num.getText().toString().trim()) > 0) {
                DialogManager.getInstance().createLoadingDialog(ScoreMallActivity.this, "正在兑换中...").show();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("productId", goods.id);
                    obj.put("count", Integer.parseInt(num.getText().toString()));
                    ArrayMap<String, String> header = new ArrayMap<String, String>();
                    header.put("Uid", uid);
                    header.put("AccessToken", token);
                    NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/exchange",
                            header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        String status = new JSONObject(result).getString("status");
                                        if (status.equals("success")) {
                                            // The activity's count is set from the field, and then
                                            // the local balance is lowered by price times count:
                                            // price 30, count 2 and balance 100 leave 40.
                                            count = Integer.parseInt(num.getText().toString());
                                            Message msg = mHandler.obtainMessage();
                                            msg.obj = goods;
                                            msg.what = type;
                                            userScore = userScore - goods.price * count;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            CommonTools.showToast(ScoreMallActivity.this, "兑换失败");
                                            DialogManager.getInstance().cancelDialog();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        DialogManager.getInstance().cancelDialog();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    // An HTTP 500 whose body contains api.product.novalue means
                                    // the product is offline: a toast is shown and the generic
                                    // failure path is skipped.
                                    if (ex instanceof HttpException) {
                                        HttpException exception = (HttpException) ex;
                                        if (exception.getCode() == 500) {
                                            if (exception.getResult() != null && exception.getResult().contains("api.product.novalue")) {
                                                flag3 = true;
                                                if (flag && flag1 && flag2 && flag3 && flag4) {
                                                    DialogManager.getInstance().cancelDialog();
                                                }
                                                CommonTools.showToast(getApplicationContext(), "此商品已下线");
                                                if (isLoading) {
                                                    isLoading = false;
                                                    ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    // Other failures close the loading dialog and go through code
                                    // 3.
                                    DialogManager.getInstance().cancelDialog();
                                    CommonTools.outputError(ex);
                                    mHandler.sendEmptyMessage(3);
                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An empty or non-positive quantity sends nothing and only shows a prompt.
                CommonTools.showToast(getApplicationContext(), "请输入要兑换的数量");
            }
        }
    }

    /**
     * Shows the result dialog. type 1 asks for confirmation of an exchange, type 2 reports an
     * exchange and links to the gifts, and type 3 reports a gift to goods.tagTxt and links to the
     * gifts at position 2.
     */
    public void showSuccessPopup(Goods goods, int type) {
        View view = getLayoutInflater().inflate(R.layout.layout_mall_score_result_popupwindow, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView count = (TextView) view.findViewById(R.id.count);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        Button success = (Button) view.findViewById(R.id.success);
        LoadingImgUtil.loadimg(Global.baseURL + goods.imgs, img, null, false);
        // Names longer than six characters are cut: "ABCDEFGH" shows as "ABCDEF...".
        title.setText(goods.name.length() > 6 ? (goods.name.substring(0, 6) + "...") : goods.name);
        // this.count is the activity field; the local TextView named count shadows it.
        count.setText("数量：" + this.count);
        if (type == 1) {
            desc.setText("共消耗" + goods.price * this.count + getString(R.string.ebill));
            success.setText("确认兑换");
            if (goods.type == 1) {
                success.setOnClickListener(new SureListener(goods, 7));
            } else {
                success.setOnClickListener(new SureListener(goods, 8));
            }
        } else if (type == 2) {
            desc.setText("共消耗" + goods.price * this.count + getString(R.string.ebill));
            success.setText("兑换成功，点击查看");
            success.setOnClickListener(new StepListener(3, null, 0));
        } else if (type == 3) {
            tv.setText("赠送");
            desc.setText("赠送给：" + goods.tagTxt);
            success.setText("赠送成功，点击查看");
            success.setOnClickListener(new StepListener(4, null, 0));
        }
        try {
            // Kept in successDialog so that SureListener and StepListener can dismiss it.
            successDialog = new Dialog(this, R.style.textDialogStyle);
            successDialog.setContentView(view);
            successDialog.show();
            Window dialogWindow = successDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽高可设置具体大小
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the balance on every onResume. A JSON error keeps the old value but still sets flag2
     * and posts code 4, so the text and the dialog check still run.
     */
    public void getUserScore() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String, String> header = new ArrayMap<String, String>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/account/userScore", header,
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                userScore = obj.getInt("score");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            flag2 = true;
                            mHandler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            flag2 = true;
                            mHandler.sendEmptyMessage(3);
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
     * Each header entry except the reward button is guarded by canOpen, so only one screen opens
     * per tap burst.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rule:
                if (canOpen) {
                    canOpen = false;
                    Intent help = new Intent(this, DetailNewsActivity.class);
                    help.putExtra("url", Global.SCORERULE);
                    help.putExtra("title", "积分规则");
                    help.putExtra("desc", "积分规则");
                    help.putExtra("isShare", false);
                    help.putExtra("picurl", "");
                    help.putExtra("isShowTrueTitle", true);
                    startActivity(help);
                }
                break;
            case R.id.recharge:
                // The reward button claims only while flag5 is set, which needs a parsed sign-in
                // record; this keeps signIn non-null inside signin.
                if (flag5) {
                    signin();
                }
                break;
            case R.id.detail://详情
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    // The detail screen receives the balance held locally, which may already
                    // include exchange and sign-in changes.
                    bundle.putInt("score", userScore);
                    openActivity(ScoreDetailActivity.class, bundle);
                }
                break;
            case R.id.ll_myorder:
                if (canOpen) {
                    canOpen = false;
                    Intent toMyOrder = new Intent(this, ScoreMallOrderListActivity.class);
                    startActivity(toMyOrder);
                }
                break;
            case R.id.get_score://我的礼物
                if (canOpen) {
                    canOpen = false;
                    Bundle giftBundle = new Bundle();
                    giftBundle.putString("isAvailable", isAvailable);
                    openActivity(MyGiftActivity.class, giftBundle);
                }
                break;
            case R.id.ll_task://今日任务
                if (canOpen) {
                    canOpen = false;
                    Intent task = new Intent(this, TodayTaskActivity.class);
                    startActivity(task);
                }
                break;
            case R.id.tv_more_product://更多商品
                if (canOpen) {
                    canOpen = false;
                    Intent moreProduct = new Intent(this, MoreProductActivity.class);
                    moreProduct.putExtra("isAvailable", isAvailable);
                    moreProduct.putExtra("userScore", userScore);
                    startActivity(moreProduct);
                }
                break;
        }
    }

    //签到
    public void signin() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
                String url = Global.UrlApi + "api/v2/pointdetail";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                NetConnectTools.getInstance().postData(url, map, null, "{}",
                        new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                DialogManager.getInstance().cancelDialog();
                                try {
                                    flag5 = false;
                                    recharge.setText("已领取");
                                    recharge.setBackgroundResource(R.mipmap.billunselected);
                                    // The streak is shown one higher than the fetched count: "3"
                                    // becomes 4 days.
                                    score.setText("本月连续领取：" + (Integer.parseInt(signIn.continuecount) + 1) + "天");
                                    recharge.setTextColor(getResources().getColor(R.color.classnamecolor));
                                    // The reward adds basicscore to the balance: 100 plus "5"
                                    // gives 105, and the five-digit cut is then applied as in the
                                    // handler.
                                    userScore += Integer.parseInt(signIn.basicscore);
                                    String s = String.valueOf(userScore);
                                    if (s.length() > 5) {
                                        ebill.setVisibility(View.GONE);
                                        String substring = s.substring(0, 5);
                                        name.setText(substring + "...");
                                    } else {
                                        name.setText("" + userScore);
                                        ebill.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                DialogManager.getInstance().cancelDialog();
                                // Failure only closes the loading dialog and shows a toast; flag5
                                // stays set, so the user can tap again.
                                CommonTools.showToast(ScoreMallActivity.this, "签到失败");
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (Exception e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }


    /**
     * A gift is confirmed when the friend picker returns result 60 for request 50. The goods list
     * reloads from offset 0, and the success dialog shows the returned goods.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50 && resultCode == 60) {
            start = 0;
            getExchange(2, limit, start);
            // data must carry a goods extra here, since showSuccessPopup reads its name, image and
            // tagTxt.
            Goods g = (Goods) data.getSerializableExtra("goods");
            showSuccessPopup(g, 3);
        }
    }

    /**
     * Posts the message-centre notification after a medal exchange, and also marks and broadcasts
     * the middle red point for this user.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        Intent msgIntent = new Intent(ScoreMallActivity.this, MsgCenterActivity.class);
        msgIntent.putExtra("hideMsgRedPoint", true);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request 0 and refreshes its extras on
        // each call.
        PendingIntent msgPendingintent = PendingIntent.getActivity(ScoreMallActivity.this, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icont)
                .setTicker("你有新消息")
                .setContentTitle("你收到了一个现金红包")
                .setContentText("系统奖励了一个现金红包")
                .setContentIntent(msgPendingintent);
        // build() is used from Jelly Bean on; older systems use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            msgNotification = builder.build();
        } else {
            msgNotification = builder.getNotification();
        }
        setAlarmParams(msgNotification);
        // The red-point flag is stored for this uid before the broadcast, so any receiver that
        // reads the stored value sees it set.
        UserPreference.getInstance(this).storeMiddleRed("true", uid);
        Intent intent = new Intent("com.exiaoxin.service.middleredpoint");
        intent.putExtra("isshow", "true");
        sendBroadcast(intent);
        // A fixed id makes each new notification replace the previous one from this screen.
        msgNotificatiomanager.notify(110, msgNotification);
    }

    /**
     * Applies the stored sound and vibration preference to the notification. A missing or empty
     * preference, or any value other than 0 to 3, leaves the builder's defaults.
     */
    private void setAlarmParams(Notification notification) {
        String str = UserPreference.getInstance(this).getAudio();
        if (str == null || str.equals("")) {
            return;
        } else {
            // The preference must be a numeric string; 0 silences both, 1 keeps only vibration, 2
            // only sound, 3 both.
            int a = Integer.parseInt(str);
            switch (a) {
                case 0://无震动无声音
                    notification.sound = null;
                    notification.vibrate = null;
                    break;
                case 1://无声音
                    notification.sound = null;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    break;
                case 2://无震动
                    // This case assigns defaults instead of adding to them, so any default bits
                    // set earlier are dropped except sound.
                    notification.defaults = Notification.DEFAULT_SOUND;
                    notification.vibrate = null;
                    break;
                case 3://有声音有震动
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    break;
            }
        }
    }

    /**
     * Back sets result 1 with value "jifen" before the default handling closes the screen, so the
     * caller learns it came back from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("value", "jifen");
            setResult(1, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The balance and real products reload every time the screen returns, so changes made on other
     * screens show up; the wave animation starts here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserScore();
        getRealProduct();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        mHeaderWaveHelper.start();
    }

    /**
     * Stops the wave animation and closes the analytics page opened in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        mHeaderWaveHelper.cancel();
    }
}
