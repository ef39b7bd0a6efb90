/*
 * Shows the circles the user created, loading the first page once when the fragment is prepared
 * and visible, and further pages when the list's footer asks for more. getMyCreateCircleList posts
 * the request. A non-empty page goes to mHandler, which appends it to datalist, prunes the cached
 * id list stored under uid plus "circle" against the loaded circles, and redraws. itemcount holds
 * the size of the last page received and decides whether the footer appears and whether another
 * page is requested. The handler, empty-page, empty-response and error paths all end footer
 * loading and remove the footer.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Intent;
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
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.ACache;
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
 * @Description 我的圈子-获取创建的圈子
 */
public class CircleMyCreateCircleFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    /**
     * Backing list shared with the adapter; only the handler adds to it.
     */
    private ArrayList<CircleAndTopicModel> datalist;
    private CircleNearListviewAdapter adapter;
    private ArrayList<CircleAndTopicModel> nextdatalist;
    /**
     * Size of the last page received. It starts at 10 so paging is allowed before any response,
     * and becomes 0 after an empty page.
     */
    private int itemcount = 10;
    private RelativeLayout new_sarch_layout_title;
    private EditText et_search;
    private RelativeLayout no_data;
    private CustomListView customListView;
    /**
     * Footer view inflated in setListener. It is added while more pages may exist and removed
     * after each completed request.
     */
    private View footer;
    private boolean first = false;
    private final String mPageName = "CircleMyCreateCircleFragment";
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private View mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the thread running onCreate, the main thread, so the
        // list and cache updates below run there rather than in the network callback.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppManager.getInstance().addActivity(getActivity());
                switch (msg.what) {
                    case 0:
                        nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
                        if (nextdatalist != null && nextdatalist.size() > 0) {
                            itemcount = nextdatalist.size();
                            datalist.addAll(nextdatalist);
                            // Prunes the cache against every loaded circle, which runs before
                            // notifyDataSetChanged.
                            deleteCircleAche();
                            adapter.notifyDataSetChanged();
                        } else {
                            itemcount = 0;
                            ACache mCache = ACache.get(getActivity());
                            ArrayList<String> nextdatalist = new ArrayList<>();
                            mCache.put(uid + "circle", nextdatalist);
                        }
                        // Ends footer loading and removes the footer after every page, full or
                        // not; the add-foot listener adds it back only when itemcount allows.
                        customListView.onFootLoadingComplete();
                        customListView.removeFooterView(footer);
                        break;
                }
            }
        };
    }

    /**
     * 删除缓存中不存在的圈子id
     */
    private void deleteCircleAche() {
        ACache mCache = ACache.get(EXXApplication.getInstance());
        ArrayList<String> hasRedLists = (ArrayList<String>) mCache.getAsObject(uid + "circle");
        // A missing or empty cached list leaves the cache untouched and sends no broadcast.
        if (hasRedLists != null && hasRedLists.size() > 0) {
            // Walks the cached ids from the end, so removing index i never shifts an id that has
            // not been checked yet. For example, cache [a, b, c] with loaded ids a and c: c is
            // kept, b is removed, a is kept, leaving [a, c]. The check covers only the circles
            // loaded so far across all pages.
            for (int i = hasRedLists.size() - 1; i >= 0; i--) {
                boolean flag = true;
                for (int j = datalist.size() - 1; j >= 0; j--) {
                    if (datalist.get(j).id.equals(hasRedLists.get(i))) {
                        flag = false;
                        continue;
                    }
                }
                //如果是没有的id，则删除
                if (flag) {
                    hasRedLists.remove(i);
                }
            }
            mCache.put(uid + "circle", hasRedLists);
            // Sent through the application context whenever a non-empty list was checked, even if
            // nothing was removed.
            EXXApplication.getInstance().sendBroadcast(new Intent("com.juzi.exiaoxin.updateAdapter"));
        }
    }

    @Override
    public ArrayList<String> setBroadcastAction() {
        // The single action returned here is the one that dealWithBroadcastAction handles.
        ArrayList<String> circle = new ArrayList<String>();
        circle.add("com.juzi.exiaoxin.shownewinfo");
        return circle;
    }

    @Override
    public void dealWithBroadcastAction(String action, Intent intent) {
        switch (action) {
            case "com.juzi.exiaoxin.shownewinfo":
                // The adapter refreshes through updateCathe before the redraw, so the redrawn rows
                // use the refreshed state.
                adapter.updateCathe();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so view lookup, adapter setup and
        // listener setup happen only once. A reused view is detached from its old parent below
        // because a view can have only one parent.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.circle_near_fragment, null);
            findViewById();
            initView();
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) mainView.getParent();
        no_data = (RelativeLayout) mainView.findViewById(R.id.no_data);
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;

    }

    private void findViewById() {
        customListView = (CustomListView) findViewByHeaderId(R.id.listview_nearcricle);
        new_sarch_layout_title = (RelativeLayout) findViewByHeaderId(R.id.new_sarch_layout_title);
        et_search = (EditText) findViewByHeaderId(R.id.et_search);
        new_sarch_layout_title.setVisibility(View.GONE);
        et_search.setOnClickListener(this);
    }

    public View findViewByHeaderId(int mainViewId) {
        return mainView.findViewById(mainViewId);
    }

    private void initView() {
        datalist = new ArrayList<CircleAndTopicModel>();
        // Same adapter class as the followed-circles list, but given the created-circles action
        // string.
        adapter = new CircleNearListviewAdapter(datalist, getActivity(), false, false, "com.csbjstx.service.circlemycreate");
        customListView.setAdapter(adapter);
        customListView.state = 5;
        customListView.changeHeadViewOfState();
        setListener();
    }

    private void setListener() {
        // The footer is inflated once and reused for every page load.
        footer = View.inflate(getActivity(), R.layout.footer, null);
        customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // Only a last page of 10 or more items shows the footer; a shorter page means no
                // more pages are requested.
                if (itemcount >= 10) {
                    customListView.addFooterView(footer);
                }
            }
        });
        customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                // For example, a first page of 10 leaves itemcount at 10, so reaching the footer
                // requests more with flag 0. A later page of 4 sets itemcount to 4, and the next
                // footer event just ends loading without a request.
                if (itemcount >= 10) {
                    // Flag 0 marks a follow-up page; index stays "10", the same value the first
                    // request sends.
                    getMyCreateCircleList("0", "10");
                } else {
                    customListView.onFootLoadingComplete();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from LazyLoadBaseFragment. A call made before inflation, while hidden,
        // or after the first load does nothing.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // Flag -1 marks the first request; only with this flag does an empty result show the
        // empty-state view.
        getMyCreateCircleList("-1", "10");
        mHasLoadedOnce = true;
    }

    @Override
    public void stateUpdate() {
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * 获取我创建的圈子列表
     *
     * @param flag
     * @param index
     */
    private void getMyCreateCircleList(final String flag, String index) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                // The loading dialog appears only for the first request, not for footer page
                // loads.
                if (!first) {
                    DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
                }

                first = true;
                String url = Global.UrlApi + "api/v2/groups/mygroup";
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                obj.put("index", index);
                // Type 0 and the extra Source header set this request apart from the
                // followed-circles one, which posts type 2 to the same URL.
                obj.put("type", "0");
                ArrayMap<String, String> headr = new ArrayMap<>();
                headr.put("Source", "102");
                headr.put("AccessToken", token);
                headr.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, headr, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        ArrayList<CircleAndTopicModel> outputBean = JsonUtil.getCircleAndTopicModelList(result);
                        if (!result.equals("")) {
                            if (outputBean != null && outputBean.size() > 0) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = outputBean;
                                mHandler.sendMessage(msg);
                            } else {
                                // An empty page sets itemcount to 0, which stops the footer from
                                // requesting more pages.
                                itemcount = 0;
                                customListView.onFootLoadingComplete();
                                customListView.removeFooterView(footer);
                                if (flag.equals("-1")) {
                                    CommonTools.showToast(getActivity(), "还没有创建圈子哦，赶快去创建圈子吧！");
                                    no_data.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // An empty response string still ends footer loading, so the list is
                            // not left in its loading state.
                            customListView.onFootLoadingComplete();
                            customListView.removeFooterView(footer);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failure keeps the items already loaded but ends the dialog and footer
                        // loading.
                        DialogManager.getInstance().cancelDialog();
                        customListView.onFootLoadingComplete();
                        customListView.removeFooterView(footer);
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


    @Override
    public void onResume() {
        // The same page name must go to both analytics calls for them to pair up.
        MobclickAgent.onPageStart(mPageName); //统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }


}
