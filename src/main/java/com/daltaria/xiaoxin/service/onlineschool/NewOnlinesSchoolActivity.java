package com.daltaria.xiaoxin.service.onlineschool;

import android.view.View;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.myself.mall.TopTabFragmentActivity;
import com.daltaria.xiaoxin.service.fragment.AttentionFragment;
import com.daltaria.xiaoxin.service.fragment.RecommendFragment;
import com.daltaria.xiaoxin.util.CommonTools;

/**
 * 云校园：各网校发的文章，“推荐”页是全部网校的，“关注”页是用户关注的网校的。
 * 两页的文章列表（NewOnlineSAdapter）把收藏等操作记在本界面的 functionNames 里。
 */
public class NewOnlinesSchoolActivity extends TopTabFragmentActivity {

    @Override
    public void settabTitle() {
        // Tab titles go by position and must match the order of initFragments: 推荐 first, then 关注.
        title = new String[]{"推荐", "关注"};
    }

    @Override
    public void initHeaderLayout() {
        topBarBuilder.setTitle("云校园").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initmTabs() {
        // 两页之间左右滑动切换，不作右滑返回
        canMove = false;
        // With two pages, a limit of 1 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        mViewPager.setOffscreenPageLimit(1);
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setIndicatorHeight(CommonTools.dip2px(this, 1));
        mTabs.setIndicatorColorResource(R.color.main_color);
        mTabs.setDividerColorResource(R.color.light_grey);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void initFragments() {
        // Index 0 is 推荐 and index 1 is 关注, the same order as the titles.
        fragments.add(new RecommendFragment());
        fragments.add(new AttentionFragment());
    }
}
