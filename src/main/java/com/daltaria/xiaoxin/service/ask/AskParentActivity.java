/*
 * Shows a list of questions fetched by POST from the questions endpoint, with pull-to-refresh and
 * scroll-to-bottom paging. onCreate shows a loading dialog, binds views, starts the first fetch
 * and then wires listeners. The three fetch methods send the same six-key JSON body and differ
 * only in "type" (0 first load, 1 refresh, -1 load more) and in the id/time anchor, which comes
 * from the first or last element of dataList. Every response goes through parseData, which
 * prepends or appends into dataList, the list that backs the adapter. A result code of 200 or 400
 * from a launched screen clears the list and reloads from the start.
 */
package com.daltaria.xiaoxin.service.ask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.RewardAnswerData;
import com.daltaria.xiaoxin.service.adapter.MyAnswerAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述    问答首页
 */
public class AskParentActivity extends BaseActivity {
    /**
     * Passed to MobclickAgent page start/end so analytics attribute time to this screen.
     */
    private final String mPageName = "AskParentActivity";
    private MyAnswerAdapter adapter;
    /**
     * Holds only the most recent parsed response; each parseData call overwrites it.
     */
    private RewardAnswerData data;

    private int length;
    private RefreshListView mListView;
    private ImageButton mBtnAnswer;
    /**
     * Used by refresh and load-more; getDataFromServer builds the same URL string locally instead.
     */
    private String mUrl = Global.BoBoApi + "v1/questions";

