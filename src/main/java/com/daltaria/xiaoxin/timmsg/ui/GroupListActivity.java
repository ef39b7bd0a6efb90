package com.daltaria.xiaoxin.timmsg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.msg.contact.SearchClazzActivity;
import com.daltaria.xiaoxin.timmsg.adapters.ProfileSummaryAdapter;
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.timmsg.model.ProfileSummary;
import com.daltaria.xiaoxin.util.TopBarBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 班级群列表：type（"Public" 为班级群）类的群，点击进入群聊；上方的搜索框打开班级搜索
 */
public class GroupListActivity extends BaseActivity implements Observer {

    private ListView listView;
    private TextView noData;
    private ProfileSummaryAdapter adapter;
    private final List<ProfileSummary> list = new ArrayList<>();
    /**
     * May be null when the starter gives no "type" extra; it is passed on unchanged.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_timmsg_activity_group_list);
        type = getIntent().getStringExtra("type");
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("班级群聊");
        listView = (ListView) findViewById(R.id.list);
        noData = (TextView) findViewById(R.id.no_data);
        findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupListActivity.this, SearchClazzActivity.class));
            }
        });
    }

    @Override
    protected void initView() {
        adapter = new ProfileSummaryAdapter(this, R.layout.main_timmsg_item_profile_summary, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list.get(position).onClick(GroupListActivity.this);
            }
        });
        // Paired with deleteObserver in onDestroy so the GroupInfo singleton does not keep this
        // activity after it is destroyed.
        GroupInfo.getInstance().addObserver(this);
        setData();
    }

    private void setData() {
        // The adapter holds this list instance, so it is cleared and refilled rather than
        // replaced. Clearing first keeps each update from adding the groups twice.
        list.clear();
        list.addAll(GroupInfo.getInstance().getGroupListByType(type));
        adapter.notifyDataSetChanged();
        noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on every GroupInfo change; it rereads the whole list for this type.
     */
    @Override
    public void update(Observable observable, Object data) {
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupInfo.getInstance().deleteObserver(this);
    }
}
