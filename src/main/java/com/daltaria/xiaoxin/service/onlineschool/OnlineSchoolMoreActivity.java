/*
 * Shows a paged list of either online schools or articles, chosen by the "key" intent extra,
 * filled from a search endpoint. initView wires the custom list's refresh, footer and click
 * callbacks, then shows a loading dialog and calls getOnlineSchool(0) for the first page.
 * getOnlineSchool posts the search criteria plus a type (0 initial, 1 refresh, -1 load more) and
 * merges the parsed items into onlineSchools or articles, updating canLoad from the page size. The
 * success, error and no-network outcomes each end in onRefreshLoadComplete, which resets the list
 * indicators, detaches the footer and dismisses the dialog. A detail screen can return a school's
 * changed follow state, which is patched into the matching row.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.service.adapter.OnlineSchoolHomeAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线学校更多页
 *
 */
public class OnlineSchoolMoreActivity extends BaseActivity {

    /**
     * The click handler treats list position 0 as a header row, so data index is always position -
     * 1.
     */
    private CustomListView listView;
    /**
     * Inflated once; it is attached only while another page may exist, and onRefreshLoadComplete
     * detaches it.
     */
    private View footer;
    private OnlineSchoolHomeAdapter adapter;
    private ImageView nodata;
    /**
     * Only one of these two lists is filled, depending on key; the adapter holds that list, so it
     * is changed in place and never replaced.
     */
    private ArrayList<OnlineSchool> onlineSchools = new ArrayList<OnlineSchool>();
    private ArrayList<Article> articles = new ArrayList<Article>();
    /**
     * start is never changed here, so every request sends 0; limit is also the threshold that
     * decides canLoad.
     */
    private int start = 0, limit = 10;
    /**
     * Becomes true only after an initial or load-more page returns at least limit items; refresh
     * results never change it.
     */
    private boolean canLoad = false;
    /**
     * Both come from the launching intent; parm falls back to "" when missing, while key is
     * compared with equals and so must be supplied.
     */
    private String key = "", parm = "";
    private String mPageName = "OnlineSchoolMoreActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with the app-wide AppManager.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_onlineschool_more);