    /**
     * Shared by reference with every MyAnswerAdapter created in parseData. Element 0 anchors
     * refresh requests, the last element anchors load-more requests, and item clicks index into it
     * by position.
     */
    private ArrayList<RewardAnswerData.RewardData> dataList = new ArrayList<>();
    /**
     * Placeholder image, made visible when a load yields nothing for an empty list or when
     * refresh/load-more fails.
     */
    private ImageView nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_parent);
        // The dialog is dismissed by getDataFromServer's callbacks or its no-network branch.
        DialogManager.getInstance().createLoadingDialog(this, "正在加载中...");
        // Views must be bound before initData and initListener, because the fetch callbacks and
        // listeners dereference mListView, nodata and mBtnAnswer.
        findViewById();
        initView();
        initData();
        initListener();
    }

    /**
     *================================监听事件区===========================
     */

    /**
     * 响应点击、下拉刷新和滑动到底部加载更多
     */
    private void initListener() {
        // 点击下拉刷新和滑动到底部加载更多
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            // With an empty list there is no item 0 to take an id and time from, so the refresh
            // ends at once without a request.
            @Override
            public void onRefresh() {
                // 下拉刷新
                if (dataList.size() != 0) {
                    getLastedDataFromServer();
                } else {
                    mListView.onRefreshComplete(false);
                }
            }

            // An empty list does nothing. Fewer than 10 items is treated as everything already
            // loaded: with 7 items no request is made. With 10 or more, the last item anchors the
            // next page.
            @Override
            public void onLoadMore() {
                if (dataList.size() == 0) {
                } else {
                    if (dataList.size() < 10) {
                        mListView.onRefreshComplete(false);
                    } else {
                        getMoreDataFromServer();// 滑动到底部
                    }
                }
            }
        });
        // 发布问题按钮点击事件
        mBtnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked on return; onActivityResult reacts only to result
                // codes 200 and 400.
                Intent question = new Intent(AskParentActivity.this, AnswerActivity.class);
                startActivityForResult(question, 1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked element is passed as a Serializable extra, so RewardData objects
                // must be Serializable at runtime or the cast fails.
                Intent detail = new Intent(AskParentActivity.this, DetailQuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", (Serializable) dataList.get(position));
                detail.putExtras(bundle);
                startActivityForResult(detail, 200);
            }
        });
    }

    /**
     *================================初始化视图、数据区===========================
     */

    @Override
    protected void findViewById() {
        // The no-argument override builds the top bar and calls the framework findViewById(int)
        // overload, not itself. The right icon opens the search screen with currentItem 4 and
        // request code 2, and the left button closes this screen.
        new TopBarBuilder(findViewById(R.id.top_relative))
                .setTitle("你问我答")
                .setRightImageBackgroundRes(R.mipmap.nearbyedu_search)
                .setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent search = new Intent(AskParentActivity.this, SearchQuestionActivity.class);
                        search.putExtra("currentItem",4);
                        startActivityForResult(search, 2);
                    }
                })
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void initView() {
        // These views are bound here and used by the listeners and network callbacks, so this must
        // run before initListener.
        mListView = (RefreshListView) findViewById(R.id.lv_parent_list);
        mBtnAnswer = (ImageButton) findViewById(R.id.btn_post);
        nodata = (ImageView) findViewById(R.id.nodata);

    }

    private void initData() {
        getDataFromServer();
    }

    /**
     * 首次进入界面调用该方法
     */
    private void getDataFromServer() {
        // Without a network the list stays empty and only the loading dialog is closed.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(AskParentActivity.this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        } else {
            String url = Global.BoBoApi + "v1/questions";
            ArrayMap<String, String> map = new ArrayMap<>();
            // Uid and token go in the map passed as postData's second argument, and the uid is
            // repeated in the JSON body below.
            map.put("Uid", UserPreference.getInstance(this).getUid());
            map.put("Accesstoken", UserPreference.getInstance(this).getToken());
            // Type 0 with empty id and time requests the first page with no anchor.
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", UserPreference.getInstance(this).getUid());
                obj.put("key", "");
                obj.put("id", "");
                obj.put("type", 0);
                obj.put("time", "");
                obj.put("parm", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url,
                    map,
                    null,
                    obj.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                if (result != null) {
                                    // isMore false prepends the items and installs a new adapter.
                                    // A null result leaves the list unchanged.
                                    parseData(result, false);
                                }
                            } catch (Exception e) {
                                // Parse failures are swallowed, but the finally block still runs,
                                // so the dialog closes in every case.
                                return;
                            } finally {
                                DialogManager.getInstance().cancelDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // On failure the dialog is closed with no toast, and the list stays
                            // empty.
                            DialogManager.getInstance().cancelDialog();
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    /**
     * 获取最新的数据
     */
    private void getLastedDataFromServer() {
        // Refresh request anchored on the first, top-most item.
        if (NetworkUtils.isNetworkAvailable(AskParentActivity.this)) {
            String url = mUrl;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", UserPreference.getInstance(this).getUid());
            map.put("Accesstoken", UserPreference.getInstance(this).getToken());
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", UserPreference.getInstance(this).getUid());
                obj.put("key", "");
                // The current first item's id and creation time, with type 1, form the anchor sent
                // to the server.
                obj.put("id", dataList.get(0).getId());
                obj.put("type", 1);
                obj.put("time", dataList.get(0).getCreateTime());
                obj.put("parm", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url,
                    map,
                    null,
                    obj.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                if (result != null) {
                                    // New items are inserted at index 0, so they appear above the
                                    // ones already shown.
                                    parseData(result, false);
                                }
                            } catch (Exception e) {
                                return;
                            } finally {
                                // In finally, so the refresh indicator stops even when parsing
                                // throws.
                                mListView.onRefreshComplete(true);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // The failure toast, stopped indicator and placeholder all apply
                            // whether or not dataList already holds items.
                            CommonTools.showToast(AskParentActivity.this, "网络获取数据失败");
                            mListView.onRefreshComplete(false);
                            nodata.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        } else {
            // Offline: the indicator is stopped with false and the list is left as is.
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
            mListView.onRefreshComplete(false);
        }
    }

    /**
     * Load-more request anchored on the last item in dataList; onLoadMore only calls it when the
     * list holds at least 10 items.
     */
    private void getMoreDataFromServer() {
        if (NetworkUtils.isNetworkAvailable(AskParentActivity.this)) {
            String url = mUrl;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", UserPreference.getInstance(this).getUid());
            map.put("Accesstoken", UserPreference.getInstance(this).getToken());
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", UserPreference.getInstance(this).getUid());
                obj.put("key", "");
                // The last item's id and creation time, with type -1, form the anchor.
                obj.put("id", dataList.get(dataList.size() - 1).getId());
                obj.put("type", -1);
                obj.put("time", dataList.get(dataList.size() - 1).getCreateTime());
                obj.put("parm", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url,
                    map,
                    null,
                    obj.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // isMore true appends to the end and reuses the existing adapter.
                                parseData(result, true);
                            } catch (Exception e) {
                                return;
                            } finally {
                                // Runs in finally, so the footer indicator is stopped whether or
                                // not parsing succeeds.
                                mListView.onRefreshComplete(true);
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.showToast(AskParentActivity.this, "网络获取数据失败");
                            mListView.onRefreshComplete(false);
                            nodata.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
            mListView.onRefreshComplete(false);
        }
    }

    /**
     * 更新数据
     */
    private void parseData(String result, boolean isMore) {
        // An empty "ques" array shows the placeholder only if dataList is also empty, so an empty
        // refresh keeps the items already shown. Otherwise isMore false inserts at the front and
        // builds a new adapter: [A,B] plus a response [X,Y] gives [X,Y,A,B]. isMore true appends
        // and notifies the existing adapter. That adapter is never null here, because dataList
        // only gains items through a prior non-more parse, and load-more needs 10 or more items.
        Gson gson = new Gson();
        data = gson.fromJson(result, RewardAnswerData.class);
        if (data.getQues().size() == 0) {
            if (dataList.size() == 0) {
                nodata.setVisibility(View.VISIBLE);
            }
        } else {
            if (!isMore) {
                if (data != null) {
                    length = data.getQues().size();
                    dataList.addAll(0, data.getQues());
                    nodata.setVisibility(View.GONE);
                    adapter = new MyAnswerAdapter(AskParentActivity.this, dataList);
                    mListView.setAdapter(adapter);
                }
            } else {
                if (data != null) {
                    ArrayList<RewardAnswerData.RewardData> ques = data.getQues();
                    length = ques.size();
                    dataList.addAll(ques);
                    nodata.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Starts analytics page tracking; paired with the end call in onPause.
     */
    @Override
    protected void onResume() {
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

    /**
     * requestCode is not checked, so a 200 or 400 result from the post, detail or search screen
     * triggers a full reload. Clearing the list and notifying empties the view first, and
     * getDataFromServer then reloads with type 0. adapter is null if no load has ever returned
     * items.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==400 || resultCode==200){
            dataList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getDataFromServer();
        }
    }
}
