/*
 * Shows one LostInfo record, passed in the "info" intent extra, across three fragment tabs that
 * TabAdapter serves to the pager. onCreate must set the layout before findViewById() looks up the
 * top bar, pager and tab strip, and initView then wires them together. The record is kept in the
 * static lostinfo field, which ClickListener reads to pass the record's picUrl to
 * ClazzPhotoActivity. Permission results are forwarded to the fragment at index 2.
 */
package com.daltaria.xiaoxin.service.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.fragment.AntiLostDescClueFragment;
import com.daltaria.xiaoxin.service.fragment.AntiLostDescCommentFragment;
import com.daltaria.xiaoxin.service.fragment.AntiLostDescDescFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AntiLostDescActivity extends FragmentActivity {
    private View topbar;

    private final String mPageName = "AntiLostDescActivity";
    /**
     * These titles set the page count in TabAdapter, so this array and fragments must keep the
     * same length and order.
     */
    private String[] TITLES = new String[]{"详细信息", "评论", "线索"};
    ConsumingPagerSlidingTabStrip mTabs;
    public ViewPager pager;
    private TabAdapter mTabTextAdapter;
    private LinearLayout mCustomSpace = null;
    private List<LazyLoadBaseFragment> fragments = new ArrayList<>();
    /**
     * This field is static, so it holds the record from the most recently created instance and is
     * replaced each time initView runs.
     */
    public static LostInfo lostinfo;
    private String[] imgs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.antilost_desc);
        // This no-argument helper is distinct from the framework's findViewById(int), which it
        // calls. It must follow setContentView because the views come from that layout.
        findViewById();
        initView();
    }

    private void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.header)).setTitle("防拐详情").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).build();
        pager = (ViewPager) findViewById(R.id.pager);
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.tabs);
        mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);
    }

    private void initView() {
        // This is null if the caller passed no "info" extra.
        lostinfo = (LostInfo) getIntent().getSerializableExtra("info");
        fragments.add(new AntiLostDescDescFragment());
        fragments.add(new AntiLostDescCommentFragment());
        fragments.add(new AntiLostDescClueFragment());

        mTabTextAdapter = new TabAdapter(getSupportFragmentManager(), TITLES, fragments);
        pager.setAdapter(mTabTextAdapter);
        pager.setOffscreenPageLimit(1);
        mTabs.setViewPager(pager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.mipmap.white_bg);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 1));
        mTabs.setIndicatorColorResource(R.color.main_color);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Index 2 is the third fragment added in initView. The result reaches it before the
            // framework's own handling, and any exception is printed so the super call still runs.
            fragments.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    class ClickListener implements View.OnClickListener {
        /**
         * The picture index is sent as "ID" along with the whole picUrl string of the current
         * record.
         */
        private int position;

        public ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            b.putInt("ID", position);
            b.putString("pics", lostinfo.picUrl);
            Utils.startActivity(AntiLostDescActivity.this, ClazzPhotoActivity.class, b);
        }
    }

    class TabAdapter extends FragmentPagerAdapter {

        private String[] TITLES = null;
        private List<LazyLoadBaseFragment> fragments;

        public TabAdapter(FragmentManager fm, String[] TITLES, List<LazyLoadBaseFragment> fragments) {
            super(fm);
            this.TITLES = TITLES;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {

            // Returns the shared instances from the activity's list, so the tab strip and this
            // adapter refer to the same fragment objects.
            return fragments.get(i);
        }

        @Override
        public int getCount() {

            // The count comes from the titles, not from the fragment list, so the two must stay
            // the same length.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TITLES[position];
        }
    }

    protected void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause under the same page name, so the two calls
        // must stay paired.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
