package com.daltaria.xiaoxin.msg.addfriend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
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
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.msg.adapter.PhoneContactListAdapter;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;

/**
 * 在手机联系人（PhoneContactActivity 读出的列表）里按名字或号码搜索；点击和联系人列表一样：
 * 没有账号的发短信邀请，已是好友的看资料，其他的去加好友
 */
public class SearchPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private TextView no_data;
    private ImageView ivDelete;
    private ListView listView;
    private PhoneContactListAdapter adapter;
    private final ArrayList<User> results = new ArrayList<>();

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
        et_search.setHint("搜索手机联系人");
        no_data.setText("没有找到该联系人");
        no_data.setVisibility(View.GONE);
        adapter = new PhoneContactListAdapter(this, results);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PhoneContactListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                open(results.get(position));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(results.get(position));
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
            for (User user : PhoneContactActivity.allList) {
                if ((user.userName != null && user.userName.contains(text))
                        || (user.phoneNumber != null && user.phoneNumber.contains(text))) {
                    results.add(user);
                }
            }
            no_data.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
        }
        adapter = new PhoneContactListAdapter(this, results);
        adapter.setOnItemClickListener(new PhoneContactListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                open(results.get(position));
            }
        });
        listView.setAdapter(adapter);
    }

    private void open(User user) {
        if ("0".equals(user.addGlag)) {
            if (PhoneNumberUtils.isGlobalPhoneNumber(user.phoneNumber)) {
                String name = UserPreference.getInstance(this).getUserName();
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.phoneNumber));
                intent.putExtra("sms_body", name + "邀请您加入e学，老师家长都在这;注册地址:http://signup.example/invite");
                startActivity(intent);
            }
        } else if (FriendshipInfo.getInstance().isFriend(user.userId)) {
            ProfileActivity.navToProfile(this, user.userId);
        } else {
            Intent intent = new Intent(this, AddFriendActivity.class);
            intent.putExtra("id", user.userId);
            startActivity(intent);
        }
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
