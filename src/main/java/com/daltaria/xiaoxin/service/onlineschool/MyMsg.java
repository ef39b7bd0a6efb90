/*
 * Builds a message list screen: a top bar whose left button closes the activity, a vertical
 * RecyclerView inside a SwipeToLoadLayout with its own refresh header and load-more footer, and a
 * no-data image. The activity registers itself as both refresh and load-more listener, so
 * pull-down and push-up gestures are routed to onRefresh and onLoadMore.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;

public class MyMsg extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private View refresh_header;
    private View load_foot;
    private ImageView nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("我的消息");

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // A LinearLayoutManager gives the list a single vertical column; a RecyclerView without a
        // layout manager shows no rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        refresh_header = findViewById(R.id.swipe_refresh_header);
        load_foot = findViewById(R.id.swipe_load_more_footer);
        // The header and footer are looked up by id and handed to the layout, which shows them
        // while a refresh or load-more gesture is in progress.
        swipeToLoadLayout.setRefreshHeaderView(refresh_header);
        swipeToLoadLayout.setLoadMoreFooterView(load_foot);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        nodata = (ImageView) findViewById(R.id.nodata);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
