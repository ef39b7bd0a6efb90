package com.daltaria.xiaoxin.msg.main;

import android.content.Intent;
import android.os.Bundle;

import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.msg.adapter.FriendSchoolListAdapter;
import com.daltaria.xiaoxin.msg.contact.BaseSearchActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnLineSchoolDetailsActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolNewsActivity;

import java.util.ArrayList;

/**
 * 在学堂列表（"schools"：首字母和网校）里按名称搜索网校，点击和学堂列表一样打开网校；
 * 返回时以 40 告诉学堂列表重新读出（关注、免打扰可能变了）
 */
public class SearchSchoolActivity extends BaseSearchActivity<OnlineSchool> {

    private final ArrayList<OnlineSchool> schools = new ArrayList<>();

    @Override
    protected void initView() {
        // The extra mixes letter headings with schools; only OnlineSchool entries are kept, and a
        // missing extra leaves nothing to search.
        ArrayList<?> datas = (ArrayList<?>) getIntent().getSerializableExtra("schools");
        if (datas != null) {
            for (Object o : datas) {
                if (o instanceof OnlineSchool) {
                    schools.add((OnlineSchool) o);
                }
            }
        }
        initView("搜索学堂", "没有找到该学堂");
        showResults();
    }

    @Override
    protected Iterable<? extends OnlineSchool> candidates() {
        return schools;
    }

    @Override
    protected boolean matches(OnlineSchool school, String text) {
        return school.s_name != null && school.s_name.contains(text);
    }

    @Override
    protected void showResults() {
        // 这个列表的行按位置缓存，结果变了要换一个新的
        listView.setAdapter(new FriendSchoolListAdapter(this, results));
    }

    @Override
    protected void onResultClick(OnlineSchool school, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("school", school);
        // position is the index in the search results, not in the full school list.
        bundle.putInt("position", position);
        Intent intent = new Intent(this,
                "1".equals(school.isFollow) ? OnLineSchoolDetailsActivity.class : OnlineSchoolNewsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Set on every exit, cancel included, so the school list always reloads.
        setResult(40);
        super.finish();
    }
}
