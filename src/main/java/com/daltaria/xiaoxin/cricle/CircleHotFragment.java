/*
 * Shows a paged list of hot circles fetched from the "api/v2/groups/hot" endpoint and keeps it in
 * sync with broadcasts. getHotCircleList posts a JSON body. Its success callback parses the reply
 * and sends it as a what=1 message to mHandler, which merges the page into datalist and refreshes
 * the adapter. statuscode tells the handler whether a pull-down refresh (1) replaces the list or a
 * footer load (0) appends to it. The last item's groupFlag, createTime and hotNum become the
 * cursor for the next footer request. MyBroadcast adjusts a circle's member count, reloads after a
 * search, or reloads the adapter's cache.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * mHandler, uid, token and isVisible are not declared here, so they come from
 * LazyLoadBaseFragment.
 */
public class CircleHotFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    public RelativeLayout new_sarch_layout_title;
    /**
     * Registered once in initView and unregistered in onDestroy.
     */
    MyBroadcast receiver;
    private View mainView;
    /**
     * The flag of the most recent request, read by the handler so the "暂无数据" toast appears only
     * for first-page ("-1") requests.
     */
    private String flag1;
    private CustomListView customListView;
    private CircleNearListviewAdapter adapter;
    private RelativeLayout no_data;
    /** 下边框布局 */
    private View footer;
    private EditText et_search;
    private ArrayList<CircleAndTopicModel> datalist;
    private ArrayList<CircleAndTopicModel> nextdatalist;
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    /**
     * Size of the last page received, or 0 when a page is empty; footer loading runs only while it
     * is at least 10. For example, a 7-item page sets it to 7, so the next onFootLoading just
     * completes without a request.
     */
    private int itemcount = 10;
    /**
     * Starts at -1, so the initial lazy load neither clears the list nor completes any list
     * spinner in the handler.
     */
    private int statuscode = -1;
    private final String mPageName = "CircleHotFragment";
    /** 结束的时间 */
    private String endTimeStr = "";
    /** 分组的标识 */
    private String groupFlag = "";
    /** 热数 */
    private String hotNumIndex = "";
    private boolean first = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // Receives what=1 messages whose obj is the parsed list, which may be null or empty.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
                        if (nextdatalist != null && nextdatalist.size() > 0) {
                            itemcount = nextdatalist.size();
                            // The list is cleared only when a refresh returns data, so an empty
                            // refresh keeps the rows already shown.
                            if (statuscode == 1) {
                                datalist.clear();
                            }
                            datalist.addAll(nextdatalist);
                            adapter.notifyDataSetChanged();
                            // The last row becomes the paging cursor: groupFlag, createTime and
                            // hotNum are sent as type, endTime and index by the next footer load.
                            groupFlag = datalist.get(datalist.size() - 1).groupFlag;
                            endTimeStr = datalist.get(datalist.size() - 1).createTime;
                            hotNumIndex = datalist.get(datalist.size() - 1).hotNum;

                        } else {
                            // Zero stops further footer additions and footer loads until a later
                            // non-empty page resets it.
                            itemcount = 0;
                            if (flag1.equals("-1")) {
                                CommonTools.showToast(getActivity(), "暂无数据");
                            }
                        }
                        // A footer load ends both spinners and drops the footer view; a refresh
                        // only ends the pull-down spinner.
                        if (statuscode == 0) {
                            customListView.onRefreshComplete();
                            customListView.onFootLoadingComplete();
                            customListView.removeFooterView(footer);

                        } else if (statuscode == 1) {
                            customListView.onRefreshComplete();
                        }
                        // The empty-state layout tracks the merged list, not the page just
                        // received.
                        if (datalist.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView is kept across view recreations. Only the first creation binds views, registers
        // the receiver and marks the fragment prepared for lazyLoad.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.circle_near_fragment, null);
            findViewById();
            initView();
            isPrepared = true;
            lazyLoad();
        }
        // A cached view may still be attached to the previous container; adding a view that
        // already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    private void findViewById() {
        no_data = (RelativeLayout) findViewByHeaderId(R.id.no_data);
        new_sarch_layout_title = (RelativeLayout) findViewByHeaderId(R.id.new_sarch_layout_title);
        et_search = (EditText) findViewByHeaderId(R.id.et_search);
        new_sarch_layout_title.setOnClickListener(this);
        et_search.setLongClickable(false);
        et_search.setOnClickListener(this);
        customListView = (CustomListView) findViewByHeaderId(R.id.listview_nearcricle);
    }

    /**
     * Must only be called after mainView is inflated.
     */
    public View findViewByHeaderId(int id) {
        return mainView.findViewById(id);
    }

    private void initView() {
        // The adapter holds this same list, so the handler's clear and addAll show up after
        // notifyDataSetChanged. The adapter is also given the broadcast action that this
        // fragment's receiver listens for.
        datalist = new ArrayList<CircleAndTopicModel>();
        adapter = new CircleNearListviewAdapter(datalist, getActivity(), false, true, "com.csbjstx.service.circlehot");
        customListView.setAdapter(adapter);
        setListener();
        IntentFilter filter = new IntentFilter("com.csbjstx.service.circlehot");
        filter.addAction("fromsearch");// 搜索后发送广播，主页收到广播后去服务器拉取数据
        filter.addAction("com.juzi.exiaoxin.updateAdapter");
        if (receiver == null) {
            receiver = new MyBroadcast();
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * 监听上拉下拉事件
     */
    private void setListener() {
        customListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // A refresh is honoured only when the list is scrolled to the top; otherwise the
                // spinner is just dismissed.
                if (customListView.getFirstVisiblePosition() == 0) {
                    statuscode = 1;
                    // A refresh asks for the first page with no cursor and from 0, so no loading
                    // dialog is shown.
                    getHotCircleList("-1", null, "1", null, null, 0);
                } else {
                    customListView.onRefreshComplete();
                }
            }
        });
        footer = View.inflate(getActivity(), R.layout.footer, null);
        customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is only added after a full page (10 or more items), since a shorter
                // page means nothing is left to load.
                if (itemcount >= 10) {
                    customListView.addFooterView(footer);
                }
            }
        });
        customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (itemcount >= 10) {
                    statuscode = 0;
                    getHotCircleList("0", hotNumIndex, groupFlag, null, endTimeStr, 0);
                } else {
                    customListView.onFootLoadingComplete();
                }
            }
        });
    }

    /**
     * 惰性加载
     */
    @Override
    protected void lazyLoad() {

        // 在这里触发网络查询

        if (!isPrepared || !isVisible || mHasLoadedOnce) {

            return;

        }
        // Only the first load passes from 1, which shows the loading dialog. mHasLoadedOnce is set
        // once the request is issued, whatever its outcome, so later visibility changes do not
        // reload.
        getHotCircleList("-1", null, "1", null, null, 1);
        mHasLoadedOnce = true; // 设置已经显示给用户

    }

    @Override
    public void stateUpdate() {

        // Reloads the first page only when the list is still empty and the views exist; statuscode
        // is left as it was.
        if (datalist != null) {

            if (datalist.size() == 0) {

                if (isPrepared) {

                    getHotCircleList("-1", null, "1", null, null, 0);

                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_sarch_layout_title:
            case R.id.et_search:
                break;
        }

    }

    /**
     * The five arguments become the JSON keys flag, index, type, stratTime and endTime. A non-zero
     * from shows the loading dialog unless one is already showing.
     */
    private void getHotCircleList(String flag, String index, String type, String stratTime, String endTime, int from) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (!DialogManager.getInstance().isShow() && from != 0) {
                DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            }
            try {
                String url = Global.UrlApi + "api/v2/groups/hot";
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                obj.put("index", index);
                obj.put("type", type);
                obj.put("stratTime", stratTime);
                obj.put("endTime", endTime);
                // Recorded before sending so the handler reads the flag of the latest request.
                flag1 = flag;
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("Uid", uid);
                header.put("AccessToken", token);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        // The parsed list is handed to mHandler, and handleMessage does all list
                        // and adapter updates.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = JsonUtil.getCircleAndTopicModelList(result);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        customListView.onFootLoadingComplete();
                        customListView.removeFooterView(footer);
                        customListView.onRefreshComplete();
                        CommonTools.showToast(getActivity(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the request resets the list the same way
                // as a network error, but shows no toast.
                DialogManager.getInstance().cancelDialog();
                customListView.onFootLoadingComplete();
                customListView.removeFooterView(footer);
                customListView.onRefreshComplete();
                e.printStackTrace();
            }
        } else {
            // With no network, the spinners are stopped and the footer removed without a request.
            customListView.onFootLoadingComplete();
            customListView.removeFooterView(footer);
            customListView.onRefreshComplete();
            CommonTools.showToast(getActivity(), "网络连接不可用!");
        }
    }

    /**
     * 广播 动态更新UI
     */
    public class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.csbjstx.service.circlehot")) {
                // position indexes datalist. flag 1 clears isCreate and decrements groupNum; any
                // other value sets isCreate and increments it. For example, groupNum "12" with
                // flag 1 becomes "11".
                int position = intent.getIntExtra("position", -1);
                if (position != -1) {
                    int flag = intent.getIntExtra("flag", -1);
                    if (flag != -1 && flag == 1) {
                        datalist.get(position).isCreate = false;
                        datalist.get(position).groupNum = Integer.parseInt(datalist.get(position).groupNum) - 1 + "";
                    } else {
                        datalist.get(position).isCreate = true;
                        datalist.get(position).groupNum = Integer.parseInt(datalist.get(position).groupNum) + 1 + "";
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("fromsearch")) {
                // A search broadcast triggers a full first-page refresh that replaces the list.
                statuscode = 1;
                getHotCircleList("-1", null, "1", null, null, 0);
            } else if (action.equals("com.juzi.exiaoxin.updateAdapter")) {
                adapter.updateCathe();
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field makes a second onDestroy skip the unregister call.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        // Analytics page timing is paired under mPageName with onPageEnd in onPause.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
