/*
 * Abstract base for screens made of a top bar, a sliding tab strip and a pager of lazily loaded
 * fragments. onCreate picks one of two layouts depending on mGift, findViewById binds the strip,
 * the pager and the top bar, and initView calls the subclass hooks in a fixed order: header,
 * fragments, titles, then adapter creation and tab setup. The adapter is built from the fragments
 * list and the title array that the subclasses fill.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.myself.adapter.ViewPagerFragmentPagerAdapter;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.daltaria.xiaoxin.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class TopTabFragmentActivity extends BaseActivity {
    protected TopBarBuilder topBarBuilder;
    protected ConsumingPagerSlidingTabStrip mTabs;
    public MyViewPager mViewPager;
    public List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();
    public String[] title;
    public ViewPagerFragmentPagerAdapter adapter = null;
    private final String mPageName = "TopTabFragmentActivity";
    public String mGift = "";

    public MyViewPager getmViewPager() {
        return mViewPager;
    }

    public void setmViewPager(MyViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    public List<LazyLoadBaseFragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<LazyLoadBaseFragment> fragments) {
        this.fragments = fragments;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // An empty mGift selects circle_activity and any other value selects circle_activitywhite;
        // a subclass must assign it before onCreate runs, for example in a field initializer.
        if(mGift.equals("")){
        setContentView(R.layout.circle_activity);
        }else{
            setContentView(R.layout.circle_activitywhite);
        }
        findViewById();
        initView();
    }

    protected void findViewById() {
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.mtabs);
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_relative));
    }

    protected void initView() {
        initHeaderLayout();
        initFragments();//初始化fragment

        settabTitle();
        // The adapter reads fragments and title here, so initFragments and settabTitle must fill
        // them before this line.
        adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
        mViewPager.setAdapter(adapter);
        // Tab setup runs last, once the pager has its adapter and pages.
        initmTabs();
    }

    /**
     * 设置tab标签title
     */
    abstract public void settabTitle();


    abstract public void initHeaderLayout();

    /**
     * 初始化tab
     */
    abstract public void initmTabs();

    /**
     * 初始化fragment
     */
    abstract public void initFragments();


    /**
     * dp转native px
     *
     * @param context  上下文
     * @param dpValue  dp值
     * @return 像素值
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 1.5 gives 15.5, which becomes 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does nothing in this class.
     */
    public void update(int size) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is paired with onPageEnd in onPause under the fixed name in
        // mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);

    }
}
