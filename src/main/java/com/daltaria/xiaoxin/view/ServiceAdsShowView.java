/*
 * Drives an ad carousel made of a ServiceAdsBaseViewPager, a row of dot indicators and a Handler
 * that advances pages on a timer. setData builds the indicator dots and the adapter from
 * caller-built page views. In cycle mode the caller's list is expected to include one extra page
 * at each end, which onPageSelected and onPageScrollStateChanged map back to the real pages.
 * setWheel starts a loop in which the runnable posts WHEEL or WHEEL_WAIT, and the handler moves
 * one page forward and posts the runnable again after time milliseconds. Because setData reads
 * isCycle when it runs, setCycle or setWheel should be called before setData.
 */
package com.daltaria.xiaoxin.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.AdsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 为 ViewPager 添加指示器
 *
 */
public class ServiceAdsShowView implements ViewPager.OnPageChangeListener {
    /**
     * Drawable ids for the selected and unselected dot; setIndicator applies them, and the setters
     * swap them.
     */
    private int pointerYse = R.mipmap.ads_point_pre, pointerNo = R.mipmap.ads_point;

    private ViewPagerAdapter adapter;

    private List<View> imageViews = new ArrayList<>();

    private ImageCycleViewListener mImageCycleViewListener;

    /**
     * Delay in milliseconds between automatic page moves, and also the base for the touch back-off
     * check in the runnable.
     */
    private int time = 3000;// 切换时间

    /**
     * Index of the page being shown; in cycle mode, wrap pages are mapped to their real twins.
     */
    private int currentPosition = 0;// 当前显示的广告页

    /**
     * True while the user is dragging, so the timer skips its page move without stopping the loop.
     */
    private boolean isScrolling = false;

    //是否循环
    private boolean isCycle = false;

    //是否轮播
    private boolean isWheel = false;

    /**
     * Time the user last let go or the timer last moved a page; the runnable waits while this is
     * recent.
     */
    private long releaseTime = 0;// 手指松开、页面不滚动时间，防止手机松开后short时间后自动滑动

    private int WHEEL = 100;

    private int WHEEL_WAIT = 101;

    private int WHEEL_STOP = 102;

    private Handler handler;

    private ImageView[] indicators;

    private ServiceAdsBaseViewPager viewPager;

    private LinearLayout indicatorLayout;

    private RelativeLayout viewPagerFragmentLayout;

    private View layoutView;

    private List<AdsInfo> infos = new ArrayList<>();

    public interface ImageCycleViewListener {
        /**
         * 单击Viewpager中的图片触发事件
         *
         * @param imageInfo 消息的相关信息内容
         * @param position  当前图片的position值
         * @param imageView 当前显示的view
         */
        void onImageClick(AdsInfo imageInfo, int position, View imageView);
    }

