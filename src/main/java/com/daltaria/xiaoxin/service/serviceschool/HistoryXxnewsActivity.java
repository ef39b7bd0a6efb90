/*
 * Shows a paged list of school news for every school the user's classes belong to, newest first.
 * initView collects the unique school ids and calls getFirstXxNews for the first page.
 * Pull-to-refresh calls getBeforeXxNews for items newer than the top row, and footer loading calls
 * getLastXxNews for items older than OldTime. All three post to the same endpoint, telling the
 * server which kind of page to return through "flag" ("-1", "1" or "0"). Each result is sorted
 * newest first and merged into allArrayList, the list the adapter renders, so index 0 stays the
 * newest item and OldTime tracks the oldest one loaded.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.News;
import com.daltaria.xiaoxin.service.adapter.HistoryXxNewsAdapter;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryXxnewsActivity extends BaseActivity {

    /**
     * Handed by reference to the adapter in initView, so every add here is shown after
     * notifyDataSetChanged. Kept newest first: index 0 supplies startTime for refreshes, and the
     * last element supplies OldTime.
     */
    private ArrayList<News> allArrayList = new ArrayList<News>();
    private HistoryXxNewsAdapter historyXxNewsAdapter;
    private CustomListView lv_historyxxnews;
    private View footer;
    /**
     * newsTime of the oldest item from the most recent first or older page, sent as endTime for
     * the next older page. It stays null until a non-empty page has arrived.
     */
    private String OldTime;
    private String url;
    /**
     * Running total of items added by pull-to-refresh; it is only ever increased.
     */
    private int newdata = 0;
    private TextView no_data;
    /**
     * School ids with duplicates removed, sent as "schoolIds" in every request body.
     */
    private JSONArray schoolIdArr;
    /**
     * Set false when an older-page request returns no items, which turns later footer loads into
     * no-ops. It becomes true again only after a non-empty older page, and a failed request leaves
     * it unchanged so the user can retry.
     */
    private boolean canLoad = true;
    private final String mPageName = "HistoryXxnewsActivity";
    /**
     * Header map shared by all requests. Each request clears it and fills in the token and uid
     * before posting.
     */
    private ArrayMap<String, String> map = new ArrayMap<String, String>();
    private boolean flag = true;

    /**
     * findViewById must run before initView, because initView wires listeners onto
     * lv_historyxxnews and starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_historyxxnews);

        // Messages are ignored once the activity is null or finishing, so a late message cannot
        // touch views that are being torn down.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        // A non-empty list is sorted, appended and used to set OldTime, and then
                        // getBeforeXxNews fetches anything newer. That request's success callback
                        // calls notifyDataSetChanged, which is why none is called here. An empty
                        // list falls back to a fresh first-page load.
                        case 1:
                            ArrayList<News> arrayList = (ArrayList<News>) msg.obj;
                            if (arrayList == null) {
                                break;
                            }
                            if (arrayList.size() == 0) {
                                getFirstXxNews();
                                break;
                            }

                            sortNewsByTime(arrayList);
                            allArrayList.addAll(arrayList);
                            OldTime = arrayList.get(arrayList.size() - 1).newsTime;

                            getBeforeXxNews();

                            break;
                        // Appends older items at the end without sorting. An empty list triggers a
                        // server fetch of the next older page instead.
                        case 4://后拉
                            ArrayList<News> newarrayList = (ArrayList<News>) msg.obj;
                            if (newarrayList == null) {
                                break;
                            }
                            if (newarrayList.size() == 0) {
                                getLastXxNews();
                                break;
                            }
                            allArrayList.addAll(newarrayList);
                            historyXxNewsAdapter.notifyDataSetChanged();
                            lv_historyxxnews.onFootLoadingComplete();
                            lv_historyxxnews.removeFooterView(footer);

                            break;
                        // Inserting at index 0 puts newer items above the existing ones, keeping
                        // the newest-first order.
                        case 5://前拉
                            lv_historyxxnews.onRefreshComplete();
                            ArrayList<News> arrayList1 = (ArrayList<News>) msg.obj;
                            allArrayList.addAll(0, arrayList1);
                            historyXxNewsAdapter.notifyDataSetChanged();

                            break;
                        // Appends the list to the end and clears the footer loading state, in the
                        // same way as case 4 but without the empty-list fallback.
                        case 6:
                            ArrayList<News> secondList = (ArrayList<News>) msg.obj;
                            allArrayList.addAll(secondList);
                            historyXxNewsAdapter.notifyDataSetChanged();
                            lv_historyxxnews.onFootLoadingComplete();
                            lv_historyxxnews.removeFooterView(footer);
                            break;
                    }
                }

            }
        };

        findViewById();

        initView();

    }

    @Override
    protected void findViewById() {

        no_data = (TextView) findViewById(R.id.no_data);

        lv_historyxxnews = (CustomListView) findViewById(R.id.lv_historyxxnews);
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("历史资讯");

        historyXxNewsAdapter = new HistoryXxNewsAdapter(this, allArrayList);
        lv_historyxxnews.setAdapter(historyXxNewsAdapter);

        setListener();
        // The adapter position counts header rows, so the header count is subtracted to get the
        // data index. For example, with one header, position 3 maps to allArrayList index 2.
        lv_historyxxnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // flag blocks repeated taps from opening several detail screens. onResume sets it
                // true again when the user comes back.
                // A tap on a header or footer row leaves the flag set.
                if (flag) {
                    if (position - lv_historyxxnews.getHeaderViewsCount() >= 0
                            && position - lv_historyxxnews.getHeaderViewsCount() < allArrayList.size()) {
                        flag = false;
                        News bean = allArrayList.get(position - lv_historyxxnews.getHeaderViewsCount());
                        Bundle bundle = new Bundle();
                        bundle.putString("newsCode", bean.newsCode);
                        bundle.putString("url", bean.url);
                        // The item's picUrl is stored relative to the server, so Global.baseURL is
                        // put in front of it.
                        bundle.putString("picurl", Global.baseURL + bean.picUrl);
                        bundle.putString("title", bean.newsTitle);
                        bundle.putString("desc", bean.desc);
                        bundle.putBoolean("isShowTrueTitle", true);
                        openActivity(DetailNewsActivity.class, bundle);
                    }
                }
            }
        });

        url = Global.UrlApi + "api/v2/schools/searchnews";

        // Removes repeated school ids and keeps the first one of each. For each i, j walks from
        // the end down to i+1, so removing index j never shifts an index that is still to be
        // checked. Trace [A,B,A,C,B]: i=0 removes index 2, giving [A,B,C,B]; i=1 removes index 3,
        // giving [A,B,C].
        ArrayList<Clazz> clsArr = ClazzListManager.getInstance(this).getAllClazzList(uid,"1");
        for (int i = 0; i < clsArr.size() - 1; i++) {
            for (int j = clsArr.size() - 1; j > i; j--) {
                if (clsArr.get(j).schoolId.equals(clsArr.get(i).schoolId)) {
                    clsArr.remove(j);
                }
            }
        }
        schoolIdArr = new JSONArray();
        for (int i = 0; i < clsArr.size(); i++) {
            schoolIdArr.put(clsArr.get(i).schoolId);
        }
        // Runs after schoolIdArr is built, because the request body reads it.
        getFirstXxNews();
    }

    private void getNativeXxNews() {
    }

    private void getNativeXxNews2() {
    }

    /**
     * 获取最旧的一页资讯
     */
    private void getLastXxNews() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // Only the footer-loading path calls this, and it sends OldTime as endTime with
                // flag "0" to ask for the page older than the oldest item loaded.
                if (!map.isEmpty()) {
                    map.clear();
                }
                map.put("AccessToken", token);
                map.put("Uid", uid);

                JSONObject obj = new JSONObject();
                obj.put("newsType", "校信资讯");
                obj.put("schoolIds", schoolIdArr);
                obj.put("flag", "0");
                obj.put("endTime", OldTime);

                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        ArrayList<News> list = JsonUtil.getNewsJson(result);
                        // A non-empty page is sorted and appended, and its last (oldest) item
                        // becomes the new OldTime. A null or empty result means there is nothing
                        // older, so canLoad goes false. In both cases the footer is removed and
                        // its loading state is cleared.
                        if (list != null && list.size() != 0) {
                            sortNewsByTime(list);
                            allArrayList.addAll(list);
                            historyXxNewsAdapter.notifyDataSetChanged();
                            lv_historyxxnews.onFootLoadingComplete();
                            lv_historyxxnews.removeFooterView(footer);

                            OldTime = list.get(list.size() - 1).newsTime;

                            canLoad = true;
                        } else {
                            canLoad = false;
                            historyXxNewsAdapter.notifyDataSetChanged();
                            lv_historyxxnews.onFootLoadingComplete();
                            lv_historyxxnews.removeFooterView(footer);
                        }
                        // Shows the empty-state view only when no page has ever produced an item.
                        if (allArrayList.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The footer is reset but canLoad is left as it was, so scrolling to the
                        // bottom again retries the same endTime.
                        CommonTools.showToast(HistoryXxnewsActivity.this, R.string.fail_to_request);
                        lv_historyxxnews.onFootLoadingComplete();
                        lv_historyxxnews.removeFooterView(footer);
                    }
                });
            } catch (Exception e) {
                // Reached when building the JSON body throws. The footer is still reset so the
                // list does not stay stuck in its loading state.
                e.printStackTrace();
                lv_historyxxnews.onFootLoadingComplete();
                lv_historyxxnews.removeFooterView(footer);
            }
        } else {
            // With no network, nothing is sent and the footer loading state is reset here.
            CommonTools.showToast(this, R.string.useless_network);
            lv_historyxxnews.onFootLoadingComplete();
            lv_historyxxnews.removeFooterView(footer);
        }

    }

    /**
     * 获取当前这页资讯前的最新一页资讯
     */
    private void getBeforeXxNews() {
        // Reads allArrayList.get(0), so the list must be non-empty. The refresh listener checks
        // this, and handler case 1 appends items before calling here.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("newsType", "校信资讯");
                obj.put("schoolIds", schoolIdArr);
                obj.put("flag", "1");
                obj.put("startTime", allArrayList.get(0).newsTime);

                if (!map.isEmpty()) {
                    map.clear();
                }
                map.put("AccessToken", token);
                map.put("Uid", uid);

                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        ArrayList<News> list = JsonUtil.getNewsJson(result);
                        if (list != null) {
                            if (list.size() != 0) {
                                // Newer items are sorted and inserted at index 0, so the combined
                                // list stays newest first.
                                newdata += list.size();
                                sortNewsByTime(list);
                                allArrayList.addAll(0, list);
                                historyXxNewsAdapter.notifyDataSetChanged();
                            } else {
                                historyXxNewsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            historyXxNewsAdapter.notifyDataSetChanged();
                        }
                        // Runs for every success outcome, including null and empty results, so the
                        // pull-to-refresh header always closes.
                        lv_historyxxnews.onRefreshComplete();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(HistoryXxnewsActivity.this, R.string.fail_to_request);
                        lv_historyxxnews.onRefreshComplete();
                    }
                });
            } catch (JSONException e) {
                // Both catch branches close the refresh header. Only the JSONException branch
                // prints the stack trace.
                lv_historyxxnews.onRefreshComplete();
                e.printStackTrace();
            } catch (Exception e) {
                lv_historyxxnews.onRefreshComplete();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            lv_historyxxnews.onRefreshComplete();
        }

    }

    /**
     * 获取最新的一页资讯
     */
    protected void getFirstXxNews() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            // The loading dialog is shown only when the network check passes. It is dismissed in
            // onFinished, or in the catch block if building the request throws.
            DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
            try {

                JSONObject obj = new JSONObject();
                obj.put("newsType", "校信资讯");
                obj.put("schoolIds", schoolIdArr);
                // Sends no startTime or endTime. flag "-1" asks for the newest page.
                obj.put("flag", "-1");

                if (!map.isEmpty()) {
                    map.clear();
                }
                map.put("AccessToken", token);
                map.put("Uid", uid);

                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        ArrayList<News> list = JsonUtil.getNewsJson(result);
                        // A non-empty result sets OldTime, which enables the footer's older-page
                        // requests. A null or empty result shows the no-data view instead.
                        if (list != null && list.size() != 0) {

                            sortNewsByTime(list);
                            allArrayList.addAll(list);

                            historyXxNewsAdapter.notifyDataSetChanged();

                            OldTime = list.get(list.size() - 1).newsTime;

                        } else {
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinished() {
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(HistoryXxnewsActivity.this, R.string.fail_to_request);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Wires the list's three callbacks: refresh loads newer items, addFoot shows the footer, and
     * onFootLoading loads older items.
     */
    private void setListener() {
        lv_historyxxnews.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // getBeforeXxNews needs a first item for startTime, so an empty list just closes
                // the refresh header.
                if (!allArrayList.isEmpty()) {
                    getBeforeXxNews();
                } else {
                    lv_historyxxnews.onRefreshComplete();
                }
            }
        });
        // Inflated once and reused; every path that finishes loading removes this same view.
        footer = View.inflate(this, R.layout.footer, null);
        lv_historyxxnews.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is added only while older pages may remain. Otherwise the loading
                // state is cleared straight away.
                if (canLoad) {
                    lv_historyxxnews.addFooterView(footer);
                } else {
                    lv_historyxxnews.onFootLoadingComplete();
                }
            }
        });
        lv_historyxxnews.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    getLastXxNews();
                } else {
                    lv_historyxxnews.onFootLoadingComplete();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables item taps after returning from the detail screen. The MobclickAgent
        // page-start and resume calls here pair with the page-end and pause calls in onPause.
        flag = true;
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Sorts the list in place, newest first.
     */
    public void sortNewsByTime(ArrayList<News> mArrayList) {
        Collections.sort(mArrayList, new Comparator<News>() {
            @Override
            public int compare(final News object1, final News object2) {
                // Compares newsTime as strings, character by character. Putting object2 first
                // reverses the natural order, so the larger string comes first: "b" sorts before
                // "a".
                return object2.newsTime.compareTo(object1.newsTime);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only requests a collection, and the runtime may ignore it.
        System.gc();
    }
}
