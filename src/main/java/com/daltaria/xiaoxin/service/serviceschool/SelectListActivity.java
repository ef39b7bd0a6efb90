package com.daltaria.xiaoxin.service.serviceschool;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.SelectClasssAdapter;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发布作业时的选择页（select_subject_activity）：list 里的项由 initList() 给出，
 * 点击一项交给 onItemClick()，标题栏的“确定”交给 confirm()
 */
abstract class SelectListActivity extends BaseActivity {

    private ListView listview;
    SelectClasssAdapter adapter;
    ArrayList<Clazz> list = new ArrayList<>();
    private final String mPageName;

    SelectListActivity(String pageName) {
        mPageName = pageName;
    }

    protected abstract String getTitleText();

    abstract void initList();

    abstract void onItemClick(int position);

    abstract void confirm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.select_subject_activity);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        listview = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void initView() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getTitleText()).setRightText("确定").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        initList();
        adapter = new SelectClasssAdapter(list, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectListActivity.this.onItemClick(position);
            }
        });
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
