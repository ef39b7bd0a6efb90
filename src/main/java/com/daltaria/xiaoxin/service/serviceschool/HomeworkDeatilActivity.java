/*
 * Shows a homework's completion report as two tabs, "已完成" and "未完成", each backed by a fragment
 * that gets the same class id, homework id and HomeworkInfo arguments. The CommonTabLayout and the
 * view pager are kept in step in both directions by their own listeners. When the homework needs a
 * time, the right top-bar button toggles between two sort modes. It does this by broadcasting the
 * "COMPLETETIME" or "COMMITTIME" action, and its label shows the mode the next tap will switch to.
 * Moving to the second tab hides that label and moving back restores it.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.myself.adapter.ViewPagerFragmentPagerAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.AllStudentAdapter;
import com.daltaria.xiaoxin.service.fragment.CompleteHowFragment;
import com.daltaria.xiaoxin.service.fragment.NoCompleteHwFragment;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.daltaria.xiaoxin.view.TabEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 作业详情
 */

public class HomeworkDeatilActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * Tab titles, used both for the tab entities and by the pager adapter, in the same order as
     * the fragments list.
     */
    private String[] title;

    private TopBarBuilder topBarBuilder;
    private AllStudentAdapter allStudentAdapter;
    private ViewPagerFragmentPagerAdapter adapter;
    private ArrayList<LazyLoadBaseFragment> fragments;

    private final String mPageName = "HomeworkDeatilActivity";

    private String classId = "";//班级id
    private String homeworkid = "";//作业id
    private String content = "";//作业内容
    private String createTime;//发布时间
    private int unFinishNum;
    private String unFinishNum1;
    private int finishNum;
    private String finishNum1;
    /**
     * Read from the extras here, and position is kept here as well.
     */
    private boolean open = false;
    private int position = -1;
    private HomeworkInfo homework;

    private ArrayList<Student> students;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_homework_deatil);
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("作业简报");


        tabLayout = (CommonTabLayout) findViewById(R.id.tablayout);
        viewPager = (MyViewPager) findViewById(R.id.MyViewPager);
    }

    /**
     * Clears the right top-bar text and leaves its click listener in place.
     */
    public void dissTopBarBuilder() {
        topBarBuilder.setRightText("");
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The homework arrives under "classwork", a different key from the one HomeworkAchActivity
        // reads, and it is dereferenced below without a null check.
        homework = (HomeworkInfo) intent.getSerializableExtra("classwork");
        classId = intent.getStringExtra("classid");
        homeworkid = intent.getStringExtra("homeworkid");//作业id
        createTime = intent.getStringExtra("createTime");//发布的时间
        content = intent.getStringExtra("content");//作业内容


        open = intent.getBooleanExtra("open", false);
        position = intent.getIntExtra("position", -1);

        // Must run before the adapter is built, since the adapter takes the fragments list this
        // call fills.
        initFragment();
        if (homework.isNeedTime.equals("1")) {
            topBarBuilder.setRightTextWithImg(HomeworkDeatilActivity.this, "完成速度");
            topBarBuilder.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label names the mode to switch to. A tap broadcasts that mode, then
                    // relabels the button with the other one, so the text alternates with each
                    // press.
                    if (topBarBuilder.getRightButton().getText().equals("完成速度")) {
                        Intent intent = new Intent("COMPLETETIME");
                        sendBroadcast(intent);

                        topBarBuilder.setRightTextWithImg(HomeworkDeatilActivity.this, "提交时间");

                    } else if (topBarBuilder.getRightButton().getText().equals("提交时间")) {
                        Intent intent = new Intent("COMMITTIME");
                        sendBroadcast(intent);
                        topBarBuilder.setRightTextWithImg(HomeworkDeatilActivity.this, "完成速度");
                    }

                }
            });
        }
        title = new String[]{"已完成", "未完成"};
        for (int i = 0; i < title.length; i++) {
            mTabEntities.add(new TabEntity(title[i]));
        }


        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(1);
        adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
        viewPager.setAdapter(adapter);


        tabLayout.setTabData(mTabEntities);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private String s;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When leaving for page 1 the current label is saved in s and hidden, and
                // returning to page 0 puts the same text back. This only applies when the toggle
                // button exists.
                if (position == 1 && homework.isNeedTime.equals("1")) {
                    s = topBarBuilder.getRightButton().getText().toString();
                    topBarBuilder.setRightText("");
                } else if (position == 0 && homework.isNeedTime.equals("1")) {
                    topBarBuilder.setRightTextWithImg(HomeworkDeatilActivity.this, s);

                }

                // Keeps the tab indicator in step with swipes, and onTabSelect below does the
                // reverse for taps.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {


            }
        });
    }

    /**
     * Both fragments receive the same Bundle instance, so they see identical classId, homeworkId
     * and homework arguments.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        CompleteHowFragment fragment = new CompleteHowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("homeworkId", homeworkid);
        bundle.putSerializable("homework", homework);
        fragment.setArguments(bundle);
        fragments.add(fragment);


        NoCompleteHwFragment noCompleteHwFragment = new NoCompleteHwFragment();
        noCompleteHwFragment.setArguments(bundle);
        fragments.add(noCompleteHwFragment);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result.
        finish();
    }
}