        // Views must be found first, because initView uses listView and nodata and starts the
        // first request.
        findViewById();
        initView();
    }

    /**
     * 初始化资源
     */
    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("更多");
        listView = (CustomListView) findViewById(R.id.listview);
        footer = View.inflate(this, R.layout.footer, null);
        nodata = (ImageView) findViewById(R.id.nodata);
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        parm = intent.getStringExtra("parm");
        if (TextUtils.isEmpty(parm)) {
            parm = "";
        }
        // "school" selects the school list with adapter mode 1; any other key uses articles with
        // mode 0.
        if (key.equals("school")) {
            adapter = new OnlineSchoolHomeAdapter(onlineSchools, OnlineSchoolMoreActivity.this, 1);
        } else {
            adapter = new OnlineSchoolHomeAdapter(articles, OnlineSchoolMoreActivity.this, 0);
        }
        listView.setAdapter(adapter);
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Refresh asks for items newer than the current first item.
                getOnlineSchool(1);
            }
        });
        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // When no further page is expected the footer is never shown and the list's
                // loading state is ended at once.
                if (canLoad) {
                    listView.addFooterView(footer);
                } else {
                    onRefreshLoadComplete();
                }
            }
        });
        listView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    getOnlineSchool(-1);
                } else {
                    onRefreshLoadComplete();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check rejects the header (position 0) and anything past the data;
                // with 3 schools, position 4 gives index 3 and is ignored.
                if (key.equals("school") && !onlineSchools.isEmpty() && position - 1 >= 0
                        && position - 1 < onlineSchools.size()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("school", onlineSchools.get(position - 1));
                    bundle.putInt("position", position - 1);
                    Intent intent;
                    // Followed schools ("1") open the detail screen without a network reload;
                    // others open the news screen. Request code 20 links the reply to
                    // onActivityResult.
                    if (onlineSchools.get(position - 1).isFollow.equals("1")) {
                        bundle.putBoolean("isLoadFromNetwork", false);
                        intent = new Intent(OnlineSchoolMoreActivity.this, OnLineSchoolDetailsActivity.class);
                    } else {
                        intent = new Intent(OnlineSchoolMoreActivity.this, OnlineSchoolNewsActivity.class);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20);
                }
            }
        });
        // The dialog stays up until onRefreshLoadComplete cancels it.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        getOnlineSchool(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 30 for request 20 carries an updated school; the position sent out in
        // the bundle comes back to locate the row.
        if (requestCode == 20 && resultCode == 30) {
            try {
                int position = data.getIntExtra("position", -1);
                OnlineSchool school = (OnlineSchool) data.getSerializableExtra("school");
                if (position != -1 && onlineSchools != null && !onlineSchools.isEmpty() && position < onlineSchools.size()) {
                    onlineSchools.get(position).isFollow = school.isFollow;
                    onlineSchools.get(position).receiveMsg = school.receiveMsg;
                    // Converts the data index to an on-screen child index: headers + position -
                    // first visible. With 1 header, first visible position 3 and row 5, child 3 is
                    // redrawn.
                    adapter.updateItemView(listView.getChildAt(listView.getHeaderViewsCount() + position - listView.getFirstVisiblePosition()), position, 1);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * 获取在线学校
     *
     * @param type 0:加载 1：刷新 -1：加载更多
     */
    private void getOnlineSchool(final int type) {
        // Without a network the toast is shown and the list's loading state is closed so the
        // indicators do not stay active.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String url = Global.BoBoApi + "v1/searchPage";
                ArrayMap<String, String> params = new ArrayMap<>();
                // Credentials travel as request params; the search criteria go in the JSON body.
                params.put("Uid", uid);
                params.put("AccessToken", token);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("parm", parm);
                jsonObject.put("key", key);
                // Initial load sends no type or time, so the server returns the first page.
                // Refresh sends the newest item's time, or the current time when the list is
                // empty. Load-more sends the last item's time and id as a cursor; it reads the
                // last item unchecked, which holds because canLoad turns true only after a
                // non-empty page was added.
                if (type != 0) {
                    if (type == 1) {
                        jsonObject.put("type", type);
                        if (key.equals("school")) {
                            jsonObject.put("time", onlineSchools.isEmpty() ? CommonTools.getCurrentTime() : onlineSchools.get(0).s_create_time);
                        } else {
                            jsonObject.put("time", articles.isEmpty() ? CommonTools.getCurrentTime() : articles.get(0).s_creater_time);
                        }
                    } else if (type == -1) {
                        jsonObject.put("type", type);
                        if (key.equals("school")) {
                            jsonObject.put("time", onlineSchools.get(onlineSchools.size() - 1).s_create_time);
                            jsonObject.put("id", onlineSchools.get(onlineSchools.size() - 1).p_id);
                        } else {
                            jsonObject.put("time", articles.get(articles.size() - 1).s_creater_time);
                            jsonObject.put("id", articles.get(articles.size() - 1).p_id);
                        }
                    }
                }
                jsonObject.put("start", start);
                jsonObject.put("limit", limit);

                NetConnectTools.getInstance().postData(url, params, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            ArrayList<OnlineSchool> onlineSchoolArrayList;
                            ArrayList<Article> articleList;

                            if (key.equals("school")) {
                                // The flags passed to getSchoolArticle pick which list is parsed,
                                // and the returned map is read under the matching key.
                                onlineSchoolArrayList = (ArrayList<OnlineSchool>) JsonUtil.getSchoolArticle(result, true, false, false).get("onlineSchools");
                                // First load: an empty result hides the list and shows the no-data
                                // image; otherwise items are appended and canLoad set. With limit
                                // 10, 10 items give true, 7 give false.
                                if (type == 0) {
                                    if (onlineSchoolArrayList.isEmpty()) {
                                        listView.setVisibility(View.GONE);
                                        nodata.setVisibility(View.VISIBLE);
                                        CommonTools.showToast(getApplicationContext(), R.string.no_data);
                                    } else {
                                        onlineSchools.addAll(onlineSchoolArrayList);
                                        adapter.notifyDataSetChanged();
                                        canLoad = onlineSchoolArrayList.size() >= limit;
                                    }
                                } else {
                                    if (onlineSchoolArrayList.isEmpty()) {
                                        // An empty refresh leaves canLoad as is; an empty
                                        // load-more ends paging.
                                        if (type == -1) {
                                            canLoad = false;
                                        }
                                    } else {
                                        if (type == 1) {
                                            // Newer items go in at index 0 so the first item stays
                                            // the newest, which the next refresh sends as its
                                            // time.
                                            onlineSchools.addAll(0, onlineSchoolArrayList);
                                        } else {
                                            // Load-more appends older items and recomputes canLoad
                                            // from this page's size.
                                            canLoad = onlineSchoolArrayList.size() >= limit;
                                            onlineSchools.addAll(onlineSchoolArrayList);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                articleList = (ArrayList<Article>) JsonUtil.getSchoolArticle(result, false, true, false).get("articles");
                                if (type == 0) {
                                    if (articleList.isEmpty()) {
                                        listView.setVisibility(View.GONE);
                                        nodata.setVisibility(View.VISIBLE);
                                        CommonTools.showToast(getApplicationContext(), R.string.no_data);
                                    } else {
                                        articles.addAll(articleList);
                                        adapter.notifyDataSetChanged();
                                        canLoad = articleList.size() >= limit;
                                    }
                                } else {
                                    if (articleList.isEmpty()) {
                                        if (type == -1) {
                                            canLoad = false;
                                        }
                                    } else {
                                        if (type == 1) {
                                            articles.addAll(0, articleList);
                                        } else {
                                            canLoad = articleList.size() >= limit;
                                            articles.addAll(articleList);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            onRefreshLoadComplete();
                        } catch (Exception e) {
                            CommonTools.outputError(e);
                            onRefreshLoadComplete();
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);

                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        onRefreshLoadComplete();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                onRefreshLoadComplete();
            }
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            onRefreshLoadComplete();
        }
    }

    /**
     * 刷新完成
     */
    private void onRefreshLoadComplete() {
        listView.onRefreshComplete();
        // Exactly one footer means the one added by addFoot is attached; it is removed and footer
        // loading is marked complete.
        if (listView.getFooterViewsCount() == 1) {
            listView.removeFooterView(footer);
            listView.onFootLoadingComplete();
        }
        DialogManager.getInstance().cancelDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session timing begun in onResume, so the two must stay paired.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
