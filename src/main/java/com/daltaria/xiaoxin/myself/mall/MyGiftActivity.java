/*
 * Hosts the gift screens as three tabs (exchanged, received, given) on the tab base activity,
 * supplying the titles, fragments and header that the base class asks for. mGift is assigned
 * before super.onCreate so it is in place before the base class's setup runs.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.os.Bundle;
import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.util.CommonTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 *
 * @类说明            我的礼物
 */
public class MyGiftActivity extends TopTabFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mGift = "gift" ;
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

    }

    @Override
    public void settabTitle() {
        title = new String[]{"我兑换的","我收到的","我赠予的"};
    }

    @Override
    public void initHeaderLayout() {
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("我的礼物");
        mTabs.setIsShowLine(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(MyGiftActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(MyGiftActivity.this);
    }

    @Override
    public void initFragments() {
        // The first two fragments get the launching intent's extras, which carry the isAvailable
        // flag MyExchangeFragment reads; the third gets no arguments.
        fragments = new ArrayList<>() ;
        Bundle bundle = getIntent().getExtras();
        MyExchangeFragment myExchangeFragment = new MyExchangeFragment();
        myExchangeFragment.setArguments(bundle);
        fragments.add(myExchangeFragment);
        MyReceiveFragment myReceiveFragment = new MyReceiveFragment();
        myReceiveFragment.setArguments(bundle);
        fragments.add(myReceiveFragment);
        fragments.add(new MyGiveFragment());
    }

    @Override
    public void initmTabs() {
        // Keeps one page on each side of the current tab in memory.
        mViewPager.setOffscreenPageLimit(1);   //ViewPager缓存页数
        // An optional position extra picks the starting tab; when it is missing (-1) the first tab
        // is shown.
        int position = getIntent().getIntExtra("position",-1);
        if(position!=-1){
            mViewPager.setCurrentItem(position);
        }else {
            mViewPager.setCurrentItem(0);
        }
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.mipmap.white_bg); // 设置背景
        mTabs.setDividerColorResource(R.color.light_grey); // 设置分割线的颜色
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 1.0F)); // 设置指示器的高度
        mTabs.setIndicatorColorResource(R.color.main_color); // 设置指示器的颜色
    }

}