    /**
     * Decides whether this tick advances a page. With time 3000 and the last release 2000 ms ago,
     * 2000 is not over 2500, so WHEEL_WAIT reschedules instead of moving.
     */
    final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (isWheel) {
                long now = System.currentTimeMillis();
                /** 检测上一次滑动时间与本次之间是否有触击(手滑动)操作，有的话等待下次轮播 */
                if (now - releaseTime > time - 500) {
                    handler.sendEmptyMessage(WHEEL);
                } else {
                    handler.sendEmptyMessage(WHEEL_WAIT);
                }
            }
        }
    };

    public ServiceAdsShowView(Activity activity, View layoutView) {
        viewPager = (ServiceAdsBaseViewPager) layoutView.findViewById(R.id.ads_showView);
        indicatorLayout = (LinearLayout) layoutView.findViewById(R.id.layout_viewpager_indicator);
        viewPagerFragmentLayout = (RelativeLayout) layoutView.findViewById(R.id.layout_viewager_content);
        // The Handler is created with no Looper argument, so it runs on the thread that built this
        // object, normally the UI thread. Exceptions inside it are caught and printed.
        handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                try {
                    super.handleMessage(msg);
                    if (msg.what == WHEEL && imageViews.size() != 0) {
                        if (!isScrolling) {
                            int max = imageViews.size() + 1;
                            // Moves one page forward and wraps modulo the page count, then resets
                            // releaseTime and puts the runnable back on the queue.
                            int position = (currentPosition + 1) % imageViews.size();
                            viewPager.setCurrentItem(position, true);
                            if (position == max) { // 最后一页时回到第一页
                                viewPager.setCurrentItem(1, false);
                            }
                        }
                        releaseTime = System.currentTimeMillis();
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, time);
                        return;
                    }
                    // Reschedules without moving; WHEEL_STOP removes the pending runnable, which
                    // ends the loop until startWheel sends WHEEL again.
                    if (msg.what == WHEEL_WAIT && imageViews.size() != 0) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, time);
                    }
                    if (msg.what == WHEEL_STOP) {
                        handler.removeCallbacks(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Works like the Activity constructor but keeps layoutView and does not catch exceptions in
     * handleMessage.
     */
    public ServiceAdsShowView(View layoutView, Context mContext) {
        this.layoutView = layoutView;
        viewPager = (ServiceAdsBaseViewPager) layoutView.findViewById(R.id.ads_showView);
        indicatorLayout = (LinearLayout) layoutView.findViewById(R.id.layout_viewpager_indicator);
        viewPagerFragmentLayout = (RelativeLayout) layoutView.findViewById(R.id.layout_viewager_content);
        handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHEEL && imageViews.size() != 0) {
                    if (!isScrolling) {
                        int max = imageViews.size() + 1;
                        int position = (currentPosition + 1) % imageViews.size();
                        viewPager.setCurrentItem(position, true);
                        if (position == max) { // 最后一页时回到第一页
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                    releaseTime = System.currentTimeMillis();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, time);
                    return;
                }
                if (msg.what == WHEEL_WAIT && imageViews.size() != 0) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, time);
                }
                if (msg.what == WHEEL_STOP) {
                    handler.removeCallbacks(runnable);
                }
            }
        };
    }

    public void setData(List<View> views, List<AdsInfo> infos, ImageCycleViewListener listener) {
        setData(views, infos, listener, 0);
    }

    /**
     * @param views
     * @param infos    广告信息
     * @param listener
     * @param position 当前要显示视图的位置
     */
    public void setData(List<View> views, List<AdsInfo> infos, ImageCycleViewListener listener, int position) {
        // Both lists are replaced rather than appended to, so calling setData again rebuilds the
        // carousel from scratch.
        currentPosition = 0;
        mImageCycleViewListener = listener;
        this.infos.clear();
        this.infos.addAll(infos);
        imageViews.clear();
        // If either list is empty the whole carousel is hidden and the old indicators and adapter
        // stay in place.
        if (views.size() == 0 || infos.isEmpty()) {
            viewPagerFragmentLayout.setVisibility(View.GONE);
            return;
        }
        viewPagerFragmentLayout.setVisibility(View.VISIBLE);
        imageViews.addAll(views);
        int ivSize = views.size();
        // In cycle mode two of the views are wrap pages, so 5 views give 3 dots; a cycle list with
        // fewer than 2 views would make a negative array size.
        if (isCycle) {
            indicators = new ImageView[ivSize - 2];

        } else {
            indicators = new ImageView[ivSize];
        }

        // 移除底部指示器所有子view
        indicatorLayout.removeAllViews();

        // 添加底部指示器
        for (int i = 0; i < indicators.length; i++) {
            View view = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            indicatorLayout.addView(view);
        }

        adapter = new ViewPagerAdapter();
        //设置底部指示器
        setIndicator(0);

        // Keeps up to three pages on each side of the current one attached, so the same View
        // objects are not removed and added again as often.
        viewPager.setOffscreenPageLimit(3);

        // Clearing first stops this object from being registered twice when setData runs more than
        // once.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // An out-of-range start position falls back to 0; in cycle mode it is shifted by one to
        // skip the leading wrap page.
        if (position < 0 || position >= views.size()) {
            //设置默认显示页为第一页
            position = 0;
        }
        final int index = isCycle ? position + 1 : position;
        viewPager.setCurrentItem(index);
    }

    public void setIndicatorCenter() {
        // Replaces the indicator row's params so it sits centred at the bottom with a 3 px bottom
        // margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, 3);
        indicatorLayout.setLayoutParams(layoutParams);
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * Turning the wheel on also forces cycle mode and posts the first tick; turning it off only
     * clears the flag, and the runnable then stops posting.
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        if (isWheel) {// 开启轮播模式
            isCycle = true;
            handler.postDelayed(runnable, time);
        }
    }

    public boolean isWheel() {
        return isWheel;
    }

    public void stopWheel() {
        handler.sendEmptyMessage(WHEEL_STOP);
    }

    public void startWheel() {
        handler.sendEmptyMessage(WHEEL);
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 隐藏轮播控件
     */
    public void hide() {
        viewPagerFragmentLayout.setVisibility(View.GONE);
    }

    /**
     * 获取轮播图容器控件
     *
     * @return
     */
    public ServiceAdsBaseViewPager getViewPager() {
        return viewPager;
    }


    /**
     * 轮播控件的监听事件
     *
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        /** 等于1说明有触击或者手滑动，设置当前滑动状态为true */
        if (state == 1) {
            isScrolling = true;
        } else {
            if(state == 0){//滑动之后的回调
                releaseTime = System.currentTimeMillis();
                viewPager.setCurrentItem(currentPosition, false);
            }
            isScrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int page) {
        try {
            // With no pages there is nothing to map, so selection changes are ignored.
            if (imageViews.size() <= 0 || imageViews.isEmpty())
                return;
            int max = imageViews.size() - 1;
            currentPosition = page;
            // Cycle example with 5 views, so max is 4: page 0 maps to position 3 with dot 2, and
            // page 4 maps to position 1 with dot 0; a middle page p lights dot p - 1.
            if (isCycle) {
                if (page == 0) {
                    currentPosition = max - 1;
                } else if (page == max) {
                    currentPosition = 1;
                }
                setIndicator(currentPosition - 1);
            } else {
                setIndicator(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ViewPager是否可滑动
     * @param enable
     */
    public void setScrollable(boolean enable) {
        viewPager.setScrollable(enable);
    }

    public int getCurrentPostion() {
        return currentPosition;
    }

    /**
     * 自定义ViewPager的页面切换适配器
     *
     */
    private class ViewPagerAdapter  extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Pages are the caller's views, added and removed in place rather than inflated, so
            // each view must have no other parent when it is added.
            final View v = imageViews.get(position);
            if (mImageCycleViewListener != null) {
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks use currentPosition, not the adapter position, and in cycle mode
                        // subtract one to skip the leading wrap page when indexing infos.
                        if (isCycle) {
                            mImageCycleViewListener.onImageClick(infos.get(currentPosition - 1), currentPosition, v);
                        } else {
                            mImageCycleViewListener.onImageClick(infos.get(currentPosition), currentPosition, v);
                        }
                    }
                });

            }
            container.addView(v);
            return v;
        }
    }


    public void setPointerYse(int pointerYse) {
        this.pointerYse = pointerYse;
    }

    public void setPointerNo(int pointerNo) {
        this.pointerNo = pointerNo;
    }

    /**
     * 设置底部指示器
     *
     * @param selectedPosition
     */
    public void setIndicator(int selectedPosition) {
        try {
            // Resets every dot to pointerNo before lighting the selected one. A negative index
            // throws inside the try and is swallowed, leaving all dots unselected.
            for (int i = 0; i < indicators.length; i++) {
                indicators[i].setBackgroundResource(pointerNo);
            }
            if (indicators.length > selectedPosition) {
                indicators[selectedPosition].setBackgroundResource(pointerYse);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 禁用父ViewPager的触摸滑动事件
     *
     * @param viewPager
     */
    public void disableParentViewPagerTouchEvent(ServiceAdsBaseViewPager viewPager) {
        // Turns off swiping on the given pager, not on this carousel's own pager.
        if (viewPager != null) {
            viewPager.setScrollable(false);
        }
    }
}
