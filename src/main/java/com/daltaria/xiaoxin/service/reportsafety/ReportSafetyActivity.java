/*
 * Builds a tabbed screen with one page per child of the current user. onCreate first gathers the
 * children from the user's class list. It keeps only entries that have a student id and drops
 * repeated names. It then looks up the views and builds the top bar, one ChildFragment per child
 * (the child is passed as a serializable argument), the tab titles from the child names, and the
 * pager adapter. The childData list is shared state that each later step reads, so it must be
 * filled before initView runs. The manage button opens ManageCardActivity with the collected
 * student ids, and users of type 3 also get an enter button to ClassSafetyActivity.
 */
package com.daltaria.xiaoxin.service.reportsafety;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.myself.adapter.ViewPagerFragmentPagerAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.fragment.ChildFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReportSafetyActivity extends BaseActivity {
    protected TabLayout mTabs;
    public MyViewPager mViewPager;
    public List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();
    public ViewPagerFragmentPagerAdapter adapter = null;
    protected TopBarBuilder topBarBuilder;
    private TextView enter;
    /**
     * Filled once in getChildData. Its order sets both the tab order and the fragment order, so
     * title[z] names the page fragments.get(z).
     */
    private List<Child> childData = new ArrayList<Child>();
    /**
     * Receives the student id of every class entry that has one, before names are deduplicated, so
     * it can hold ids whose child entry was later dropped for a repeated name.
     */
    private ArrayList<String> stuId = new ArrayList<String>();
    public String[] title;
    private ArrayList<Clazz> userInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.reportsafety_activity);
        // Must run before initView, which sizes the titles and fragments from childData.
        getChildData();
        findViewById();
        initView();
    }

    /**
     * 获取孩子数据
     */
    private void getChildData() {
        // 查询所有班级
        userInfoList = ClazzListManager.getInstance(this).getAllClazzList(
                uid, "1");
        // 添加有学生id的孩子
        for (int i = 0; i < userInfoList.size(); i++) {
            // Class entries whose studentId is empty are skipped.
            if (!userInfoList.get(i).studentId.equals("")) {
                Child child = new Child();
                child.setName(userInfoList.get(i).studentName);
                child.setSchoolId(userInfoList.get(i).schoolId);
                child.setStudentId(userInfoList.get(i).studentId);
                child.setSchoolName(userInfoList.get(i).schoolName);
                stuId.add(userInfoList.get(i).studentId);
                childData.add(child);
            }
        }
        // 按姓名去重
        for (int k = 0; k < childData.size(); k++) {
            String s = childData.get(k).getName();
            for (int t = k + 1; t < childData.size(); t++) {
                if (s.equals(childData.get(t).getName())) {
                    childData.remove(t);
                    t--;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().killActivity(this);
    }

    @Override
    protected void findViewById() {
        mTabs = (TabLayout) findViewById(R.id.mtabs);
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_relative));
        // Only user type 3 gets the enter button; for other types enter stays null and tv_enter
        // keeps its layout visibility.
        if (UserPreference.getInstance(this).getType() == 3) {
            enter = (TextView) findViewById(R.id.tv_enter);
            enter.setVisibility(View.VISIBLE);
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportSafetyActivity.this, ClassSafetyActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void initView() {
        initHeaderLayout();
        initFragments();
        settabTitle();
        // The adapter receives fragments and title, so initFragments and settabTitle must run
        // before it is built.
        adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments,
                title);
        mViewPager.setAdapter(adapter);
        // Runs after setAdapter because setupWithViewPager builds the tabs from the pager's
        // adapter.
        initmTabs();
    }

    private void settabTitle() {
        title = new String[childData.size()];
        for (int z = 0; z < childData.size(); z++) {
            title[z] = childData.get(z).getName();
        }
    }

    private void initFragments() {
        for (int i = 0; i < childData.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("child", childData.get(i));
            ChildFragment childFragment = new ChildFragment();
            childFragment.setArguments(bundle);
            fragments.add(childFragment);
        }
    }

    private void initHeaderLayout() {
        topBarBuilder
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportSafetyActivity.this.finish();
                    }
                })
                .setTitle(getString(R.string.report_safety))
                .setRightText("管理")
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击管理按钮，跳转到管理卡片页面
                        if (canOpen) {
                            // Cleared before starting the activity, so further taps do not open
                            // ManageCardActivity again while canOpen stays false.
                            canOpen = false;
                            Intent it = new Intent(ReportSafetyActivity.this,
                                    ManageCardActivity.class);
                            it.putStringArrayListExtra("stuId", stuId);
                            startActivity(it);
                        }
                    }
                });
    }

    private void initmTabs() {
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        mTabs.setupWithViewPager(mViewPager);
        // Up to four children share the width evenly in fixed mode; five or more make the tabs
        // scroll.
        if (childData.size() <= 4) {
            mTabs.setTabMode(TabLayout.MODE_FIXED);
            mTabs.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            mTabs.setTabGravity(TabLayout.GRAVITY_CENTER);
        }
        mTabs.setSelectedTabIndicatorColor(getResources().getColor(
                R.color.account_orange));
        mTabs.setTabTextColors(getResources().getColor(R.color.grey),
                getResources().getColor(R.color.main_color));
        mTabs.setSelectedTabIndicatorHeight(CommonTools.dip2px(this, 1));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 gives 4.5 +
     * 0.5 = 5.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private final String mPageName = "ReportSafetyActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end calls are paired in onResume and onPause under the same mPageName, so the
        // analytics library can time this page.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
