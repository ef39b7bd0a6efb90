/*
 * Shows the message screen. It registers itself with AppManager, sets up a top bar whose back
 * button closes it, and looks up the list and empty-state image. On resume and pause it reports
 * page start and end to the analytics SDK under its page name.
 */
package com.daltaria.xiaoxin.myself.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

public class InformationActivity extends BaseActivity {
    private CustomListView listview;
    private ImageView nodata;
    boolean canLoad=true;
    private final String mPageName = "InformationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        AppManager.getInstance().addActivity(this);
        // Only findViewById runs from onCreate; initView is not called here and its body is empty.
        findViewById();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("查看消息");
        listview=(CustomListView)findViewById(R.id.listview);
        nodata=(ImageView)findViewById(R.id.nodata);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start comes before the session resume call, matching onPause, where page end comes
        // before the session pause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
