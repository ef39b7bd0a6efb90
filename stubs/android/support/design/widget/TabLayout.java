// Stand-in for android.support.design.widget.TabLayout (design library): a row of text tabs over a
// HorizontalScrollView with a line under the selected one. setupWithViewPager takes the tabs from the
// pager's adapter titles, follows the pager's page (onPageSelected selects the tab) and moves the
// pager when a tab is tapped. Listeners hear onTabSelected / onTabUnselected / onTabReselected.
package android.support.design.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static final class Tab {
        private final TextView mView;
        private int mPosition;

        Tab(TextView view) {
            mView = view;
        }

        public int getPosition() {
            return mPosition;
        }

        public CharSequence getText() {
            return mView.getText();
        }
    }

    private final Strip mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private Tab mSelected;
    private int mMode = MODE_FIXED;
    private int mGravity = GRAVITY_FILL;
    private int mTextColor = Color.GRAY;
    private int mSelectedTextColor = Color.BLACK;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position >= 0 && position < mTabs.size()) {
                selectTab(mTabs.get(position));
            }
        }
    };
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }
    };
    private final OnTabSelectedListener mPagerMover = new OnTabSelectedListener() {
        @Override
        public void onTabSelected(Tab tab) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        // XML attributes such as tabMode, tabGravity, tabIndicatorColor and tabTextColor are not
        // read here, unlike the design library, which applies them; only the setters change these.
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mStrip = new Strip(context);
        mStrip.mIndicatorHeight = dp(2);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyMode();
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
            mListeners.remove(mPagerMover);
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(mAdapterObserver);
            mPagerAdapter = null;
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            mListeners.add(mPagerMover);
            mPagerAdapter = viewPager.getAdapter();
            if (mPagerAdapter != null) {
                mPagerAdapter.registerDataSetObserver(mAdapterObserver);
            }
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        mStrip.removeAllViews();
        mTabs.clear();
        mSelected = null;
        if (mPagerAdapter == null) {
            return;
        }
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            addTab(mPagerAdapter.getPageTitle(i));
        }
        if (mViewPager != null && !mTabs.isEmpty()) {
            int cur = Math.min(mViewPager.getCurrentItem(), mTabs.size() - 1);
            selectTab(mTabs.get(cur));
        }
    }

    private void addTab(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setPadding(dp(12), 0, dp(12), 0);
        final Tab tab = new Tab(view);
        tab.mPosition = mTabs.size();
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        mTabs.add(tab);
        mStrip.addView(view, tabParams());
        updateTabColors();
    }

    private LinearLayout.LayoutParams tabParams() {
        if (mMode == MODE_FIXED && mGravity == GRAVITY_FILL) {
            return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        }
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    void selectTab(Tab tab) {
        Tab old = mSelected;
        if (old == tab) {
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabReselected(tab);
            }
            return;
        }
        mSelected = tab;
        updateTabColors();
        // The line under the tabs jumps to the new tab here; the design library slides it across.
        mStrip.invalidate();
        if (tab != null) {
            final View v = tab.mView;
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, v.getLeft() - (getWidth() - v.getWidth()) / 2), 0);
                }
            });
        }
        if (old != null) {
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabUnselected(old);
            }
        }
        if (tab != null) {
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabSelected(tab);
            }
        }
    }

    private void updateTabColors() {
        for (Tab t : mTabs) {
            t.mView.setTextColor(t == mSelected ? mSelectedTextColor : mTextColor);
        }
    }

    private void applyMode() {
        setFillViewport(mMode == MODE_FIXED || mGravity == GRAVITY_FILL);
        mStrip.setGravity(mGravity == GRAVITY_CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        for (Tab t : mTabs) {
            t.mView.setLayoutParams(tabParams());
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setTabMode(int mode) {
        mMode = mode;
        applyMode();
    }

    public void setTabGravity(int gravity) {
        mGravity = gravity;
        applyMode();
    }

    public void setSelectedTabIndicatorColor(int color) {
        mStrip.mPaint.setColor(color);
        mStrip.invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        mStrip.mIndicatorHeight = height;
        mStrip.invalidate();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mTextColor = normalColor;
        mSelectedTextColor = selectedColor;
        updateTabColors();
    }

    /** The row of tabs; draws the line under the selected one. */
    private class Strip extends LinearLayout {
        final Paint mPaint = new Paint();
        int mIndicatorHeight;

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            mPaint.setColor(Color.BLACK);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (mSelected != null && mIndicatorHeight > 0) {
                View v = mSelected.mView;
                canvas.drawRect(v.getLeft(), getHeight() - mIndicatorHeight, v.getRight(), getHeight(), mPaint);
            }
        }
    }
}
