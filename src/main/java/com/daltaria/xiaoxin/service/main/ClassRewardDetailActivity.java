/*
 * Shows the entries of one class reward event as a paged list: point rewards when the intent's
 * rewardType is "1", gifts for any other value, both read from the same rewardEventsDetail
 * endpoint. initView picks the adapter and wires the list's pull-refresh and foot-loading
 * callbacks to one of two loader methods. The loader posts a createTime cursor and a limit,
 * appends the parsed rows to the shared list and then settles the list widget's refresh or footer
 * state. Its type argument picks the mode: "2" is the first load, "0" a pull refresh, "1"
 * load-more. The shared canLoad flag stops further pages once a load-more returns nothing. In gift
 * mode an exchange tap opens a quantity dialog whose confirm posts to the exchange endpoint, and a
 * successful exchange reloads the gifts from the start.
 */
package com.daltaria.xiaoxin.service.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.DetailReward;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.myself.adapter.MyGiftAdapter;
import com.daltaria.xiaoxin.service.adapter.RewardDetailAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 班级发起的红包或礼品详情
 */

public class ClassRewardDetailActivity extends BaseActivity {

    private CustomListView lv_reward;
    private TextView no_data;
    /**
     * Page name passed to the analytics start and end calls in onResume and onPause, so both calls
     * report the same page.
     */
    private final String mPageName = "ClassRewardDetailActivity";
    String rewardType;
    String eventId;
    String accessUserId;
    /**
     * Request headers, shared by all three request methods; each call clears it and refills Uid
     * and AccessToken from UserPreference before posting.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    private RewardDetailAdapter rewardDetailAdapter;
    private ArrayList<DetailReward> detailRewards = new ArrayList<DetailReward>();
    /**
     * Footer view inflated once in initView; the foot callbacks and loader callbacks add and
     * remove this same instance.
     */
    private View footer;
    /**
     * Gate for load-more. It is set to false when a load-more page comes back empty and set back
     * to true by a pull refresh or a non-empty load-more.
     */
    private boolean canLoad = true;
    String createTime;
    String limit;
    private ArrayList<Gift> giftList = new ArrayList<Gift>();
    private MyGiftAdapter adapter;
    /**
     * Compared with "true" before an exchange dialog opens; null or any other value blocks
     * exchanging.
     */
    private String isAvailable = "";
    /**
     * Quantity dialog from the latest showPopupWindow call; its cancel and confirm handlers
     * dismiss whatever this field holds when they run.
     */
    private Dialog dialog;
    /** 标题 */
    private TextView title;

    /** 数量 */
    private EditText num;

    /** 描述 */
    private TextView desc;

    /** 图片 */
    private ImageView img;

    /** 移除 */
    private ImageView remove;

    /** 添加 */
    private ImageView add;

    /** 输入 */
    private TextView input;

    /** 取消 */
    private Button cancel;

    /** 确认 */
    private Button sure;

    /** 数量选择 */
    private LinearLayout choosenum;
    public ClassRewardDetailActivity() {
    }

    @Override
    protected void findViewById() {
        // onCreate calls this before initView, which relies on lv_reward already being bound.
        lv_reward = (CustomListView) findViewById(R.id.lv_reward);
        no_data = (TextView) findViewById(R.id.no_data);
        // Sets the list's state field before the header is redrawn to match it.
        lv_reward.state = CustomListView.NO_REFRESH;
        lv_reward.changeHeadViewOfState();
    }

