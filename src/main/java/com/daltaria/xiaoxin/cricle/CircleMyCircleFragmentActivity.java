/*
 * Hosts the two "my circles" tabs, the circles the user created and the circles the user follows,
 * in that order. The base TopTabFragmentActivity supplies the pager and tab strip, and the hooks
 * overridden here set the tab titles, the top bar, the fragment list and the tab strip styling.
 */
package com.daltaria.xiaoxin.cricle;

import android.os.Bundle;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.mall.TopTabFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CircleMyCircleFragmentActivity extends TopTabFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

    }

    @Override
    public void settabTitle() {
        // The order of the titles must match the order of the fragments in initFragments.
        title = new String[]{"我创建的圈子", "我关注的圈子"};
    }

    @Override
    public void initHeaderLayout() {
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("我的圈子");
    }

    @Override
    public void initFragments() {
        // Any previous list is cleared and replaced, so repeated calls do not stack duplicate
        // fragments.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        fragments = new ArrayList<>();
        fragments.add(new CircleMyCreateCircleFragment());
        fragments.add(new CircleMyCaresCircleFragment());
    }

    @Override
    public void initmTabs() {
        // The extra itemcount picks the starting tab: "1" opens created circles and "2" opens
        // followed circles. Any other value, or none, leaves the pager on its current item.
        String itemcount = getIntent().getStringExtra("itemcount");
        if (itemcount != null) {
            if (itemcount.equals("1")) {
                mViewPager.setCurrentItem(0);
            } else if (itemcount.equals("2")) {
                mViewPager.setCurrentItem(1);
            }
        }
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.main_color);
        // The indicator height is title.length dp converted to pixels, so two titles give 2dp.
        mTabs.setIndicatorHeight(dip2px(this, title.length));
        mTabs.setIndicatorColorResource(R.color.main_color);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
