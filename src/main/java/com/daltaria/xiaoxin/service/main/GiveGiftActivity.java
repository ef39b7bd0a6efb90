/*
 * Shows the gifts the user can still send and sends a chosen one to the teacher of the
 * ClassDynamic passed in the Intent. The first page of gifts comes from the "changelist" extra;
 * pull-to-refresh and footer loading then page through the server with getGift, which tracks the
 * offset in start and whether more pages exist in noData. Clicking a row marks one gift, and the
 * send button asks for confirmation before give posts the reward. Network replies reach the UI
 * through mHandler message codes 3, 4 and 5. A successful send, or a mall screen that returns 200,
 * ends this screen with result 200.
 */
package com.daltaria.xiaoxin.service.main;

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

public class GiveGiftActivity extends BaseActivity {

    private final String mPageName = "GiveGiftActivity";
    private CustomListView listview;
    private GiveGiftAdapter adapter;
    private View view;
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    /**
     * The adapter is built on this same list instance, so it is only ever changed in place
     * (clear/addAll) and then followed by notifyDataSetChanged; assigning a new list would leave
     * the adapter showing the old one.
     */
    private ArrayList<Gift> changeList = new ArrayList<>();
    private TextView no_data;//暂无数据
    private boolean noData = false;
    private ClassDynamic classDynamic;
    /**
     * Filled by handler case 5; only the exact string "true" allows sending, so until that reply
     * arrives (value "") the send button shows the frozen-account toast.
     */
    private String isAvailable = "";
    /**
     * Shared by getGift and give: each request clears it and puts Uid and AccessToken again before
     * use.
     */
    private ArrayMap<String, String> header = new ArrayMap<String, String>();
    /**
     * Offset of the next page: set to the size of the initial extra, reset to 0 on refresh, and
     * advanced by each page's size. Example: 10 gifts passed in, so the first footer load asks for
     * offset 10, and a full page of 10 moves it to 20.
     */
    private int start = 0;//获取的数据的开始位置
    private int limit = 10;//每次加载数量
    private View footer;
    private Gift chooseGift;
    /**
     * Set on the first row selection and never cleared here, so once any gift is picked the send
     * button stays able to open the confirm dialog.
     */
    private boolean flag;//true是选中了
    private TextView tv_sendgift;
    /**
     * Last clicked list position, -1 before any click; clicking the same row again skips the reset
     * and reselect below.
     */
    private int curPos = -1;
    private int confirmPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_givegift_activity);
        AppManager.getInstance().addActivity(this);
        // Message codes: 3 is a failed request, 4 carries the send reply's "data" string, 5
        // carries the availability string. The finishing check drops replies that arrive after the
        // screen has closed.
        mHandler = new BaseActivity.MyHandler(GiveGiftActivity.this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 3:
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(GiveGiftActivity.this, R.string.fail_to_request);
                        break;
                    case 4:
                        DialogManager.getInstance().cancelDialog();
                        // Only the literal "success" counts as a sent gift; result 200 tells the
                        // caller to refresh, then the screen closes.
                        if (((String) msg.obj).equals("success")) {
                            CommonTools.showToast(getApplicationContext(), "赠送成功");
                            setResult(200);
                            finish();
                        } else {
                            CommonTools.showToast(getApplicationContext(), "赠送失败");
                        }
                        break;
                    case 5:
                        isAvailable = (String) msg.obj;
                        DialogManager.getInstance().cancelDialog();
                        break;
                }
            }
        };
        // Order matters: initView attaches listeners to listview, adapter and tv_sendgift, which
        // are only assigned in findViewById. getIsAvailable then opens a loading dialog that case
        // 5 cancels.
        findViewById();
        initView();
        getIsAvailable();

    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(getString(R.string.givegift)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setRightText(getString(R.string.mall)).setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canOpen is cleared before launching, so repeated taps open a single mall screen.
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(GiveGiftActivity.this, NewScoreMallActivity.class);
                    intent.putExtra("ClassDynamic", classDynamic);
                    // Request code 400 is matched in onActivityResult, which closes this screen
                    // when the mall answers 200.
                    startActivityForResult(intent, 400);
                }
            }
        });
        // The extra must be present: a null list would make changeList.addAll and gifts.size()
        // throw NullPointerException.
        ArrayList<Gift> gifts = (ArrayList<Gift>) getIntent().getSerializableExtra("changelist");
        classDynamic = (ClassDynamic) getIntent().getSerializableExtra("ClassDynamic");
        changeList.addAll(gifts);
        /**便于上拉加载时的开始获取位置*/
        start = gifts.size();
        listview = (CustomListView) findViewById(R.id.listview);
        no_data = (TextView) findViewById(R.id.no_data);
        tv_sendgift = (TextView) findViewById(R.id.tv_sendgift);
        adapter = new GiveGiftAdapter(changeList, getApplicationContext());
        listview.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                getGift(0);
            }
        });
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The loading footer is only added while more pages may exist; otherwise the
                // footer-loading state is ended straight away.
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
        adapter.setOnConfirmClickListener(new GiveGiftAdapter.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(int position) {
                // Only recolours the send button to show that something is chosen; chooseGift and
                // flag are set by the row click below.
                tv_sendgift.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of changeList indices, so position 1 selects
                // changeList.get(0).
                if (curPos != position) {
                    curPos = position;
                    // Clearing isConfirm on every gift first keeps at most one gift marked as
                    // chosen.
                    for (Gift e : changeList
                            ) {
                        e.isConfirm = 0;
                    }
                    changeList.get(position - 1).isConfirm = 1;
                    chooseGift = changeList.get(position - 1);
                    adapter.notifyDataSetChanged();
                    tv_sendgift.setBackgroundColor(getResources().getColor(R.color.main_color));
                    flag = true;
                }

            }
        });
        tv_sendgift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == isAvailable || !isAvailable.equals("true")) {//不可赠送
                    CommonTools.showToast(getApplicationContext(), "您的e学账户被冻结，无法赠送");
                } else {
                    // The tap is silently ignored while another alert is showing or before any
                    // gift has been picked.
                    if (!CustomAlertDialog.getInstance().isShowAlertDialog() && flag) {
                        String tip = "";
                        // The wording depends on the count from the adapter: with 1 the name alone
                        // is used, with 3 the text reads "确定将3个" followed by the gift name.
                        if (adapter.getChooseNum() == 1) {
                            tip = "确定将" + chooseGift.productName + "赠送给\n" + classDynamic.fullName + "老师?";
                        } else {
                            tip = "确定将" + adapter.getChooseNum() + "个" + chooseGift.productName + "赠送给\n" + classDynamic.fullName + "老师?";
                        }
                        CustomAlertDialog.getInstance().createtryWatchAlertDialog(GiveGiftActivity.this, tip,
                                "取消", "确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                        // Sends the chosen gift's id, the adapter's count, its
                                        // price and the eventId of the class dynamic.
                                        give(chooseGift.id, adapter.getChooseNum(), chooseGift.productPrice, classDynamic.eventId);
                                    }
                                }
                        ).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd/onPause in onPause so that the analytics record each visible
        // period of this page.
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
     * 获取数据
     *
     * @param type 0 下拉刷新，1 上拉加载
     */
    public void getGift(final int type) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // A refresh empties the list and restarts from offset 0 before the request, so the old
            // rows vanish at once rather than mixing with the new page.
            if (type == 0) {//表示下拉刷新,否则是上拉加载
                start = 0;
                changeList.clear();
                adapter.notifyDataSetChanged();
            }
            // 获取礼物信息
            String url = Global.UrlApi + "api/v2/scoreshop/userGiftsOnlyCanSend/" + start + "/" + limit + "/30001";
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
                    DialogManager.getInstance().cancelDialog();
                    if (!TextUtils.isEmpty(result)) {
                        ArrayList<Gift> list = JsonUtil.getMyGift(result);
                        if (type == 0) {//下拉刷新
                            // A page of fewer than 10 items is taken as the last one. Example: a
                            // refresh returning 7 gifts sets noData, and later footer pulls end
                            // without a request.
                            if (list.size() >= 10) {
                                noData = false;
                            } else {
                                noData = true;
                            }
                            changeList.addAll(list);
                            start += list.size();
                            adapter.notifyDataSetChanged();
                            // On refresh the empty-data label is hidden only when at least one
                            // gift came back.
                            if (list.size() > 0) {
                                no_data.setVisibility(View.GONE);
                            }
                        } else if (type == 1) {//上拉加载
                            changeList.addAll(list);
                            start += list.size();
                            adapter.notifyDataSetChanged();
                            if (list.size() < 10) {
                                noData = true;//不会再去获取数据了
                            } else {
                                noData = false;
                            }
                            no_data.setVisibility(View.GONE);
                        }

                    } else {//没有数据
                        // An empty body on refresh hides the list and shows the label. For either
                        // type it stops further footer loads.
                        if (type == 0) {//下拉刷新时才显示暂无数据
                            listview.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        noData = true;//上拉加载将不再获取数据
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    // Only HttpException changes the UI here: code 204 is treated as end of data
                    // with no toast, other codes show the label and a failure toast. Any other
                    // Throwable only cancels the dialog.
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
                    // Runs after both success and error, so the refresh header or the footer
                    // spinner is always reset.
                    afterLoadingData();
                }
            });
        } else {
            // Called on the offline path too, otherwise a pull or footer load started without
            // network would keep spinning.
            afterLoadingData();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    private void afterLoadingData() {
        // A refresh in progress is completed; otherwise a running footer load is ended and its
        // footer removed.
        if (listview.state == CustomListView.REFRESHING) {
            listview.onRefreshComplete();
        } else if (listview.isFootLoading) {
            listview.removeFooterView(footer);
            listview.onFootLoadingComplete();
        }
        DialogManager.getInstance().cancelDialog();
    }

    /**
     * 获取账户是否被冻结
     */
    private void getIsAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Avoids stacking a second loading dialog over one that is already shown.
            if (!DialogManager.getInstance().isShow()) {
                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            }
            JsonUtil.getIsAvailable(this, mHandler);
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * 赠送礼物
     */
    private void give(String userGiftId, int count, int point, String eventId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // This dialog is cancelled by handler case 3 or case 4, whichever the reply produces.
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            try {
                String url = Global.UrlApi + "api/v2/eventsReward";
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject obj = new JSONObject();
                // The receiver is the owner of the class dynamic; the gift id, count and eventId
                // come from the caller.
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
                            // A reply that is not a JSON object or lacks "data" throws
                            // JSONException and is reported as failure (message 3).
                            JSONObject obj = new JSONObject(result);
                            String result1 = obj.getString("data");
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
                        // Network or HTTP errors are logged and shown as the same generic failure
                        // as a bad reply.
                        CommonTools.outputError(ex);
                        mHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure while building the request body is reported the same way, cancelling
                // the dialog opened above.
                mHandler.sendEmptyMessage(3);
            }
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A mall screen answering 200 is passed on as this screen's own 200 result, just like a
        // successful send.
        if (requestCode == 400 && resultCode == 200) {
            setResult(200);
            finish();
        }
    }

}
