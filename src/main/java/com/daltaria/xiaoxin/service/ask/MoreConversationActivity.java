/*
 * Shows one conversation thread. It reads qid, targetUserId, parentAnswerId, s_creator and
 * question_s_creator from the launching intent, posts the first four to the getViewDialog
 * endpoint, and lists the returned answers. onCreate reads the extras before initView, because the
 * adapter built there receives question_s_creator. The first fetch runs only after views and
 * listeners are set. parseData refills datalist in place, so the adapter created once in initView
 * shows the new content. The refresh and foot-loading listeners only stop their indicators and
 * never fetch.
 */
package com.daltaria.xiaoxin.service.ask;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.NewDialogAnswerData;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.service.adapter.MoreConversationAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：更多对话页面
 */

public class MoreConversationActivity extends BaseActivity {
    private final String mPageName = "MoreConversationActivity";
    private CustomListView listview;
    /**
     * Inflated in initListener; removed from the list whenever a foot load is in progress as a
     * request ends or fails offline.
     */
    private View footer;
    private MoreConversationAdapter adapter;
    private boolean flag1;

    /**
     * The adapter holds this same list object. parseData clears and refills it rather than
     * reassigning it, so notifyDataSetChanged sees the new items.
     */
    List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> datalist=new ArrayList<>();

    private ImageView nodata;

    /**
     * Last parsed response; overwritten on each parseData call.
     */
    private NewDialogAnswerData data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_conversation);
        AppManager.getInstance().addActivity(MoreConversationActivity.this);
        // Extras must be read before initView, which passes question_s_creator to the adapter. A
        // missing extra leaves its field null, and type 1 requests then send those null values.
        qid=getIntent().getStringExtra("qid");
        targetUserId=getIntent().getStringExtra("targetUserId");
        parentAnswerId=getIntent().getStringExtra("parentAnswerId");
        s_creator=getIntent().getStringExtra("s_creator");
        question_s_creator=getIntent().getStringExtra("question_s_creator");
        findViewById();
        initView();
        initListener();
        // Type 1 sends the ids from the intent; isMore false makes parseData replace the list.
        getDataFromServer(1, false);
    }
    /**
     * Only isMore false is handled; a true value leaves the list untouched. A null answer list
     * also changes nothing. Otherwise a 3-item list and a 5-item response end as 5 items, and the
     * view is scrolled to the top.
     */
    private void parseData(String result, boolean isMore) {
        Gson gson = new Gson();
        data = gson.fromJson(result, NewDialogAnswerData.class);
        if (!isMore) {
            if (data != null) {
                List<NewRewardAnswerData.QuetionDataBean.AnswerListBean> list = data.getData().getAllAnswersList();
                if (list != null) {
                    if (datalist != null) {
                        datalist.clear();
                    }
                    assert datalist != null;
                    datalist.addAll(0, list);
                    adapter.notifyDataSetChanged();
                    nodata.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    listview.setSelection(0);

                }
            }
        }
    }

    boolean canLoad=true;
    /**
     * type picks the JSON body. 1 sends the four thread ids, 2 and 3 both send start 0 and limit
     * 10, and any other value sends an empty object. isMore is forwarded unchanged to parseData.
     */
    public void getDataFromServer(final int type, final boolean isMore) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline: the refresh and footer indicators are stopped here, because no callback
            // will run to stop them.
            listview.onRefreshComplete();
            if (listview.isFootLoading) {
                listview.removeFooterView(footer);
                listview.onFootLoadingComplete();
            }
            CommonTools.showToast(MoreConversationActivity.this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        } else {
            String url = Global.BoBoApi + "v1/getViewDialog";
            ArrayMap<String, String> map = new ArrayMap<>();
            // uid and token are not declared in this class, so they come from BaseActivity.
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            JSONObject obj = new JSONObject();
            switch (type) {
                case 1:
                    try {
                        obj.put("qid", qid);
                        obj.put("targetUserId", targetUserId);
                        obj.put("parentAnswerId", parentAnswerId);
                        obj.put("s_creator", s_creator);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        obj.put("start", "0");
                        obj.put("limit", "10");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        obj.put("start", "0");
                        obj.put("limit", "10");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            NetConnectTools.getInstance().postData(url,
                    map,
                    null,
                    obj.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            // The dialog is closed before parsing, so a parse exception caught
                            // below cannot leave it showing.
                            DialogManager.getInstance().cancelDialog();
                            try {
                                if (result != null) {
                                    parseData(result, isMore);
                                } else {
                                    CommonTools.showToast(MoreConversationActivity.this, "没有最新的数据了");
                                }
                                if (type == 1) {
                                    canLoad = true;
                                }
                                if (type == 2) {
                                    canLoad = true;
                                }

                            } catch (Exception e) {
                                // Parse errors are swallowed; the list keeps its previous
                                // contents.
                                return;
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            DialogManager.getInstance().cancelDialog();
                            if (type == 1) {
                                canLoad = true;
                            }
                            CommonTools.showToast(MoreConversationActivity.this, R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {
                            // Stops the pull indicator and, if a foot load is running, removes the
                            // footer and ends it.
                            listview.onRefreshComplete();
                            if (listview.isFootLoading) {
                                listview.removeFooterView(footer);
                                listview.onFootLoadingComplete();
                            }
                            DialogManager.getInstance().cancelDialog();
                        }
                    });
        }
    }



    /**
     * Passed to MoreConversationAdapter in initView; it is set from the intent in onCreate, before
     * initView runs.
     */
    private String question_s_creator;
    /**
     * 响应下拉刷新和底部加载事件
     */
    private void initListener() {
        //下拉刷新
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            // Replaces the null listener set in initView, because initListener runs after
            // initView. It only ends the indicator, so a pull never refetches.
            @Override
            public void onRefresh() {
                listview.onRefreshComplete();
            }
        });
        // 底部加载提示布局
        footer = View.inflate(this, R.layout.footer, null);
        // Both foot-loading listeners only end loading. The second registration is made after this
        // one, and neither triggers a request.
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                listview.onFootLoadingComplete();

            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                listview.onFootLoadingComplete();
            }
        });
    }

    /**
     * Filled from intent extras in onCreate and sent in the type 1 request body.
     */
    private String qid,targetUserId,parentAnswerId,s_creator;
    @Override
    protected void findViewById() {
        // The back button closes the screen. The list and placeholder are bound here, so initView
        // can attach the adapter.
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
        .setTitle("查看对话");
        listview = (CustomListView) findViewById(R.id.listview);
        nodata = (ImageView) findViewById(R.id.nodata);
    }

    @Override
    protected void initView() {
        // Built once over datalist; parseData's in-place updates rely on this single instance.
        adapter=new MoreConversationAdapter(MoreConversationActivity.this,datalist,question_s_creator);
        listview.setAdapter(adapter);
        listview.setOnRefreshListner(null);
    }

    /**
     * Analytics page start, paired with onPageEnd in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        flag1 = true;
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(MoreConversationActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(MoreConversationActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