    @Override
    protected void initView() {
        // rewardType and accessUserId must be present in the intent, since equals is later called
        // on each of them directly.
        rewardType = getIntent().getStringExtra("rewardType");
        eventId = getIntent().getStringExtra("eventId");
        accessUserId = getIntent().getStringExtra("accessUserId");
        isAvailable = getIntent().getStringExtra("isAvailable");

        // Only the exact string "1" selects reward mode; every other value, including an empty
        // string, falls to the gift branch.
        if (rewardType.equals("1")) {// 查看红包详情
            new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(getString(R.string.rewarddetail)).setLeftClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            rewardDetailAdapter = new RewardDetailAdapter(ClassRewardDetailActivity.this, detailRewards);
            lv_reward.setAdapter(rewardDetailAdapter);
            footer = View.inflate(this, R.layout.footer, null);

            // First load with an empty cursor and type "2": any existing rows are cleared, and
            // neither canLoad nor the refresh or footer state is touched afterwards.
            getRewardEventsDetail(rewardType, eventId, accessUserId, "", "10", "2");

            lv_reward.setOnRefreshListner(new CustomListView.OnRefreshListner() {
                @Override
                public void onRefresh() {
                    // A pull refresh reloads from the start only when the first row is visible;
                    // otherwise it just ends the refresh indicator.
                    if (lv_reward.getFirstVisiblePosition() == 0) {
                        getRewardEventsDetail(rewardType, eventId, accessUserId, "", "10", "0");
                    } else {
                        lv_reward.onRefreshComplete();
                    }
                }
            });
            lv_reward.setOnAddFootListener(new CustomListView.OnAddFootListener() {
                @Override
                public void addFoot() {
                    // While canLoad is false the footer is not added and the foot-loading state is
                    // ended at once.
                    if (canLoad)
                        lv_reward.addFooterView(footer);
                    else {
                        lv_reward.onFootLoadingComplete();
                    }
                }
            });
            lv_reward.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

                @Override
                public void onFootLoading() {
                    // The cursor is the createTime of the last loaded row. With 10 rows loaded,
                    // detailRewards.get(9).createTime is sent and the reply is appended as rows 11
                    // onward. An empty list or a cleared canLoad ends foot loading and drops the
                    // footer instead.
                    if (canLoad && !detailRewards.isEmpty())
                        getRewardEventsDetail(rewardType, eventId, accessUserId, detailRewards.get(detailRewards.size() - 1).createTime, "10", "1");
                    else {
                        lv_reward.onFootLoadingComplete();
                        lv_reward.removeFooterView(footer);
                    }
                }
            });

        } else {// 查看礼品详情
            new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(getString(R.string.rewardgiftdetail)).setLeftClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // accessUserId is compared with uid, a field not declared in this class. A match
            // builds the adapter with three arguments; otherwise an extra "1" is passed.
            if (accessUserId.equals(uid)) {
                adapter = new MyGiftAdapter(giftList, getApplicationContext(), "MyReceiveFragment");
            } else {
                adapter = new MyGiftAdapter(giftList, getApplicationContext(), "MyReceiveFragment", "1");
            }
            lv_reward.setAdapter(adapter);
            footer = View.inflate(this, R.layout.footer, null);

            getGiftRewardEventsDetail(rewardType, eventId, accessUserId, "", "10", "2");

            adapter.setOnExchangeListener(new MyGiftAdapter.onExchangeListener() {
                @Override
                public void exchange(int position) {
                    // The adapter's position is bounds-checked against giftList before use, and
                    // the dialog opens only when isAvailable is exactly "true".
                    if (position > -1 && position < giftList.size()) {
                        if (isAvailable != null && isAvailable.equals("true")) {
                            showPopupWindow(giftList.get(position));
                        } else {
                            CommonTools.showToast(ClassRewardDetailActivity.this.getApplicationContext(), "您的e学账户被冻结，无法兑换");
                        }
                    }
                }
            });

            lv_reward.setOnRefreshListner(new CustomListView.OnRefreshListner() {
                @Override
                public void onRefresh() {
                    if (lv_reward.getFirstVisiblePosition() == 0) {
                        // Same top-of-list rule as the reward branch, but reloading gifts with
                        // type "0".
                        getGiftRewardEventsDetail(rewardType, eventId, accessUserId, "", "10", "0");
                    } else {
                        lv_reward.onRefreshComplete();
                    }
                }
            });
            lv_reward.setOnAddFootListener(new CustomListView.OnAddFootListener() {
                @Override
                public void addFoot() {
                    if (canLoad)
                        lv_reward.addFooterView(footer);
                    else {
                        lv_reward.onFootLoadingComplete();
                    }
                }
            });
            lv_reward.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

                @Override
                public void onFootLoading() {
                    // Gift paging uses the last gift's createTime, which the loader fills from the
                    // server's sendTime field.
                    if (canLoad && !giftList.isEmpty())
                        getGiftRewardEventsDetail(rewardType, eventId, accessUserId, giftList.get(giftList.size() - 1).createTime, "10", "1");
                    else {
                        lv_reward.onFootLoadingComplete();
                        lv_reward.removeFooterView(footer);
                    }
                }
            });
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before findViewById, and views must be bound before initView uses
        // them; this fixes the order of the three calls.
        setContentView(R.layout.activity_reward_detail2);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }

    /**
     * Loads one page of point rewards into detailRewards. The type argument controls list
     * clearing, canLoad and which widget state is finished when the reply arrives; createTime is
     * the paging cursor, and an empty string asks for the first page.
     */
    private void getRewardEventsDetail(String rewardType, String eventId, String accessUserId, String createTime, String limit, final String type) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            String url = Global.UrlApi + "api/v2/classes/rewardEventsDetail";

            String uid = UserPreference.getInstance(getApplicationContext()).getUid();
            String token = UserPreference.getInstance(getApplicationContext()).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            if (type.equals("0")) {
                // Only a pull refresh re-enables paging, so a list that reached its end can page
                // again after the user refreshes.
                canLoad = true;
            }
            // Types "0" and "2" empty the list before the request so the reply replaces it; "1"
            // keeps the rows and appends. After paging to 30 rows, a refresh drops to 0 and then
            // holds up to 10.
            if (!type.equals("1") && !detailRewards.isEmpty()) {
                detailRewards.clear();
                rewardDetailAdapter.notifyDataSetChanged();
            }

            header.put("Uid", uid);
            header.put("AccessToken", token);

            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("rewardType",rewardType);
                obj.put("eventId",eventId);
                // The intent's accessUserId is sent under the key acceptUserId; limit travels as a
                // string, "10" at every call site.
                obj.put("acceptUserId",accessUserId);
                obj.put("createTime",createTime);
                obj.put("limit",limit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools
                    .CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject rewared = new JSONObject(result);
                        // Only code "000000" counts as success; any other code shows the
                        // request-failure toast.
                        if (rewared.getString("code").equals("000000")) {
                            JSONArray dataArray = rewared.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                // Each row is read with getString, so a missing key throws
                                // JSONException; the catch below skips the remaining rows and the
                                // adapter notify.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    DetailReward detailReward = new DetailReward();
                                    detailReward.createTime = object.getString("createTime");
                                    detailReward.headPic = object.getString("headPic");
                                    detailReward.point = object.getString("point");
                                    detailReward.userName = object.getString("userName");
                                    detailReward.userId = object.getString("userId");
                                    detailRewards.add(detailReward);
                                }

                                rewardDetailAdapter.notifyDataSetChanged();
                                // A refresh just ends its indicator. A load-more keeps paging
                                // enabled and removes the footer. The first load, type "2",
                                // changes neither.
                                if (type.equals("0")) {
                                    lv_reward.onRefreshComplete();
                                } else if (type.equals("1")) {
                                    canLoad = true;
                                    lv_reward.onFootLoadingComplete();
                                    lv_reward.removeFooterView(footer);
                                }
                            } else {
                                // An empty page on load-more means the end was reached: canLoad
                                // goes false, so later foot callbacks stop requesting.
                                if (type.equals("0")) {
                                    lv_reward.onRefreshComplete();
                                } else if (type.equals("1")) {// 滑到底
                                    canLoad = false;
                                    lv_reward.onFootLoadingComplete();
                                    lv_reward.removeFooterView(footer);
                                }
                            }
                        } else {

                            CommonTools.showToast(ClassRewardDetailActivity.this, R.string.fail_to_request);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request closes the loading dialog and finishes whichever widget
                    // state the type started; canLoad is left unchanged.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    if (type.equals("0")) {
                        lv_reward.onRefreshComplete();
                    } else if (type.equals("1")) {
                        lv_reward.onFootLoadingComplete();
                        lv_reward.removeFooterView(footer);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // With no network only a toast is shown, and no request is sent.
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * Gift counterpart of getRewardEventsDetail. It uses the same endpoint, body and type rules
     * but fills giftList. It also skips creating a loading dialog when DialogManager reports one
     * already showing, which happens when exchange triggers the reload.
     */
    private void getGiftRewardEventsDetail(String rewardType, String eventId, String accessUserId, String
            createTime, String limit, final String type) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (!DialogManager.getInstance().isShow()) {
                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            }
            String url = Global.UrlApi + "api/v2/classes/rewardEventsDetail";

            String uid = UserPreference.getInstance(getApplicationContext()).getUid();
            String token = UserPreference.getInstance(getApplicationContext()).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            if (type.equals("0")) {
                canLoad = true;
            }
            if (!type.equals("1") && !giftList.isEmpty()) {
                giftList.clear();
                adapter.notifyDataSetChanged();
            }

            header.put("Uid", uid);
            header.put("AccessToken", token);

            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("rewardType",rewardType);
                obj.put("eventId",eventId);
                obj.put("acceptUserId",accessUserId);
                obj.put("createTime",createTime);
                obj.put("limit",limit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools
                    .CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject rewared = new JSONObject(result);
                        if (rewared.getString("code").equals("000000")) {
                            JSONArray dataArray = rewared.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    Gift gift = new Gift();
                                    // The gift's createTime comes from the sendTime field, and
                                    // that value becomes the cursor for the next load-more.
                                    gift.createTime = object.getString("sendTime");
                                    gift.accessUserName = object.getString("accessUserName");
                                    // count sets the upper bound of the quantity picker in
                                    // showPopupWindow; status arrives as a string and is converted
                                    // to an int.
                                    gift.count = object.getInt("count");
                                    gift.id = object.getString("id");
                                    gift.productId = object.getString("productId");
                                    gift.productImgs = object.getString("productPic");
                                    gift.productName = object.getString("productName");
                                    gift.productPrice = object.getInt("productPrice");
                                    gift.sendUserName = object.getString("sendUserName");
                                    gift.isGive = object.getString("isGive");
                                    gift.isSell = object.getString("isSell");
                                    gift.status = Integer.parseInt(object.getString("status"));
                                    // productPid, not productId, is the value exchange sends as
                                    // the product key.
                                    gift.productPid = object.getString("productPid");
                                    giftList.add(gift);
                                }

                                adapter.notifyDataSetChanged();
                                if (type.equals("0")) {
                                    lv_reward.onRefreshComplete();
                                } else if (type.equals("1")) {
                                    canLoad = true;
                                    lv_reward.onFootLoadingComplete();
                                    lv_reward.removeFooterView(footer);
                                }
                            } else {
                                if (type.equals("0")) {
                                    lv_reward.onRefreshComplete();
                                } else if (type.equals("1")) {// 滑到底
                                    canLoad = false;
                                    lv_reward.onFootLoadingComplete();
                                    lv_reward.removeFooterView(footer);
                                }
                            }
                        } else {
                            CommonTools.showToast(ClassRewardDetailActivity.this, R.string.fail_to_request);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    if (type.equals("0")) {
                        lv_reward.onRefreshComplete();
                    } else if (type.equals("1")) {
                        lv_reward.onFootLoadingComplete();
                        lv_reward.removeFooterView(footer);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }
    // 我收到的礼物界面弹出框
    public void showPopupWindow(final Gift gift) {
        // A fresh view is inflated on every call, and the view fields are rebound to it, so
        // handlers always act on the latest dialog.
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

        // The input view is hidden; the quantity comes only from the num field and the add and
        // remove buttons.
        input.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LoadingImgUtil.loadimg( Global.baseURL + gift.productImgs, img, null, false);

        // The cursor is placed after the first character of the layout's initial quantity text.
        num.setSelection(1);
        num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText inside this callback fires the watcher again before returning. Clearing
                // the field writes "1", and the nested pass with n = 1 disables remove.
                if (TextUtils.isEmpty(s.toString())) {// 为空

                    num.setText("1");
                    num.setSelection(1);
                    remove.setImageResource(R.mipmap.mall_score_remove);
                    remove.setEnabled(false);

                } else {
                    int n = Integer.parseInt(s.toString());
                    // A typed 0 is replaced by "1", so the quantity never drops below 1.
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

                    // Clamp to the gift count. With count 3, typing 5 writes "3"; the nested pass
                    // enables add because 3 is not above 3, then this outer pass disables add.
                    if (n > gift.count) {
                        num.setText(gift.count + "");
                        num.setSelection(num.getText().toString().length());
                        add.setEnabled(false);

                    } else {
                        add.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Decrements by one. remove is disabled at 1, and a 0 would be reset to 1 by the watcher,
        // so the lower bound holds.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = Integer.parseInt(num.getText().toString());
                num.setText((n - 1) + "");
                num.setSelection(num.getText().toString().length());
            }
        });

        // Increments by one; the watcher clamps it back. With count 2, pressing add at 2 writes
        // "3", which becomes "2" with add disabled.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = Integer.parseInt(num.getText().toString());
                num.setText((n + 1) + "");
                num.setSelection(num.getText().toString().length());
            }
        });

        title.setText(gift.productName);
        desc.setText("兑换成" + getString(R.string.ebill));

        sure.setText("确认");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the exchange request starts, using the quantity left in
                // num after the watcher's clamping.
                dialog.dismiss();
                exchange(gift, Integer.parseInt(num.getText().toString()));
            }
        });

        // The dialog is created after the listeners are attached; they read the dialog field only
        // when clicked, by which time it is set.
        dialog = new Dialog(this, R.style.textDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both dimensions wrap the content, so the window takes the popup layout's own size.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    // 商品兑换
    public void exchange(final Gift gift, int count) {
        if (NetworkUtils.isNetworkAvailable(ClassRewardDetailActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(ClassRewardDetailActivity.this, "正在兑换...").show();
            try {
                String url = Global.UrlApi + "api/v2/account/exChangeToScore";
                String uid = UserPreference.getInstance(ClassRewardDetailActivity.this).getUid();
                String token = UserPreference.getInstance(ClassRewardDetailActivity.this).getToken();
                if (!header.isEmpty()) {
                    header.clear();
                }

                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject json = new JSONObject();
                json.put("productId", gift.productPid);
                json.put("count", count);
                NetConnectTools.getInstance().requestData(url, header, json.toString(), 0, new NetConnectTools
                        .CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Success here is judged by a status field equal to "success", unlike
                            // the list endpoint's code "000000".
                            if (object.getString("status").equals("success")) {
                                CommonTools.showToast(getApplicationContext(), "兑换成功");
                                // The exchange's loading dialog stays open. The reload sees it
                                // showing, creates no second one, and its own callback cancels it.
                                getGiftRewardEventsDetail(rewardType, eventId, accessUserId, "", "10",
                                        "2");
                            } else {
                                // On failure the dialog is closed here, since no reload follows to
                                // close it.
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getApplicationContext(), "兑换失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The loading dialog always closes; only HTTP errors reset the rest of the
                        // UI here. A 204 reply shows the empty view
                        // without a toast, and any other code also shows the failure toast.
                        DialogManager.getInstance().cancelDialog();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            int responseCode = httpEx.getCode();
                            if (responseCode == 204) {
                                no_data.setVisibility(View.VISIBLE);
                            } else {
                                no_data.setVisibility(View.VISIBLE);
                                CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                            }
                            // Whichever list operation may still be running, a refresh or a footer
                            // load, is finished so the widget is not left in a loading state.
                            if (lv_reward.state == CustomListView.REFRESHING) {
                                lv_reward.onRefreshComplete();
                            } else if (lv_reward.isFootLoading) {
                                lv_reward.removeFooterView(footer);
                                lv_reward.onFootLoadingComplete();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }
    @Override
    protected void onResume() {
        // Analytics page and session tracking start on resume and end in onPause, so each visit
        // counts once.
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
}
