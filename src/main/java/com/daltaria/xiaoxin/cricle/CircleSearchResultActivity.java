package com.daltaria.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子和话题的搜索结果。打开时带 "content"（搜索的文字），CircleClassFragment 另带 "map"（已搜到的结果，
 * "group" 和 "topic" 两个列表）；没有 "map" 时在这里搜索。列表头部显示前几个圈子，多于这些时
 * “查看更多圈子”打开 CircleSearchResultMoreActivity（返回 100 和 "newgroup"），下面是话题。
 * 点开的话题关闭时（CricleTopicInfoActivity 发出 "circleresultupdatenumber"）更新它的回复数和分享数。
 * 离开时发出 "fromsearch"，圈子首页据此重新拉取列表。
 */
public class CircleSearchResultActivity extends BaseActivity {

    /**
     * 头部显示的圈子个数
     */
    private static final int SHOW_GROUP_COUNT = 3;
    private static final int REQUEST_MORE = 100;

    private ListView listview;
    private View header;
    private LinearLayout group_layout;
    private TextView group_title_text, more_group_text, topic_title_text, no_data_text;
    private ArrayList<CircleAndTopicModel> group = new ArrayList<CircleAndTopicModel>();
    private ArrayList<CircleAndTopicModel> topic = new ArrayList<CircleAndTopicModel>();
    private CircleNearListviewAdapter groupAdapter;
    private CircleSearchResultAdapter topicAdapter;
    private String content = "";
    /**
     * 打开的话题在 topic 中的位置，其详情关闭时据此更新
     */
    private int topicPosition = -1;
    private MyBroadcast receiver;
    private final String mPageName = "CircleSearchResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_search_result_activity);
        AppManager.getInstance().addActivity(this);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        DialogManager.getInstance().cancelDialog();
                        showResult((HashMap<String, ArrayList<CircleAndTopicModel>>) msg.obj);
                        break;
                    case 0:
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(CircleSearchResultActivity.this, R.string.fail_to_request);
                        break;
                }
            }
        };
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("搜索结果")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        listview = (ListView) findViewById(R.id.list);
        header = getLayoutInflater().inflate(R.layout.circle_search_result_head, null);
        group_title_text = (TextView) header.findViewById(R.id.group_title_text);
        group_layout = (LinearLayout) header.findViewById(R.id.group_layout);
        more_group_text = (TextView) header.findViewById(R.id.more_group_text);
        topic_title_text = (TextView) header.findViewById(R.id.topic_title_text);
        no_data_text = (TextView) header.findViewById(R.id.no_data_text);
    }

    @Override
    protected void initView() {
        content = getIntent().getStringExtra("content");
        if (content == null) {
            content = "";
        }
        groupAdapter = new CircleNearListviewAdapter(group, this, false, true,
                "com.csbjstx.service.circlesearchresult");
        // 头部的圈子行由 groupAdapter 生成，它的数据变了（如加入圈子）就重新生成
        groupAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showGroups();
            }
        });
        topicAdapter = new CircleSearchResultAdapter(topic, this);
        listview.addHeaderView(header, null, false);
        listview.setAdapter(topicAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listview.getHeaderViewsCount();
                if (index < 0 || index >= topic.size()) {
                    return;
                }
                topicPosition = index;
                CircleAndTopicModel model = topic.get(index);
                Intent intent = new Intent(CircleSearchResultActivity.this, CricleTopicInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", model);
                intent.putExtra("groupisCrate", model.isCreate);
                intent.putExtra("position", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        more_group_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleSearchResultActivity.this, CircleSearchResultMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", group);
                intent.putExtras(bundle);
                intent.putExtra("content", content);
                startActivityForResult(intent, REQUEST_MORE);
            }
        });

        IntentFilter filter = new IntentFilter("com.csbjstx.service.circlesearchresult");
        filter.addAction("circleresultupdatenumber");
        if (receiver == null) {
            receiver = new MyBroadcast();
            registerReceiver(receiver, filter);
        }

        HashMap<String, ArrayList<CircleAndTopicModel>> map =
                (HashMap<String, ArrayList<CircleAndTopicModel>>) getIntent().getSerializableExtra("map");
        if (map != null) {
            showResult(map);
        } else {
            search(content);
        }
    }

    /**
     * 搜索圈子和话题：圈子名和话题名都用 s，flag "-1" 取第一页
     */
    private void search(String s) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                DialogManager.getInstance().createLoadingDialog(this, "搜索中...").show();
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("groupName", s);
                jsonobj.put("topicName", s);
                jsonobj.put("flag", "-1");
                ArrayMap<String, String> headers = new ArrayMap<String, String>();
                headers.put("Source", "102");
                headers.put("Uid", uid);
                headers.put("AccessToken", token);
                NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/groups/search", headers, null,
                        jsonobj.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String json) {
                                Message m = mHandler.obtainMessage();
                                m.what = 1;
                                m.obj = JsonUtil.getCircleToicSearchResult(json);
                                mHandler.sendMessage(m);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                mHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    private void showResult(HashMap<String, ArrayList<CircleAndTopicModel>> map) {
        group.clear();
        topic.clear();
        if (map.get("group") != null) {
            group.addAll(map.get("group"));
        }
        if (map.get("topic") != null) {
            topic.addAll(map.get("topic"));
        }
        showGroups();
        topic_title_text.setVisibility(topic.size() > 0 ? View.VISIBLE : View.GONE);
        no_data_text.setVisibility(group.size() == 0 && topic.size() == 0 ? View.VISIBLE : View.GONE);
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * 头部：前 SHOW_GROUP_COUNT 个圈子，多出的由“查看更多圈子”打开
     */
    private void showGroups() {
        group_layout.removeAllViews();
        int count = Math.min(group.size(), SHOW_GROUP_COUNT);
        for (int i = 0; i < count; i++) {
            group_layout.addView(groupAdapter.getView(i, null, group_layout));
        }
        group_title_text.setVisibility(group.size() > 0 ? View.VISIBLE : View.GONE);
        group_layout.setVisibility(group.size() > 0 ? View.VISIBLE : View.GONE);
        more_group_text.setVisibility(group.size() > SHOW_GROUP_COUNT ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更多圈子页面返回的圈子带着在那里改过的关注状态
        if (requestCode == REQUEST_MORE && resultCode == 100 && data != null) {
            ArrayList<CircleAndTopicModel> newgroup = (ArrayList<CircleAndTopicModel>) data.getSerializableExtra("newgroup");
            if (newgroup != null) {
                group.clear();
                group.addAll(newgroup);
                showGroups();
            }
        }
    }

    public class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.csbjstx.service.circlesearchresult".equals(action)) {
                // 从这里打开的圈子里关注（flag 缺省）或取消关注（flag 1）
                int position = intent.getIntExtra("position", -1);
                if (position >= 0 && position < group.size()) {
                    CircleAndTopicModel model = group.get(position);
                    if (intent.getIntExtra("flag", -1) == 1) {
                        model.isCreate = false;
                        model.create = false;
                        model.groupNum = (Integer.parseInt(model.groupNum) - 1) + "";
                    } else {
                        model.isCreate = true;
                        model.create = true;
                        model.groupNum = (Integer.parseInt(model.groupNum) + 1) + "";
                    }
                    showGroups();
                }
            } else if ("circleresultupdatenumber".equals(action)) {
                if (topicPosition >= 0 && topicPosition < topic.size()) {
                    String responseNum = intent.getStringExtra("responseNum");
                    String shareNum = intent.getStringExtra("shareNum");
                    if (responseNum != null) {
                        topic.get(topicPosition).responseNum = responseNum;
                    }
                    if (shareNum != null) {
                        topic.get(topicPosition).shareNum = shareNum;
                    }
                    topicAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // 搜索后圈子首页重新拉取数据（可能在这里关注了圈子）
        sendBroadcast(new Intent("fromsearch"));
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
