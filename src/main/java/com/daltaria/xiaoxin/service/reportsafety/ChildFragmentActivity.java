/*
 * Shows a tab strip with one ChildFragment per student in the uid's class list, and its title-bar
 * button opens ManageCardActivity. onCreate first fills childData and then binds the views.
 * initView then builds the fragments and tab titles from that same list in the same order, so tab
 * i always shows childData[i]. The pager is kept in a static field that onDestroy clears only for
 * its own instance.
 */
package com.daltaria.xiaoxin.service.reportsafety;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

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
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChildFragmentActivity extends BaseActivity {
    /**
     * This field is static, so it holds the pager of the most recently created instance. It is
     * cleared when that instance is destroyed.
     */
    public static MyViewPager mViewPager;
    protected ConsumingPagerSlidingTabStrip mTabs;
    public String[] title;
    public List<LazyLoadBaseFragment> fragments = new ArrayList<>();
    public ViewPagerFragmentPagerAdapter adapter = null;
    protected TopBarBuilder topBarBuilder;
    private ArrayList<Clazz> userInfoList;

    /**
     * Filled once in onCreate. Both the fragments and the titles are indexed by its positions.
     */
    List<Child> childData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.circle_activity);
        getChildData();
        findViewById();
        initView();
    }

    private void getChildData() {
        userInfoList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
        for (int i = 0; i < userInfoList.size(); i++) {
            // Skips only entries whose studentId is exactly empty. Duplicates are not removed, so
            // a student listed under two classes gets two tabs.
            if (!userInfoList.get(i).studentId.equals("")) {
                Child child = new Child();
                child.setName(userInfoList.get(i).studentName);
                child.setSchoolId(userInfoList.get(i).schoolId);
                child.setStudentId(userInfoList.get(i).studentId);
                childData.add(child);
            }
        }
    }

    protected void findViewById() {
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.mtabs);
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_relative));
    }

    /**
     * The fragments and titles must exist before the adapter is created, and the adapter must be
     * set on the pager before the tabs attach to it.
     */
    protected void initView() {
        initHeaderLayout();
        initFragments();
        settabTitle();
        adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
        mViewPager.setAdapter(adapter);
        initmTabs();
    }

    private void settabTitle() {
        // Same length and order as fragments, so each title labels the fragment at the same index.
        title = new String[childData.size()];
        for (int z = 0; z < childData.size(); z++) {
            title[z] = childData.get(z).getName();
        }
    }

    private void initFragments() {
        for (int i = 0; i < childData.size(); i++) {
            Bundle bundle = new Bundle();
            // Each fragment receives its Child serialized under the key "child".
            bundle.putSerializable("child", childData.get(i));
            ChildFragment childFragment = new ChildFragment();
            childFragment.setArguments(bundle);
            fragments.add(childFragment);
        }

    }

    private void initHeaderLayout() {
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.report_safety)).setRightText("管理").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ManageCardActivity.class);
            }
        });
    }

    private void initmTabs() {
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        mTabs.setViewPager(mViewPager);
        // The tab strip also gets the fragment list, in the same order as the pager.
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.mipmap.white_bg);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 2));
        mTabs.setIndicatorColorResource(R.color.main_color);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, which is 5 px.
        return (int) (dpValue * scale + 0.5f);
    }


    public void update(int size) {

    }

    private final String mPageName = "ChildFragmentActivity";

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking uses mPageName and is paired between onResume and onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compares the pager's context with this instance so that destroying an older instance
        // cannot null out a pager that a newer instance has already stored.
        if (mViewPager != null && mViewPager.getContext() == this) {
            mViewPager = null;
        }
    }
}
