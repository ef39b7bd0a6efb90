/*
 * Searches the groups of type "Public" by name. initView loads them from GroupInfo into clazzList.
 * Each edit of the search box refills allClazzList with the case-sensitive substring matches, and
 * the list view shows allClazzList. Tapping a result hands control to that ProfileSummary's own
 * onClick. The screen observes GroupEvent from initView until onDestroy, but update ignores every
 * notification.
 */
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
import com.daltaria.xiaoxin.timmsg.model.GroupInfo;
import com.daltaria.xiaoxin.timmsg.model.ProfileSummary;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchClazzActivity extends BaseActivity implements View.OnClickListener, Observer{
    private EditText et_search;
    private TextView no_data;
    private ImageView ivDelete;
    private Button btn_cancel;

    private ProfileSummaryAdapter groupListAdapter;
    private ListView group_lv;
    private final String mPageName = "SearchClazzActivity";
    /**
     * Backing list handed to the adapter when it is built. It is only cleared and refilled, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<ProfileSummary> allClazzList = new ArrayList<ProfileSummary>();
    /**
     * Unfiltered source for the search, replaced in initView by the "Public" groups. It is never
     * modified by the filter.
     */
    private List<ProfileSummary> clazzList = new ArrayList<ProfileSummary>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_clazz);

        AppManager.getInstance().addActivity(this);
        // findViewById must run first, because initView writes to no_data and group_lv.
        findViewById();
        initView();
    }

    @Override
    protected void initView() {

        //注册群事件的监听
        GroupEvent.getInstance().addObserver(this);

        clazzList = GroupInfo.getInstance().getGroupListByType("Public");
        // The empty-state message reflects the full group list until the first edit.
        if(clazzList.size() == 0){
            no_data.setVisibility(View.VISIBLE);
            group_lv.setVisibility(View.GONE);
        }else {
            no_data.setVisibility(View.GONE);
            group_lv.setVisibility(View.VISIBLE);
        }
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, even one that clears the text, makes the list visible. That overrides
                // the GONE set above.
                group_lv.setVisibility(View.VISIBLE);
                String keyword = s.toString();
                // A non-empty keyword keeps every group whose name contains it, in the original
                // order. For example, "3" keeps "Class 3A" and "Grade 3" but drops "Class 1B".
                if(keyword!=null && !keyword.equals("")){
                    List<ProfileSummary> temp = new ArrayList<ProfileSummary>();
                    for(int i=0;i<clazzList.size();i++){
                        ProfileSummary user = clazzList.get(i);
                        if(user.getName().contains(keyword)){
                            temp.add(user);
                        }
                    }

                    if (allClazzList != null) {
                        allClazzList.clear();
                    }

                    // Rebuilds the displayed results from temp, so repeated edits never accumulate
                    // stale matches.
                    allClazzList.addAll(temp);
                    if (allClazzList.size() > 0) {
                        //无数据提示的UI
                        no_data.setVisibility(View.GONE);
                    }else {
                        no_data.setVisibility(View.VISIBLE);

                    }
                    groupListAdapter.notifyDataSetChanged();
                }else{
                    // An empty keyword shows no results at all, rather than the full list. no_data
                    // is left as the previous filter set it.
                    if (allClazzList != null) {
                        allClazzList.clear();
                    }
                    groupListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box holds text.
                if(s!=null && !TextUtils.isEmpty(s.toString())){
                    ivDelete.setVisibility(View.VISIBLE);
                }else{
                    ivDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void findViewById() {
        et_search = (EditText)findViewById(R.id.et_search);
        no_data = (TextView)findViewById(R.id.no_data);
        ivDelete = (ImageView)findViewById(R.id.delete);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);

        group_lv = (ListView)findViewById(R.id.msg_lv);
        // The list starts invisible. initView then shows or hides it, and every later edit makes
        // it visible.
        group_lv.setVisibility(View.INVISIBLE);
        //群列表的设置
        groupListAdapter = new ProfileSummaryAdapter(this, R.layout.main_timmsg_item_profile_summary, allClazzList);
        group_lv.setAdapter(groupListAdapter);

        group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allClazzList directly, because the adapter shows exactly
                // that list.
                allClazzList.get(position).onClick(SearchClazzActivity.this);
            }
        });

        btn_cancel.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete:
                // Clearing the text fires onTextChanged with an empty keyword, which empties the
                // results.
                et_search.setText("");
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupEvent.getInstance().deleteObserver(this);
    }
}
