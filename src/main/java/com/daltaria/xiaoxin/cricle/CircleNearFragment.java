/*
 * Lists circle groups near the user's position. The first visible load starts an AMap location
 * client. Its first fix stores the position and posts message 1, and the handler then requests the
 * first page within radius "500". The network callback parses the reply and posts it as message 2,
 * which the handler merges into datalist and renders. Pull-to-refresh and load-more reuse the same
 * request, and statuscode records which one is in progress so the success and error paths finish
 * the right list indicator. A broadcast receiver adjusts member counts or reloads when other
 * screens send matching actions.
 */
package com.daltaria.xiaoxin.cricle;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lazy-loaded tab fragment; loading waits until the view exists and the tab is visible, both
 * checked in lazyLoad.
 */
public class CircleNearFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    private CustomListView customListView;
    private View mainView;
    private CircleNearListviewAdapter adapter;
    /**
     * Set once the view is inflated and wired; lazyLoad returns early while it is false.
     */
    private boolean isPrepared = false;
    /**
     * Makes lazyLoad start location only the first time; later visibility changes go through
     * stateUpdate instead.
     */
    private boolean mHasLoadedOnce = false;
    private View footer;
    private RelativeLayout no_data;
    public RelativeLayout new_sarch_layout_title;
    private ArrayList<CircleAndTopicModel> datalist;
    /**
     * The page most recently delivered through message 2, before it is merged into datalist.
     */
    private ArrayList<CircleAndTopicModel> nextdatalist;
    /**
     * Size of the last received page, starting at 10; load-more and the footer run only when it is
     * at least 10. For example, a page of 7 items sets it to 7, so no further page is requested.
     */
    private int itemcount = 10;
    /**
     * Request mode: -1 means the initial load, 1 means refresh (clear the list before adding), and
     * 0 means load more (append, then drop the footer).
     */
    private int statuscode = -1;
    private EditText et_search;
    private final String mPageName = "CircleNearFragment";
    private AMapLocationClient mapLocationClient = null;
    /**
     * Flag of the last request, used to choose the empty-result toast: "-1" is a first-page load,
     * anything else is a later page.
     */
    private String flag1;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Stays null until the first location fix; getNearCircleList reads its coordinates, so
     * requests must follow a fix.
     */
    private LatLng myLocation = null;
    // 是否首次定位
    boolean isFirstLoc = true;
    /**
     * Becomes true once any request has been built; after that, initLocation no longer tries to
     * show the loading dialog.
     */
    private boolean first = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // Runs on the main thread, so list and view changes from the network and location
        // callbacks are funnelled through here.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:

                        // Posted by the location listener after a fix: loads the first page ("-1")
                        // of 10 items within radius "500".
                        getNearCircleList("-1", "10", "500");
                        break;
                    case 2:

                        nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
                        // A non-empty page replaces the list on refresh or is appended otherwise.
                        // An empty page leaves the existing items untouched and only shows a
                        // toast.
                        if (nextdatalist != null && nextdatalist.size() > 0) {
                            itemcount = nextdatalist.size();
                            if (statuscode == 1) {
                                datalist.clear();
                            }
                            datalist.addAll(nextdatalist);
                            adapter.notifyDataSetChanged();
                        } else {
                            itemcount = 0;
                            if (flag1.equals("-1")) {
                                CommonTools.showToast(getActivity(), "暂无数据");
                            } else {
                                CommonTools.showToast(getActivity(), "已经没有数据了");
                            }
                        }
                        // Ends whichever indicator the current mode started; the initial load (-1)
                        // has neither a pull header nor a footer to finish.
                        if (statuscode == 0) {
                            customListView.onRefreshComplete();
                            customListView.onFootLoadingComplete();
                            customListView.removeFooterView(footer);
                        } else if (statuscode == 1) {
                            customListView.onRefreshComplete();
                        }
                        if (datalist.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Puts the header back into the same state initView gives it.
                        customListView.state = 5;
                        customListView.changeHeadViewOfState();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the lookup, listener setup and lazyLoad run only on the
        // first call.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.circle_near_fragment, null);
            findViewById();
            initView();
            setListener();
            isPrepared = true;
            lazyLoad();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }


    /**
     * 绑定组件
     */
    private void findViewById() {
        no_data = (RelativeLayout) findViewByHeaderId(R.id.no_data);
        new_sarch_layout_title = (RelativeLayout) findViewByHeaderId(R.id.new_sarch_layout_title);
        et_search = (EditText) findViewByHeaderId(R.id.et_search);
        new_sarch_layout_title.setOnClickListener(this);
        et_search.setLongClickable(false);
        et_search.setOnClickListener(this);
        customListView = (CustomListView) findViewByHeaderId(R.id.listview_nearcricle);
    }

    public View findViewByHeaderId(int id) {
        return mainView.findViewById(id);
    }

    MyBroadcast receiver;

    /**
     * The adapter shares datalist, so handler changes only need notifyDataSetChanged. The adapter
     * gets the same action string the receiver listens for.
     */
    private void initView() {
        datalist = new ArrayList<CircleAndTopicModel>();
        adapter = new CircleNearListviewAdapter(datalist, getActivity(), true, true, "com.csbjstx.service.circlenear");
        customListView.setAdapter(adapter);
        customListView.state = 5;
        customListView.changeHeadViewOfState();
        IntentFilter filter = new IntentFilter(
                "com.csbjstx.service.circlenear");
        filter.addAction("fromsearch");
        filter.addAction("com.juzi.exiaoxin.updateAdapter");
        // Registered on the hosting activity only once; onDestroy unregisters it and clears the
        // field.
        if (receiver == null) {
            receiver = new MyBroadcast();
            getActivity().registerReceiver(receiver, filter);
        }

    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class; all three conditions must pass before location
        // starts.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initLocation();
        mHasLoadedOnce = true;
    }

    private void setListener() {
        /**
         * 顶部刷新的监听
         */
        customListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Refresh mode plus a re-armed isFirstLoc: the next location fix posts message 1,
                // which reloads page "-1", and the handler clears the old items.
                statuscode = 1;
                isFirstLoc = true;
                initLocation();
            }
        });
        footer = View.inflate(getActivity(), R.layout.footer, null);

        /**
         * 是否开启底部加载更多的监听
         */
        customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // Only offers the footer when the last page was full (10 or more items), which
                // suggests more may exist.
                if (itemcount >= 10) {
                    customListView.addFooterView(footer);
                }
            }
        });
        /**
         * 底部加载更多的监听
         */
        customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

            @Override
            public void onFootLoading() {
                // Load more uses flag "0". A short last page just closes the loading state without
                // sending a request.
                if (itemcount >= 10) {
                    statuscode = 0;
                    getNearCircleList("0", "10", "500");
                } else {
                    customListView.onFootLoadingComplete();
                }

            }
        });

    }

    /**
     * fragment从可见、不可见 状态更新数据
     */
    @Override
    public void stateUpdate() {
        // Reloads only when the list is still empty. It requests directly if a position is known;
        // otherwise it starts location, whose fix triggers the request.
        if (datalist != null && datalist.size() == 0) {
            if (isPrepared) {
                if (myLocation != null) {
                    getNearCircleList("-1", "10", "500");
                } else {
                    initLocation();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches the host CircleMainActivity into search mode by showing its search header
            // and hiding its top bar and tabs; the cast assumes that activity hosts this fragment.
            case R.id.et_search:
                ((CircleMainActivity) getActivity()).showSearchHead();
                ((CircleMainActivity) getActivity()).topBar.setVisibility(View.GONE);
                ((CircleMainActivity) getActivity()).mTabs.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取周边圈子列表
     */
    private void getNearCircleList(String flag, String index, String radius) {
        // The flag, index and radius are passed as strings and copied into the JSON body; the
        // coordinates are turned into strings by concatenation.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                first = true;
                String url = Global.UrlApi + "api/v2/groups/near";
                JSONObject obj = new JSONObject();
                obj.put("slat", myLocation.latitude + "");
                obj.put("slng", myLocation.longitude + "");
                obj.put("radius", radius);
                obj.put("flag", flag);
                obj.put("index", index);
                // Recorded before sending so the handler can tell a first-page result from a later
                // one.
                flag1 = flag;

                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                // uid and token are fields this class does not declare, sent as request headers
                // together with a source code.
                header.put("Uid", uid);
                header.put("AccessToken", token);
                try {
                    // 请求的发出
                    NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            // Parsing happens in the callback, and the resulting list is handed to
                            // the main-thread handler for display.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = JsonUtil.getCircleAndTopicModelList(result);
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            // On failure the list is left unchanged and only the indicator for the
                            // current mode is closed before the error toast.
                            loadingDialog.dismiss();
                            if (statuscode == 0) {
                                customListView.onFootLoadingComplete();
                                customListView.removeFooterView(footer);
                            } else if (statuscode == 1) {
                                customListView.onRefreshComplete();
                            }
                            CommonTools.showToast(getActivity(), R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    // Handles exceptions thrown while starting the request, as distinct from
                    // errors reported through onError.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    if (statuscode == 0) {
                        customListView.onFootLoadingComplete();
                        customListView.removeFooterView(footer);
                    } else if (statuscode == 1) {
                        customListView.onRefreshComplete();
                    }
                }
            } catch (Exception e) {
                // Reached if building the JSON body throws, for example when myLocation is still
                // null.
                if (statuscode == 0) {
                    customListView.onFootLoadingComplete();
                    customListView.removeFooterView(footer);
                } else if (statuscode == 1) {
                    customListView.onRefreshComplete();
                }
                e.printStackTrace();
            }
        } else {
            // When offline, no request is made; the indicators are closed and a toast is shown.
            loadingDialog.dismiss();
            if (statuscode == 0) {
                customListView.onFootLoadingComplete();
                customListView.removeFooterView(footer);
            } else if (statuscode == 1) {
                customListView.onRefreshComplete();
            }
            CommonTools.showToast(getActivity(), "网络连接不可用!");
        }
    }

    /**
     * 开始进行定位
     */
    private void initLocation() {
        // The dialog is created and shown only before any request has run and while no dialog
        // exists yet.
        if (!first) {
            if (loadingDialog == null) {
                createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            }
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        // Interval in milliseconds. The client keeps delivering fixes, but the listener acts only
        // on the first one after isFirstLoc is set.
        option.setInterval(5000);//设置定位间隔
        option.setNeedAddress(true);//设置返回逆地理地址信息
        // The client is created once with the application context; later calls only restart it,
        // and the freshly built option is not applied again.
        if (mapLocationClient == null) {
            mapLocationClient = new AMapLocationClient(EXXApplication.getmContext());
            mapLocationClient.setLocationOption(option);
            mapLocationClient.setLocationListener(myListener);
        }
        mapLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver and the location client; both fields are nulled so repeated
        // teardown skips them.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (mapLocationClient != null) {
            mapLocationClient.unRegisterLocationListener(myListener);
            mapLocationClient.onDestroy();
            mapLocationClient = null;
        }
    }


    /**
     * 监听广播
     */
    public class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.csbjstx.service.circlenear")) {
                int position = intent.getIntExtra("position", -1);
                // Ignores positions outside datalist, including the default -1 when the extra is
                // missing.
                if (position >= 0 && position < datalist.size()) {
                    int flag = intent.getIntExtra("flag", -1);
                    if (flag != -1) {
                        // Flag 1 marks the group as not joined and decrements its count, so "12"
                        // becomes "11". Any other value, or a missing flag, marks it joined and
                        // increments, so "12" becomes "13". Integer.parseInt throws if groupNum is
                        // not a decimal integer.
                        if (flag == 1) {
                            datalist.get(position).isCreate = false;
                            datalist.get(position).groupNum = (Integer.parseInt(datalist.get(position).groupNum) - 1) + "";
                        } else {
                            datalist.get(position).isCreate = true;
                            datalist.get(position).groupNum = (Integer.parseInt(datalist.get(position).groupNum) + 1) + "";
                        }
                    } else {
                        datalist.get(position).isCreate = true;
                        datalist.get(position).groupNum = (Integer.parseInt(datalist.get(position).groupNum) + 1) + "";
                    }

                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("fromsearch")) {
                // A search result triggers a full reload with refresh semantics, so the page
                // replaces the current list.
                statuscode = 1;
                getNearCircleList("-1", "10", "500");
            } else if (action.equals("com.juzi.exiaoxin.updateAdapter")) {
                // Refreshes the adapter's cached data, then redraws the rows.
                adapter.updateCathe();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 高德地图定位回调监听
     */
    public class MyLocationListenner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                aMapLocation.getAddress();
                // Only the first fix after isFirstLoc is set is used; it stores the position,
                // gives it to the adapter, and posts message 1 to load the list.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    myLocation = new LatLng(aMapLocation.getLatitude(),
                            aMapLocation.getLongitude());
                    adapter.setLatLng(myLocation);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Shared by initLocation, the handler and the error paths, which dismiss it when a load ends;
     * initLocation creates it only while it is null.
     */
    private Dialog loadingDialog = null;

    /**
     * 圈子的加载框
     *
     * @param msg     加载信息
     */
    public Dialog createLoadingDialog(Context context, String msg) {

        // If inflating the custom layout or styling the dialog throws, it falls back to a plain
        // ProgressDialog. Either way the result is stored in loadingDialog and returned.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.progressdialog_no_deal, null);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
            tipTextView.setText(msg);// 设置加载信息

            loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

            loadingDialog.setCancelable(true);// true:按下返回键关闭dialog.false:按下返回键不会关闭dialog
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            // Back-key cancellation is allowed, but touching outside the dialog does not close it.
            loadingDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            loadingDialog = new ProgressDialog(context);
        }
        return loadingDialog;
    }

    @Override
    public void onResume() {
        // Reports page start and end to the Umeng analytics agent under mPageName, paired across
        // onResume and onPause.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
