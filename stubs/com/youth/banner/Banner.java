// Stand-in for com.youth.banner.Banner (banner 1.4 API): a ViewPager of pictures made and filled by
// the ImageLoader, with dots (or "n/N") and, for the title styles, the current title over a dark
// strip at the bottom. start() builds it; auto-play moves to the next picture every delayTime ms
// (round and round) until stopAutoPlay(); a tap on a picture calls OnBannerClick(index).
// Styles as in BannerConfig: 0 none, 1 dots, 2 number, 3 number and title, 4 dots and title,
// 5 dots and title in one strip. Indicator gravity: 5 left, 6 centre, 7 right.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager mViewPager;
    private final LinearLayout mBottom;
    private final TextView mTitleView;
    private final LinearLayout mDots;
    private final TextView mNumberView;
    private final List<Object> mImages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final List<View> mPages = new ArrayList<>();
    private int mStyle = 1;
    private int mIndicatorGravity = 6;
    private int mDelayTime = 2000;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private boolean mDragged;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                // In this stub, auto-play goes from the last picture back to the first by
                // scrolling back over every page. The banner 1.4 Banner holds an extra page at
                // each end, so its auto-play keeps moving forward without that backward run.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBottom = new LinearLayout(context);
        mBottom.setOrientation(LinearLayout.HORIZONTAL);
        mBottom.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        mBottom.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mBottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setSingleLine(true);
        mBottom.addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mDots = new LinearLayout(context);
        mBottom.addView(mDots, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mNumberView = new TextView(context);
        mNumberView.setTextColor(Color.WHITE);
        mBottom.addView(mNumberView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mDragged = true;
                    mHandler.removeCallbacks(mNext);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && mDragged) {
                    mDragged = false;
                    startAutoPlay();
                }
            }
        });
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public Banner setImages(List<?> imageUrls) {
        mImages.clear();
        if (imageUrls != null) {
            mImages.addAll(imageUrls);
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        mIndicatorGravity = type;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mViewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /** How many pictures the banner holds. */
    public int getCount() {
        return mPages.size();
    }

    public Banner start() {
        mPages.clear();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView imageView = mImageLoader != null ? mImageLoader.createImageView(getContext())
                    : new ImageView(getContext());
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(i), imageView);
            }
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(index);
                    }
                }
            });
            mPages.add(imageView);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mPages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildIndicator();
        showPosition(0);
        startAutoPlay();
        return this;
    }

    private void buildIndicator() {
        boolean dots = mStyle == 1 || mStyle == 4 || mStyle == 5;
        boolean number = mStyle == 2 || mStyle == 3;
        boolean title = mStyle == 3 || mStyle == 4 || mStyle == 5;
        mDots.removeAllViews();
        mDots.setVisibility(dots ? VISIBLE : GONE);
        mNumberView.setVisibility(number ? VISIBLE : GONE);
        mTitleView.setVisibility(title ? VISIBLE : GONE);
        mBottom.setBackgroundColor(title ? 0x44000000 : Color.TRANSPARENT);
        mBottom.setVisibility(mStyle == 0 || mPages.isEmpty() ? GONE : VISIBLE);
        if (!title) {
            int g = mIndicatorGravity == 5 ? Gravity.START : mIndicatorGravity == 7 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
            mBottom.setGravity(g | Gravity.CENTER_VERTICAL);
        }
        if (dots) {
            int size = dp(6);
            for (int i = 0; i < mPages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = lp.rightMargin = size / 2;
                mDots.addView(dot, lp);
            }
        }
    }

    private void showPosition(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mDots.getChildAt(i).setBackground(d);
        }
        mNumberView.setText(mPages.isEmpty() ? "" : (position + 1) + "/" + mPages.size());
        mTitleView.setText(position < mTitles.size() ? mTitles.get(position) : "");
    }

    public void startAutoPlay() {
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, mDelayTime);
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mNext);
    }
}
