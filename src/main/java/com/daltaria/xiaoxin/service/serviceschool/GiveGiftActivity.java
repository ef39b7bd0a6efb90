/*
 * Lets the user pick one of their own gifts and send it to the person behind a class dynamic
 * entry. The launching intent supplies the first page of gifts and the target entry, and getGift
 * pages more gifts into changeList by start/limit offset for the adapter to show. On creation
 * getIsAvailable asks whether the account may give; handler case 5 stores the reply in
 * isAvailable, which gates the send button. Sending shows a confirmation dialog, then give posts
 * the reward, and its outcome returns through handler case 4 (or 3 on failure).
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ClassDynamic;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.service.adapter.GiveGiftAdapter;
import com.daltaria.xiaoxin.service.main.NewScoreMallActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 赠送礼物
 */

public class GiveGiftActivity extends BaseActivity {
    private CustomListView listview;
    private TextView tv_sendgift;

    private final String mPageName = "GiveGiftActivity";
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;

    /**
     * Gifts shown by the list; refresh clears it and paging appends to it, and each change is
     * followed by notifyDataSetChanged so the adapter redraws.
     */
    private ArrayList<Gift> changeList = new ArrayList<>();
    private TextView no_data;
    /**
     * Becomes true once a page returns fewer than 10 items, an empty body or HTTP 204; while true,
     * the footer is not added and footer loading ends at once.
     */
    private boolean noData = false;
    private View footer;
    /**
     * Stays empty until handler case 5 fills it; only the exact string "true" lets the send button
     * open the confirmation dialog.
     */
    private String isAvailable = "";
    private ClassDynamic classDynamic;
    private View view;
    /**
     * Set when a list row is tapped; until then the send button does nothing even for an available
     * account.
     */
    private boolean flag;
    private Gift chooseGift;
    /**
     * Reused by every request, so it is cleared and refilled with Uid and AccessToken before each
     * call.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Offset of the next page. It starts at the size of the list passed in, so with 10 gifts
     * passed the first footer load requests offset 10.
     */
    private int start = 0;
    private int limit = 10;
    private int confirmPosition;
    private GiveGiftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_givegift_activity);

        AppManager.getInstance().addActivity(this);
        // Runs on the main thread and ignores messages once the activity is finishing, so late
        // network replies cannot touch a closed screen.
        mHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 3:
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(GiveGiftActivity.this, R.string.fail_to_request);
                            break;
                        case 4:
                            DialogManager.getInstance().cancelDialog();
                            // msg.obj is the "data" value from give's reply; only the exact value
                            // "success" counts as a completed gift.
                            if(((String)msg.obj).equals("success")){
                                CommonTools.showToast(getApplicationContext(),"\u8d60\u9001\u6210\u529f");
                                // Result code 200 tells the launching screen that a gift was sent
                                // before this one closes.
                                setResult(200);
                                finish();
                            }else{
                                CommonTools.showToast(getApplicationContext(),"\u8d60\u9001\u5931\u8d25");
                            }
                            break;
                        case 5:
                            isAvailable = (String) msg.obj;

                            DialogManager.getInstance().cancelDialog();
                            break;
                    }
                }
            }
        };

        findViewById();
        initView();

        getIsAvailable();
    }

    @Override
    protected void findViewById() {
        // Builds the top bar: left button closes the screen, right button opens the score mall.
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(getString(R.string.givegift))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightText(getString(R.string.mall))
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // canOpen is cleared before launching so rapid taps start only one mall
                        // screen; it is not set back here.
                        if(canOpen) {
                            canOpen = false;
                            Intent intent = new Intent(GiveGiftActivity.this, NewScoreMallActivity.class);
                            startActivity(intent);
                        }
                    }
                });
        // The caller must put both the "changelist" and "ClassDynamic" extras; without the gift
        // list, addAll below would throw.
        ArrayList<Gift> gifts = (ArrayList<Gift>) getIntent().getSerializableExtra("changelist");
        classDynamic = (ClassDynamic) getIntent().getSerializableExtra("ClassDynamic");
        changeList.addAll(gifts);
        start = gifts.size();
        listview = (CustomListView) findViewById(R.id.listview);
        tv_sendgift = (TextView) findViewById(R.id.tv_sendgift);
        no_data = (TextView) findViewById(R.id.no_data);
        adapter = new GiveGiftAdapter(changeList, getApplicationContext());
        listview.setAdapter(adapter);

    }

    @Override
    protected void initView() {
        // 设置刷新监听
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {

                getGift(0);
            }
        });

        // 设置加载更多监听
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                if (!noData) {

                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (!noData) {
                    getGift(1);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
        //选择
        adapter.setOnConfirmClickListener(new GiveGiftAdapter.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(int position) {
                tv_sendgift.setBackgroundColor(getResources().getColor(R.color.main_color));

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i maps to changeList index i - 1, so position 1 selects the first
                // gift; positions beyond the list size are ignored.
                if (i > changeList.size()) {
                    return;
                }

                // Every gift is cleared first so that only the tapped one is marked confirmed.
                for (Gift gift : changeList) {
                    gift.isConfirm = 0;
                }
                changeList.get(i - 1).isConfirm = 1;
                chooseGift = changeList.get(i - 1);
                adapter.notifyDataSetChanged();
                tv_sendgift.setBackgroundColor(getResources().getColor(R.color.main_color));
                flag = true;

            }
        });
        tv_sendgift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable != null && isAvailable.equals("true")) {
                    // Skips when a confirmation dialog is already on screen, so repeated taps do
                    // not stack dialogs.
                    if (!CustomAlertDialog.getInstance().isShowAlertDialog()) {
                        if (flag) {
                            String tip;
                            // The prompt uses the adapter's chosen count: a count of one leaves
                            // the number out, any other count puts the number before the gift
                            // name.
                            if(adapter.getChooseNum() == 1) {
                                tip = "\u786e\u5b9a\u5c06" + chooseGift.productName + "\u8d60\u9001\u7ed9\n" + classDynamic.fullName + "\u8001\u5e08?";
                            } else {
                                tip = "\u786e\u5b9a\u5c06" + adapter.getChooseNum() + "\u4e2a" + chooseGift.productName + "\u8d60\u9001\u7ed9\n" + classDynamic.fullName + "\u8001\u5e08?";
                            }
                            CustomAlertDialog.getInstance().createtryWatchAlertDialog(GiveGiftActivity.this,
                                    tip,
                                    "\u53d6\u6d88",
                                    "\u786e\u8ba4",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CustomAlertDialog.getInstance().cancelAlertDialog();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CustomAlertDialog.getInstance().cancelAlertDialog();

                                            // Sends the selected gift's id, the adapter's count
                                            // and price, and the entry's event id; the target user
                                            // comes from classDynamic inside give.
                                            give(chooseGift.id, adapter.getChooseNum(), chooseGift.productPrice,classDynamic.eventId);


                                        }
                                    }).show();

                        }
                    }
                } else {
                    CommonTools.showToast(getApplicationContext(), "\u60a8\u7684e\u5b66\u8d26\u6237\u88ab\u51bb\u7ed3\uff0c\u65e0\u6cd5\u8d60\u9001");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for analytics starts here and is closed in onPause with the same page
        // name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * type 0 reloads from the beginning and type 1 appends the next page; both end in
     * afterLoadingData through onFinished, or directly when offline.
     */
    public void getGift(final int type) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // On refresh the offset and list are reset before the request, so the list is empty
            // while it waits.
            if (type == 0) {
                start = 0;
                changeList.clear();
            }
            // The path carries offset, page size and a fixed code, for example start 0 and limit
            // 10 give "userGifts/0/10/30001".
            String url = Global.UrlApi + "api/v2/scoreshop/userGifts" + "/" + start + "/" + limit + "/30001";
            String uid = UserPreference.getInstance(getApplicationContext()).getUid();
            String token = UserPreference.getInstance(getApplicationContext()).getToken();
            if (!header.isEmpty()) {
                header.clear();

            }
            header.put("Uid", uid);
            header.put("AccessToken", token);

            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        ArrayList<Gift> list = JsonUtil.getMyGift(result);
                        if (type == 0) {
                            // A full page of 10 or more means more pages may exist.
                            if (list.size() >= 10)
                                noData = false;
                            else
                                noData = true;
                            changeList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Advances the offset by what arrived, for example start 10 plus 7
                            // items gives 17, and the short page also sets noData.
                            start += list.size();
                            if (list.size() > 0) {
                                no_data.setVisibility(View.GONE);
                            }
                        } else if (type == 1) {

                            changeList.addAll(list);
                            adapter.notifyDataSetChanged();
                            start += list.size();
                            if (list.size() < 10)
                                noData = true;
                            else
                                noData = false;
                            no_data.setVisibility(View.GONE);
                        }

                    } else {
                        // An empty body on refresh hides the list and shows the empty-state text;
                        // in both cases paging stops.
                        if (type == 0) {
                            listview.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        noData = true;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only HTTP errors change the screen: 204 means no more gifts, other codes
                    // show a toast. Other errors still reach onFinished.
                    if (ex instanceof HttpException) {
                        HttpException httpEx = (HttpException) ex;
                        if (httpEx.getCode() == 204) {
                            no_data.setVisibility(View.VISIBLE);
                            noData = true;
                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }
                    }
                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the refresh or footer indicator and loading
                    // dialog always close.
                    afterLoadingData();
                }
            });
        } else {

            afterLoadingData();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * Ends whichever loading gesture is active: list state 3 gets onRefreshComplete, otherwise an
     * active footer load removes the footer and completes. The loading dialog is cancelled in
     * every case.
     */
    private void afterLoadingData() {
        if (listview.state == 3) {
            listview.onRefreshComplete();
        } else if (listview.isFootLoading) {
            listview.removeFooterView(footer);
            listview.onFootLoadingComplete();
        }
        DialogManager.getInstance().cancelDialog();
    }

    //判断e学账户是否被冻结
    private void getIsAvailable() {
        // When offline no request is made, so isAvailable stays empty and sending remains blocked.
        if (NetworkUtils.isNetworkAvailable(GiveGiftActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(GiveGiftActivity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...").show();
            JsonUtil.getIsAvailable(GiveGiftActivity.this, mHandler);
        } else {
            CommonTools.showToast(GiveGiftActivity.this, R.string.useless_network);
        }
    }

    /**
     * Posts a reward for one gift to the dynamic's author. The reply's "data" goes to the handler
     * as message 4; any error or unreadable reply sends message 3.
     */
    private void give(String userGiftId, int count, int point,String eventId) {
        if (NetworkUtils.isNetworkAvailable(GiveGiftActivity.this)) {
            DialogManager.getInstance().createLoadingDialog(GiveGiftActivity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...").show();

            try {
                String url = Global.UrlApi + "api/v2/eventsReward";
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);
                // Body fields: receiving user, gift id, count, an empty point value, reward type 0
                // and the event id.
                JSONObject obj = new JSONObject();
                obj.put("acceptUserId", classDynamic.userId);
                obj.put("gift", userGiftId);
                obj.put("count", count);
                obj.put("point", "");
                obj.put("rewardType", 0);
                obj.put("eventId", eventId);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A reply without a "data" key throws JSONException and is reported as
                            // message 3.
                            String result1 = object.getString("data");
                            Message msg = mHandler.obtainMessage();
                            msg.what = 4;
                            msg.obj = result1;
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(3);
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        mHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                // Thrown if building the request body fails; handled the same way as a failed
                // request.
                e.printStackTrace();
                mHandler.sendEmptyMessage(3);
            }

        } else {

            // Offline sends nothing, and no loading dialog was shown here, so none needs closing.
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

}
