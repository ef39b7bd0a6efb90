package com.daltaria.xiaoxin.msg.contact;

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
import com.daltaria.xiaoxin.timmsg.adapters.ProfileSummaryAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.ProfileSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友：按名字（备注、昵称）包含输入的文字找好友，点击打开好友资料
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private TextView no_data;
    private ImageView ivDelete;
    private ListView listView;
    private ProfileSummaryAdapter adapter;
    private final List<ProfileSummary> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_clazz);
        AppManager.getInstance().addActivity(this);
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
        et_search.setHint("搜索好友");
        no_data.setText("没有找到该好友");
        no_data.setVisibility(View.GONE);
        adapter = new ProfileSummaryAdapter(this, R.layout.main_timmsg_item_profile_summary, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                results.get(position).onClick(SearchFriendActivity.this);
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

    /**
     * 空的文字不显示结果
     */
    private void search(String text) {
        results.clear();
        if (!TextUtils.isEmpty(text)) {
            for (FriendProfile friend : FriendshipInfo.getInstance().getFriendsNoGroup()) {
                if (friend.getName().contains(text)) {
                    results.add(friend);
                }
            }
            no_data.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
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
