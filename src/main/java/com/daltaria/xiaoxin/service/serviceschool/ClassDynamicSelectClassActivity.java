/*
 * Lets the user pick exactly one class from a list passed in by the caller, then returns it. The
 * caller supplies the list under "clazzs" and an optional preselected position under "index"; each
 * Clazz's isSelected flag, passed to the adapter along with the list, marks the current choice.
 * Confirming returns result code 40 with the chosen Clazz and its position, while confirming with
 * nothing chosen only shows a toast.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.service.adapter.SelectClasssAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择班级界面
 */
public class ClassDynamicSelectClassActivity extends BaseActivity {

    private ListView listview;

    private SelectClasssAdapter adapter;

    private ArrayList<Clazz> list = new ArrayList<>();

    /**
     * Position of the selected class in list, or -1 when none is selected.
     */
    private int index = -1;

    private final String mPageName = "ClassDynamicSelectClassActivity";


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
        }).setTitle("选择班级").setRightText("确定").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == -1) {
                    CommonTools.showToast(ClassDynamicSelectClassActivity.this, "请选择班级");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The chosen Clazz is cast to Serializable for the bundle, and its position
                    // travels with it under "index".
                    bundle.putSerializable("clazz", (Serializable) list.get(index));
                    bundle.putInt("index", index);
                    intent.putExtras(bundle);
                    // The caller must check for result code 40 to read the chosen class.
                    setResult(40, intent);
                    finish();
                }
            }
        });
        // A passed index must lie within the passed list; the preselected item is flagged before
        // the adapter is created, so it shows as selected from the start.
        index = getIntent().getIntExtra("index", -1);
        list = (ArrayList<Clazz>) getIntent().getSerializableExtra("clazzs");
        if (index != -1)
            list.get(index).isSelected = true;
        adapter = new SelectClasssAdapter(list, ClassDynamicSelectClassActivity.this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Clazz c = list.get(position);
                // Tapping the already selected item does nothing, so a selection can move but
                // never be cleared; otherwise the new item is flagged, the old one is unflagged,
                // and index is updated.
                if (!c.isSelected) {
                    c.isSelected = !c.isSelected;
                    if (index != -1)
                        list.get(index).isSelected = false;
                    adapter.notifyDataSetChanged();
                    index = position;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
