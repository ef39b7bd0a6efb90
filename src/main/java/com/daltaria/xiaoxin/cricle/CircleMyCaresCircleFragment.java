/*
 * Shows the circles the user follows in a list, loaded from the server once, when the fragment is
 * first both prepared and visible. getMyCreateCircleList posts the request. Its callback hands a
 * parsed non-empty page to mHandler, which appends it to datalist and redraws the adapter. A
 * broadcast receiver registered in initView edits the same datalist in place: it removes an entry
 * and can later put it back. The receiver is unregistered in onDestroy. Analytics page start and
 * end calls bracket each resume and pause.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 我的圈子-获取关注的圈子
 */
public class CircleMyCaresCircleFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    /**
     * Page name passed to both analytics calls; the start and end calls must use the same string
     * to pair up.
     */
    private final String mPageName = "CircleMyCaresCircleFragment";
    /**
     * Set only after the view is inflated and initialised, so lazyLoad cannot reach views that do
     * not exist yet.
     */
    private boolean isPrepared = false;
    /**
     * Ensures the first request is sent at most once per fragment instance.
     */
    private boolean mHasLoadedOnce = false;

    /**
     * Backing list shared with the adapter. The handler appends to it and the receiver removes and
     * reinserts entries, each followed by notifyDataSetChanged.
     */
    private ArrayList<CircleAndTopicModel> datalist;
    private CircleNearListviewAdapter adapter;
    private ArrayList<CircleAndTopicModel> nextdatalist;
    private int itemcount = 10;
    private RelativeLayout new_sarch_layout_title;
    private EditText et_search;
    private RelativeLayout no_data;
    private CustomListView customListView;
    /**
     * The entry the receiver last removed and its index are kept so a later broadcast can put it
     * back; an index of -1 means nothing has been removed yet.
     */
    private CircleAndTopicModel typeCircleAndTopicModel;
    private int typeposition = -1;
    /**
     * Stays false until the first request, so the loading dialog appears only once.
     */
    private boolean first = false;
    private View mainView;
    public static boolean falgstart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so list changes posted from the network callback are applied there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
                        if (nextdatalist != null && nextdatalist.size() > 0) {
                            itemcount = nextdatalist.size();
                            datalist.addAll(nextdatalist);
                            adapter.notifyDataSetChanged();
                        } else {
                            itemcount = 0;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so inflation, view lookup, adapter
        // setup and receiver registration happen only once.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.circle_near_fragment, null);
            findViewById();
            initView();
            isPrepared = true;
            lazyLoad();
        }
        // A reused view may still be attached to its previous container. It is detached first
        // because a view that has a parent cannot be added to another one.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        no_data = (RelativeLayout) mainView.findViewById(R.id.no_data);
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    private void findViewById() {
        new_sarch_layout_title = (RelativeLayout) findViewByHeaderId(R.id.new_sarch_layout_title);
        et_search = (EditText) findViewByHeaderId(R.id.et_search);
        // The shared layout has a search bar, which this list hides.
        new_sarch_layout_title.setVisibility(View.GONE);
        et_search.setOnClickListener(this);
        customListView = (CustomListView) findViewByHeaderId(R.id.listview_nearcricle);
    }

    public View findViewByHeaderId(int mainViewId) {
        return mainView.findViewById(mainViewId);
    }

    MyBroadcast receiver;

    private void initView() {
        datalist = new ArrayList<CircleAndTopicModel>();
        // The last argument is the same action string that MyBroadcast listens for.
        adapter = new CircleNearListviewAdapter(datalist, getActivity(), false, false, "com.csbjstx.service.circlemycares");
        customListView.setAdapter(adapter);
        customListView.state = 5;
        customListView.changeHeadViewOfState();
        registerBoradcastReceiver();
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from LazyLoadBaseFragment. All three checks must pass, so a call made
        // before inflation, while hidden, or after the first load does nothing.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // Flag -1 marks the initial request; only with this flag does an empty result show the
        // empty-state view.
        getMyCreateCircleList("-1", "10");
        mHasLoadedOnce = true;
    }

    /**
     * 注册关注圈子变化的广播
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.csbjstx.service.circlemycares");
        // The null check stops a second call from registering a second receiver on the activity.
        if (receiver == null) {
            receiver = new MyBroadcast();
            getActivity().registerReceiver(receiver, myIntentFilter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (falgstart) {
        }

    }

    @Override
    public void stateUpdate() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 获取我关注的圈子列表
     *
     * @param flag
     * @param index
     */
    private void getMyCreateCircleList(final String flag, String index) {
        // Without a network, only a toast is shown and no request is sent.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                if (!first) {
                    DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
                }
                first = true;
                String url = Global.UrlApi + "api/v2/groups/mygroup";
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                obj.put("index", index);
                // Type 2 is what sets this request apart from the created-circles one, which posts
                // type 0 to the same URL.
                obj.put("type", "2");
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        ArrayList<CircleAndTopicModel> outputBean = JsonUtil.getCircleAndTopicModelList(result);
                        if (!result.equals("")) {
                            if (outputBean != null && outputBean.size() > 0) {
                                // A non-empty page goes through mHandler instead of changing
                                // datalist here.
                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = outputBean;
                                mHandler.sendMessage(msg);
                            } else {
                                if (flag.equals("-1")) {
                                    CommonTools.showToast(getActivity(), "还没有关注圈子哦，赶快去关注自己喜欢的圈子吧！");
                                    no_data.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failure only dismisses the dialog; the list keeps what it already had.
                        DialogManager.getInstance().cancelDialog();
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
            CommonTools.showToast(getActivity(), "网络连接不可用!");
        }
    }


    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra position is a list index. A flag of 1 removes that entry and remembers it.
            // Any other flag, including a missing one, reinserts the remembered entry at position,
            // which may equal the size in order to append. For example, position 2 with flag 1
            // removes the third item, and position 2 with flag 0 later puts it back as the third
            // item. An out-of-range position skips the change, but the list is still redrawn.
            if (intent.getAction().equals("com.csbjstx.service.circlemycares")) {
                int position1 = intent.getIntExtra("position", -1);
                // A missing position (-1) makes the broadcast do nothing.
                if (position1 != -1) {
                    int flag = intent.getIntExtra("flag", -1);
                    if (flag != -1 && flag == 1) {
                        if (position1 >= 0 && position1 < datalist.size()) {
                            typeCircleAndTopicModel = datalist.get(position1);
                            typeposition = position1;
                            datalist.remove(position1);
                        }
                    } else {
                        if (typeCircleAndTopicModel != null && typeposition != -1
                                && position1 >= 0 && position1 <= datalist.size()) {
                            datalist.add(position1, typeCircleAndTopicModel);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(mPageName); //统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除广播接收者
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
