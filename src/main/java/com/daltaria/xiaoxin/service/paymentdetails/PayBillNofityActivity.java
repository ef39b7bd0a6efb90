/*
 * Shows a paged list of payment notices fetched from the server, with pull-to-refresh and
 * load-more on a custom list view. onCreate sets up views and listeners, then requests the first
 * page. Refresh calls getMoreNotifyInfo with flag 0, which clears the list on success; load-more
 * uses flag 2 and asks for items after the last loaded pid. Tapping an item stores it in the
 * notify field and opens the detail screen; a pay-success broadcast later updates that stored item
 * and records its pid in removeList. canLoad gates the footer and load-more, and a refresh sets it
 * back to true.
 */
package com.daltaria.xiaoxin.service.paymentdetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.PayBillNotify;
import com.daltaria.xiaoxin.service.adapter.PayNotifyAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayBillNofityActivity extends BaseActivity {

    private String mPageName = "PayBillNofityActivity";
    private CustomListView mLvNotify;     //缴费通知的listview
    private ArrayList<PayBillNotify> notifies = new ArrayList<>();  //缴费通知列表
    private PayNotifyAdapter mNotifyAdapter;
    /**
     * Set to false once a page comes back empty and back to true by a refresh; while false, no
     * footer is added and load-more ends at once.
     */
    private boolean canLoad = true;   //listview是否能加载更多
    /**
     * Reused for every request and refilled each time with the current token and uid.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    private int pageNum = 2;
    private int pageSize = 10;
    private int totalRecord = 0;
    private int count = 0;
    private ImageView nodata;     // 没有数据显示的图片
    private View footer;
    /**
     * Custom broadcast action that mBroadcastReceiver is registered for in findViewById and
     * unregistered for in onDestroy.
     */
    private String PAYBILLSUCCESS = "com.paybillsuccess";
    private String removeId = "";  // 要移除的ID
    private StringBuffer removeBuffer = new StringBuffer();
    /**
     * Pids of items whose state the receiver changed; they are only read when a request is made
     * with flag 3.
     */
    private ArrayList<String> removeList = new ArrayList<>();

    @Override
    protected void findViewById() {
        // Runs from onCreate before initView, so the receiver is registered once per activity and
        // stays paired with the unregister in onDestroy.
        mLvNotify = (CustomListView) findViewById(R.id.lv_notify);
        nodata = (ImageView) findViewById(R.id.nodata);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAYBILLSUCCESS);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("缴费通知").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNotifyAdapter = new PayNotifyAdapter(getApplicationContext(),notifies);
        mLvNotify.setAdapter(mNotifyAdapter);  //设置缴费通知的适配器
        // Inflated once, then added and removed repeatedly; every path that ends a load-more
        // removes it again so it does not stay on screen.
        footer = View.inflate(this, R.layout.footer, null);
        mLvNotify.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // A refresh only reloads when the list is scrolled to the top; otherwise it just
                // ends the refresh animation.
                if (mLvNotify.getFirstVisiblePosition() == 0){
                    // Flag 0 sends no endId, so the server returns the first page and the success
                    // handler replaces the whole list with it.
                    getMoreNotifyInfo(pageSize,0);    //刷新数据
                }else {
                    mLvNotify.onRefreshComplete();
                }
            }
        });
        mLvNotify.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                if (canLoad){
                    mLvNotify.addFooterView(footer);  //添加页脚
                }else {
                    mLvNotify.onFootLoadingComplete();
                }

            }
        });
        mLvNotify.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad){
                    // Flag 2 sends the pid of the last loaded item as endId, so the server returns
                    // the page that follows it.
                    getMoreNotifyInfo(pageSize,2);  //加载更多数据
                }else {
                    mLvNotify.onFootLoadingComplete();
                    mLvNotify.removeFooterView(footer);  //移除页脚
                }
            }
        });
        mLvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detail = new Intent(PayBillNofityActivity.this, PaymentdetailsActivity.class);
                // Positions count header views; with one header, tapping position 3 maps to
                // notifies index 2. Taps on a header or on the footer fall outside the range and
                // are ignored.
                int index = position-mLvNotify.getHeaderViewsCount();
                if (index < 0 || index >= notifies.size()) return;
                // Kept in a field so the pay-success broadcast can update this same object when
                // the user returns from the detail screen.
                notify = notifies.get(index);
                detail.putExtra("detail", notify);
                startActivity(detail);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_pay_bill_nofity);
        findViewById();
        initView();
        // The loading dialog shown here is cancelled on every way the first request can end:
        // success, error, or no network.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        hideMainNew();
        // Flag 0 loads the first page, as a refresh does.
        getMoreNotifyInfo(pageSize,0);  //刷新数据
    }

    private void hideMainNew() {
        Intent data = getIntent();
        // When hideNew is true, the extras hold at least that flag, so getExtras yields a bundle
        // whose contents are all relayed in the cancel broadcast.
        boolean hideNew = data.getBooleanExtra("hideNew", false);
        //如果需要，隐藏新消息标示
        if (hideNew) {
            Intent intent = new Intent("com.daltaria.xiaoxin.cancel_main_new");
            intent.putExtras(data.getExtras());
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause so analytics can time this page.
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
     * 获取缴费通知的更多数据
     * @param pageSize
     */
    private void getMoreNotifyInfo(int pageSize,final int flag){
        // Without a network no request is made, but the pending refresh or load-more is still
        // finished so the list does not stay in its loading state.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            String url = Global.UrlApi + "api/v2/payment/paydetailPage";
            JSONObject obj = new JSONObject();
            try {
                if (!header.isEmpty()){
                    header.clear();
                }
                header.put("AccessToken", token);
                header.put("Uid", uid);
                // Flag 3 joins removeList into a comma list, e.g. ["a","b","c"] gives "a,b,c" and
                // a single pid gives no comma, and sends it with the last item's pid as endId.
                if (flag == 3){  //刷新加载更多
                    if (removeList.size()>0){
                        if (removeList.size() == 1){
                            removeBuffer.append(removeList.get(0));
                        }
                        if (removeList.size()> 1){
                            for (int i = 0;i < removeList.size()-1;i++){
                                removeBuffer.append(removeList.get(i)).append(",");
                            }
                            removeBuffer.append(removeList.get(removeList.size() - 1));
                        }
                    }
                    obj.put("removeId", removeBuffer.toString());
                    obj.put("endId", notifies.get(notifies.size() - 1).pid);
                }
                // With an empty list, flag 2 sends no endId and so behaves like a first-page
                // request.
                if (flag == 2 && !notifies.isEmpty()){
                    obj.put("endId", notifies.get(notifies.size() - 1).pid);
                }
                obj.put("pageSize", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    //下拉刷新有新数据把以前的数据删除
                    if (flag == 0){
                        notifies.clear();
                        canLoad = true;
                    }
                    showLog("缴费信息=="+result);
                    try {
                        JSONObject notify = new JSONObject(result);
                        JSONObject data = notify.getJSONObject("data");
                        // data and list are read before the code is checked; a missing key throws
                        // JSONException, which the catch below turns into ending the loading
                        // state.
                        nofitylist = data.getJSONArray("list");
                        // Only the code "000000" is taken as success; any other code just ends
                        // footer loading.
                        if (notify.getString("code").equals("000000")){
                            if (nofitylist.length() > 0){
                                for (int i=0;i<nofitylist.length();i++){
                                    // Each field is read with getString, which throws on a missing
                                    // key and skips the rest of the page.
                                    JSONObject object = (JSONObject) nofitylist.get(i);
                                    PayBillNotify notifymodel = new PayBillNotify();
                                    notifymodel.amount = object.getString("amount");
                                    notifymodel.className = object.getString("className");
                                    notifymodel.name = object.getString("name");
                                    notifymodel.pid = object.getString("pid");
                                    notifymodel.reason = object.getString("reason");
                                    notifymodel.schoolName = object.getString("schoolName");
                                    notifymodel.state = object.getString("state");
                                    notifymodel.stateName = object.getString("stateName");
                                    notifymodel.studentName = object.getString("studentName");
                                    notifymodel.title = object.getString("title");
                                    notifymodel.url = object.getString("url");
                                    notifymodel.payTime = object.getString("payTime");
                                    notifymodel.createTime = object.getString("createTime");
                                    notifymodel.draweeName = object.getString("draweeName");
                                    notifymodel.closereason = object.getString("closedReason");
                                    notifies.add(notifymodel);
                                }
                                mNotifyAdapter.notifyDataSetChanged();
                            }else {  //没有更多记录了,改变加载更多的标记，提示以后没有更多记录了
                                // An empty page stops further load-more; the no-data image is
                                // shown only when a refresh returns nothing and the list is empty.
                                canLoad = false;
                                if (flag == 0){  //第一次加载时就没有记录
                                    if (notifies.isEmpty()){
                                        nodata.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // A refresh ends the header animation; other flags end footer loading
                            // and take the footer off.
                            if (flag == 0) mLvNotify.onRefreshComplete();  //刷新完成
                            else{
                                mLvNotify.onFootLoadingComplete();
                                mLvNotify.removeFooterView(footer);
                            }
                        }else {  //请求失败，隐藏加载更多的按钮和提示
                            mLvNotify.onFootLoadingComplete();
                            mLvNotify.removeFooterView(footer);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (flag == 0) mLvNotify.onRefreshComplete();  //刷新完成
                        else{
                            mLvNotify.onFootLoadingComplete();
                            mLvNotify.removeFooterView(footer);
                        }
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    // On a failed refresh, the empty image is shown if nothing has loaded yet and
                    // load-more is enabled again; a failed load-more only removes the footer.
                    if (flag == 0){
                        mLvNotify.onRefreshComplete();   //刷新完成
                        if (notifies.isEmpty()){
                            nodata.setVisibility(View.VISIBLE);
                        }
                        canLoad = true;
                    }else {
                        mLvNotify.onFootLoadingComplete();
                        mLvNotify.removeFooterView(footer);
                    }
                    DialogManager.getInstance().cancelDialog();
                }
            });
        }else{  // 没有可用的网络
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            if (flag == 0) mLvNotify.onRefreshComplete();
            else{
                mLvNotify.onFootLoadingComplete();
                mLvNotify.removeFooterView(footer);
            }
        }
    }

    /**
     * 广播接收者，接收关闭缴费列表里面的选项
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            // Only the pay-success action is handled; the extras carry the new state, payTime and
            // draweeName.
            if (action.equals(PAYBILLSUCCESS)){  //关闭缴费列表里的选项
                String draweeName = data.getStringExtra("draweeName");
                String payTime = data.getStringExtra("payTime");
                String state = data.getStringExtra("state");
                // State "1" marks the item paid; "2", "3" and "4" mark it closed, each with its
                // own close reason.
                if (state.equals("1")){  //已缴费
                    // notify is null until an item has been tapped, so a broadcast that arrives
                    // before any tap changes nothing.
                    if (notify != null){
                        notify.stateName = "已缴费";
                        notify.payTime = payTime;
                        notify.draweeName = draweeName;
                        removeList.add(notify.pid);
                        mNotifyAdapter.notifyDataSetChanged();
                    }
                }else if (state.equals("2") || state.equals("3") || state.equals("4")){  //已关闭
                    if (notify != null){
                        notify.stateName = "已关闭";
                        notify.payTime = payTime;
                        // The outer condition has already limited state to "2", "3" or "4", so one
                        // case always matches.
                        switch (state){
                            case "2":
                                notify.closereason = "现金缴纳";
                                break;
                            case "3":
                                notify.closereason = "不参与";
                                break;
                            case "4":
                                notify.closereason = "其他方式";
                                break;
                        }
                        mNotifyAdapter.notifyDataSetChanged();
                        removeList.add(notify.pid);
                    }
                }
            }
        }
    };


    /**
     * notify holds the item last tapped in the list; nofitylist holds the array parsed from the
     * latest response.
     */
    private PayBillNotify notify;
    private JSONArray nofitylist;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null after unregistering means the receiver is unregistered at most
        // once.
        if (mBroadcastReceiver != null){
            unregisterReceiver(mBroadcastReceiver);  //注销广播
            mBroadcastReceiver = null;
        }
    }
}
