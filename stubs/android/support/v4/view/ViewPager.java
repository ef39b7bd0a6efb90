// Stand-in for android.support.v4.view.ViewPager (support-v4): shows its PagerAdapter's pages side by
// side, one page wide each, scrolled to the current page; keeps the current page and
// offscreenPageLimit pages on each side instantiated and destroys the rest; reports page changes
// (onPageSelected, onPageScrolled, onPageScrollStateChanged). A horizontal drag moves to the next or
// previous page; smooth moves jump at once (SETTLING, then IDLE).
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private PagerAdapter mAdapter;
    private final List<ItemInfo> mItems = new ArrayList<>();
    /**
     * This is not kept in saved instance state here; the support library saves the current item
     * and restores it after recreation.
     */
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private int mPageMargin;
    private boolean mFirstLayout = true;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private OnPageChangeListener mOnPageChangeListener;
    private PageTransformer mPageTransformer;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mInitialX, mInitialY, mLastX;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            if (!mFirstLayout) {
                populate();
            }
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            if (!mFirstLayout) {
                populate();
                requestLayout();
            }
        }
    }

    public void setPageMargin(int marginPixels) {
        mPageMargin = marginPixels;
        requestLayout();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // reverseDrawingOrder is ignored here; the support library uses it to set the order pages
        // are drawn in.
        mPageTransformer = transformer;
        transformPages();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    /** @deprecated as in the support library; use addOnPageChangeListener. */
    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    // ---- paging ----

    private int pageStride() {
        return getWidth() - getPaddingLeft() - getPaddingRight() + mPageMargin;
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }
        if (!always && item == mCurItem && !mItems.isEmpty()) {
            return;
        }
        boolean changed = item != mCurItem;
        if (mFirstLayout) {
            mCurItem = item;
            if (changed) {
                dispatchSelected(item);
            }
            requestLayout();
            return;
        }
        mCurItem = item;
        populate();
        requestLayout();
        if (smoothScroll) {
            setScrollState(SCROLL_STATE_SETTLING);
        }
        scrollTo(item * pageStride(), 0);
        transformPages();
        if (changed) {
            dispatchSelected(item);
        }
        dispatchScrolled(item, 0f, 0);
        setScrollState(SCROLL_STATE_IDLE);
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        if (mAdapter == null) {
            return null;
        }
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** Instantiates the pages in range of the current one and destroys those out of range. */
    void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        mAdapter.startUpdate(this);
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        for (ItemInfo ii : new ArrayList<>(mItems)) {
            if (ii.position < start || ii.position > end) {
                mItems.remove(ii);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = start; p <= end; p++) {
            if (infoForPosition(p) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = p;
                ii.object = mAdapter.instantiateItem(this, p);
                mItems.add(ii);
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) {
            mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        }
        mAdapter.finishUpdate(this);
    }

    void dataSetChanged() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int newCurItem = mCurItem;
        boolean needPopulate = mItems.size() < mOffscreenPageLimit * 2 + 1 && mItems.size() < count;
        boolean updating = false;
        for (ItemInfo ii : new ArrayList<>(mItems)) {
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED && ii.position < count) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE || newPos == PagerAdapter.POSITION_UNCHANGED) {
                if (!updating) {
                    mAdapter.startUpdate(this);
                    updating = true;
                }
                mItems.remove(ii);
                mAdapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
                continue;
            }
            if (ii.position != newPos) {
                if (ii.position == mCurItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
                needPopulate = true;
            }
        }
        if (updating) {
            mAdapter.finishUpdate(this);
        }
        if (newCurItem >= count) {
            newCurItem = Math.max(0, count - 1);
        }
        boolean changed = newCurItem != mCurItem;
        mCurItem = newCurItem;
        if (needPopulate && !mFirstLayout) {
            populate();
            scrollTo(mCurItem * pageStride(), 0);
        }
        if (changed) {
            dispatchSelected(mCurItem);
        }
        requestLayout();
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageSelected(position);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    private void dispatchScrolled(int position, float offset, int offsetPixels) {
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrolled(position, offset, offsetPixels);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrollStateChanged(state);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private void transformPages() {
        if (mPageTransformer == null || getWidth() == 0) {
            return;
        }
        int stride = pageStride();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float position = (float) (child.getLeft() - getPaddingLeft() - getScrollX()) / stride;
            mPageTransformer.transformPage(child, position);
        }
    }

    // ---- measure and layout ----

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int stride = pageStride();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            // Children that match no page are measured but never placed; the support library lays
            // out decor views, such as a PagerTitleStrip, along an edge.
            if (ii == null) {
                continue;
            }
            int left = getPaddingLeft() + ii.position * stride;
            int top = getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (!mDragging) {
            scrollTo(mCurItem * stride, 0);
        }
        transformPages();
        mFirstLayout = false;
    }

    // ---- touch ----

    private int maxScroll() {
        return mAdapter == null ? 0 : Math.max(0, (mAdapter.getCount() - 1) * pageStride());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dx = ev.getX() - mInitialX;
                    float dy = ev.getY() - mInitialY;
                    // Scrollable children are not asked first; the support library leaves the drag
                    // to a child that can scroll horizontally.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mAdapter != null
                            && mAdapter.getCount() > 1) {
                        startDrag(ev.getX());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mInitialX) > mTouchSlop) {
                    startDrag(ev.getX());
                }
                if (mDragging) {
                    // This follows pointer 0 only; the support library tracks the active pointer
                    // and switches it on ACTION_POINTER_UP.
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    // The scroll is clamped with no overscroll effect; the support library draws
                    // edge glows at the first and last page.
                    x = Math.max(0, Math.min(maxScroll(), x));
                    mLastX = ev.getX();
                    scrollTo(x, 0);
                    transformPages();
                    int stride = Math.max(1, pageStride());
                    dispatchScrolled(x / stride, (float) (x % stride) / stride, x % stride);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity();
                    int stride = Math.max(1, pageStride());
                    int base = getScrollX() / stride;
                    float frac = (float) (getScrollX() % stride) / stride;
                    int target;
                    // Speed alone counts as a fling here; the support library also requires a
                    // minimum drag distance.
                    if (Math.abs(vx) > mMinFlingVelocity) {
                        target = vx < 0 ? base + 1 : base;
                    } else if (ev.getX() < mInitialX) {
                        target = frac > 0.3f ? base + 1 : base;
                    } else {
                        target = frac < 0.7f ? base : base + 1;
                    }
                    mDragging = false;
                    setCurrentItemInternal(target, true, true);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    setCurrentItemInternal(mCurItem, true, true);
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
