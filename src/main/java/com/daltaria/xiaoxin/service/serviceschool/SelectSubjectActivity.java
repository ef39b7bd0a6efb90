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

import java.util.ArrayList;

/**
 * 发布作业时选择科目：extra "clazzs" 为老师任教的班级（各带科目），同一科目只列一次；
 * "flag" 为已选科目在列表里的位置（-1 没有选）。确定后以结果码 20 带回 "subjectName"、"subjectId"、"flag"
 */
public class SelectSubjectActivity extends BaseActivity {

    private ListView listview;
    private SelectClasssAdapter adapter;
    /**
     * 每个科目一项，科目名放在 className 里给列表显示
     */
    private ArrayList<Clazz> subjects = new ArrayList<>();
    private int flag = -1;
    private final String mPageName = "SelectSubjectActivity";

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
        }).setTitle("选择科目").setRightText("确定").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == -1) {
                    CommonTools.showToast(SelectSubjectActivity.this, "请选择科目");
                } else {
                    Clazz subject = subjects.get(flag);
                    Intent intent = new Intent();
                    intent.putExtra("subjectName", subject.subjectName);
                    intent.putExtra("subjectId", subject.subjectId);
                    intent.putExtra("flag", flag);
                    setResult(20, intent);
                    finish();
                }
            }
        });
        ArrayList<Clazz> clazzs = (ArrayList<Clazz>) getIntent().getSerializableExtra("clazzs");
        if (clazzs != null) {
            for (Clazz clazz : clazzs) {
                if (CommonTools.isEmpty(clazz.subjectId) || contains(clazz.subjectId)) {
                    continue;
                }
                Clazz subject = new Clazz();
                subject.subjectId = clazz.subjectId;
                subject.subjectName = clazz.subjectName;
                subject.className = clazz.subjectName;
                subjects.add(subject);
            }
        }
        flag = getIntent().getIntExtra("flag", -1);
        if (flag >= subjects.size()) {
            flag = -1;
        }
        if (flag != -1) {
            subjects.get(flag).isSelected = true;
        }
        adapter = new SelectClasssAdapter(subjects, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flag != -1) {
                    subjects.get(flag).isSelected = false;
                }
                subjects.get(position).isSelected = true;
                flag = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private boolean contains(String subjectId) {
        for (Clazz subject : subjects) {
            if (subjectId.equals(subject.subjectId)) {
                return true;
            }
        }
        return false;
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
