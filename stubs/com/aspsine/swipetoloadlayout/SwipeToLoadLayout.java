// Stand-in for com.aspsine.swipetoloadlayout.SwipeToLoadLayout (SwipeToLoadLayout library): holds a
// refresh header, a target (the list) and a load-more footer, found as the children with the ids
// swipe_refresh_header / swipe_target / swipe_load_more_footer or set with the setters. Pulling the
// target down at its top starts a refresh, pulling it up at its end starts a load-more, as do
// setRefreshing(true) / setLoadingMore(true); the header (footer) then shows above (below) the
// target and the listener is called. setRefreshing(false) / setLoadingMore(false) end it.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private int mStatus = STATUS_DEFAULT;
    /** How far the target is moved: down (> 0) for the header, up (< 0) for the footer. */
    private int mOffset;
    private final int mTouchSlop;
    private final int mDefaultTrigger;
    private float mInitialY;
    private int mDragging; // 0 none, 1 pulling down, -1 pulling up

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultTrigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
    }

    private View childById(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mHeaderView == null) {
            mHeaderView = childById("swipe_refresh_header");
        }
        if (mTargetView == null) {
            mTargetView = childById("swipe_target");
        }
        if (mFooterView == null) {
            mFooterView = childById("swipe_load_more_footer");
        }
    }

    private View target() {
        if (mTargetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                if (c != mHeaderView && c != mFooterView) {
                    mTargetView = c;
                    break;
                }
            }
        }
        return mTargetView;
    }

    /**
     * Any View is taken here and is never told how the pull goes, unlike the library, whose header
     * implements its SwipeTrigger and SwipeRefreshTrigger interfaces and hears each move, release
     * and completion.
     */
    public void setRefreshHeaderView(View view) {
        if (view == null) {
            return;
        }
        if (mHeaderView != null && mHeaderView != view && mHeaderView.getParent() == this) {
            removeView(mHeaderView);
        }
        mHeaderView = view;
        if (view.getParent() == null) {
            addView(view);
        }
    }

    /**
     * As with the header, any View is taken here and is never told of the pull, unlike the
     * library, which calls its SwipeLoadMoreTrigger footer.
     */
    public void setLoadMoreFooterView(View view) {
        if (view == null) {
            return;
        }
        if (mFooterView != null && mFooterView != view && mFooterView.getParent() == this) {
            removeView(mFooterView);
        }
        mFooterView = view;
        if (view.getParent() == null) {
            addView(view);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        mRefreshEnabled = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        mLoadMoreEnabled = enable;
    }

    public boolean isRefreshing() {
        return mStatus == STATUS_REFRESHING;
    }

    public boolean isLoadingMore() {
        return mStatus == STATUS_LOADING_MORE;
    }

    /**
     * The target jumps straight to its end offset here, and straight back on false; the library
     * scrolls it there and back with an animation.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!mRefreshEnabled || mHeaderView == null || mStatus != STATUS_DEFAULT) {
                return;
            }
            mStatus = STATUS_REFRESHING;
            mOffset = trigger(mHeaderView);
            requestLayout();
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else if (mStatus == STATUS_REFRESHING) {
            reset();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!mLoadMoreEnabled || mFooterView == null || mStatus != STATUS_DEFAULT) {
                return;
            }
            mStatus = STATUS_LOADING_MORE;
            mOffset = -trigger(mFooterView);
            requestLayout();
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        } else if (mStatus == STATUS_LOADING_MORE) {
            reset();
        }
    }

    private void reset() {
        mStatus = STATUS_DEFAULT;
        mOffset = 0;
        requestLayout();
    }

    private int trigger(View view) {
        int h = view.getMeasuredHeight();
        return h > 0 ? h : mDefaultTrigger;
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        View target = target();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int hs = child == target ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        View target = target();
        if (target != null && target.getVisibility() != GONE) {
            int tt = top + mOffset;
            target.layout(left, tt, left + target.getMeasuredWidth(), tt + target.getMeasuredHeight());
        }
        if (mHeaderView != null && mHeaderView.getVisibility() != GONE) {
            int hb = top + Math.max(0, mOffset);
            mHeaderView.layout(left, hb - mHeaderView.getMeasuredHeight(), left + mHeaderView.getMeasuredWidth(), hb);
        }
        if (mFooterView != null && mFooterView.getVisibility() != GONE) {
            int ft = bottom + Math.min(0, mOffset);
            mFooterView.layout(left, ft, left + mFooterView.getMeasuredWidth(), ft + mFooterView.getMeasuredHeight());
        }
    }

    // ---- touch ----

    private boolean canStartPull(float dy) {
        View target = target();
        if (mStatus != STATUS_DEFAULT || target == null) {
            return false;
        }
        if (dy > 0) {
            return mRefreshEnabled && mRefreshListener != null && mHeaderView != null && !target.canScrollVertically(-1);
        }
        return mLoadMoreEnabled && mLoadMoreListener != null && mFooterView != null && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (mDragging == 0 && Math.abs(dy) > mTouchSlop && canStartPull(dy)) {
                    mDragging = dy > 0 ? 1 : -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = 0;
                break;
        }
        return mDragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) {
                    float dy = ev.getY() - mInitialY;
                    if (Math.abs(dy) > mTouchSlop && canStartPull(dy)) {
                        mDragging = dy > 0 ? 1 : -1;
                    }
                }
                if (mDragging != 0) {
                    int pulled = (int) ((ev.getY() - mInitialY) / 2);
                    mOffset = mDragging > 0 ? Math.max(0, pulled) : Math.min(0, pulled);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dragging = mDragging;
                mDragging = 0;
                if (dragging > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= trigger(mHeaderView)) {
                    mOffset = 0;
                    setRefreshing(true);
                } else if (dragging < 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && -mOffset >= trigger(mFooterView)) {
                    mOffset = 0;
                    setLoadingMore(true);
                } else if (mStatus == STATUS_DEFAULT) {
                    reset();
                }
                return true;
        }
        return true;
    }
}
