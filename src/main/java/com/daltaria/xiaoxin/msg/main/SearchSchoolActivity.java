package com.daltaria.xiaoxin.msg.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.msg.adapter.FriendSchoolListAdapter;
import com.daltaria.xiaoxin.service.onlineschool.OnLineSchoolDetailsActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolNewsActivity;

import java.util.ArrayList;

/**
 * 在学堂列表（"schools"：首字母和网校）里按名称搜索网校，点击和学堂列表一样打开网校；
 * 返回时以 40 告诉学堂列表重新读出（关注、免打扰可能变了）
 */
public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private TextView no_data;
    private ImageView ivDelete;
    private ListView listView;
    private final ArrayList<OnlineSchool> schools = new ArrayList<>();
    private final ArrayList<OnlineSchool> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_clazz);
        AppManager.getInstance().addActivity(this);
        ArrayList<?> datas = (ArrayList<?>) getIntent().getSerializableExtra("schools");
        if (datas != null) {
            for (Object o : datas) {
                if (o instanceof OnlineSchool) {
                    schools.add((OnlineSchool) o);
                }
            }
        }
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        et_search = (EditText) findViewById(R.id.et_search);
        no_data = (TextView) findViewById(R.id.no_data);
        ivDelete = (ImageView) findViewById(R.id.delete);
        listView = (ListView) findViewById(R.id.msg_lv);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        et_search.setHint("搜索学堂");
        no_data.setText("没有找到该学堂");
        no_data.setVisibility(View.GONE);
        listView.setAdapter(new FriendSchoolListAdapter(this, results));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnlineSchool school = results.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("school", school);
                bundle.putInt("position", position);
                Intent intent = new Intent(SearchSchoolActivity.this,
                        "1".equals(school.isFollow) ? OnLineSchoolDetailsActivity.class : OnlineSchoolNewsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void search(String text) {
        results.clear();
        if (!TextUtils.isEmpty(text)) {
            for (OnlineSchool school : schools) {
                if (school.s_name != null && school.s_name.contains(text)) {
                    results.add(school);
                }
            }
            no_data.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
        }
        // 这个列表的行按位置缓存，结果变了要换一个新的
        listView.setAdapter(new FriendSchoolListAdapter(this, results));
    }

    @Override
    public void finish() {
        setResult(40);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                et_search.setText("");
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
