package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * <p>
 * The refresh header is the list's first header view (so a list with no other header has
 * getHeaderViewsCount() == 1). Pulling down at the top shows it; releasing far enough calls
 * OnRefreshListner.onRefresh(), and the screen ends it with onRefreshComplete(). Scrolling to the
 * last row calls OnAddFootListener.addFoot() (the screen adds its footer view) and then
 * OnFootLoadingListener.onFootLoading(); isFootLoading stays true until onFootLoadingComplete().
 * <p>
 * state: DONE (0) idle, PULL_TO_REFRESH (1), RELEASE_TO_REFRESH (2), REFRESHING (3), and
 * NO_REFRESH (5), which a screen sets (then calls changeHeadViewOfState()) to switch pulling off.
 * onRefreshComplete() sets DONE again.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    public static final int DONE = 0;
    public static final int PULL_TO_REFRESH = 1;
    public static final int RELEASE_TO_REFRESH = 2;
    public static final int REFRESHING = 3;
    public static final int NO_REFRESH = 5;
    /** The header follows the finger at a third of its travel. */
    private static final int RATIO = 3;

    public interface OnRefreshListner {
        void onRefresh();
    }

    public interface OnAddFootListener {
        void addFoot();
    }

    public interface OnFootLoadingListener {
        void onFootLoading();
    }

    public int state = DONE;
    public boolean isFootLoading = false;

    private LinearLayout headView;
    private ProgressBar headProgress;
    private TextView headText;
    private int headHeight;

    private OnRefreshListner refreshListner;
    private OnAddFootListener addFootListener;
    private OnFootLoadingListener footLoadingListener;

    private boolean isRecord;
    private float startY;
    private int firstVisibleIndex;
    /** Load-more starts only when the adapter holds at least this many rows. */
    private int num = 0;
    private boolean isCanLoad = true;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.HORIZONTAL);
        headView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headView.addView(headProgress, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headText = new TextView(context);
        headText.setMinHeight((int) (50 * density));
        headText.setGravity(Gravity.CENTER_VERTICAL);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headText.setTextColor(Color.parseColor("#666666"));
        headText.setPadding(pad, 0, 0, 0);
        headText.setText("下拉刷新");
        headView.addView(headText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        addHeaderView(headView, null, false);
        super.setOnScrollListener(this);
        changeHeadViewOfState();
    }

    public void setOnRefreshListner(OnRefreshListner refreshListner) {
        this.refreshListner = refreshListner;
    }

    public void setOnAddFootListener(OnAddFootListener addFootListener) {
        this.addFootListener = addFootListener;
    }

    public void setOnFootLoadingListener(OnFootLoadingListener footLoadingListener) {
        this.footLoadingListener = footLoadingListener;
    }

    /**
     * The page size: load-more starts only once the list holds at least num rows, since a shorter
     * list is already the last page.
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * false switches load-more off.
     */
    public void setIsCanLoad(boolean isCanLoad) {
        this.isCanLoad = isCanLoad;
    }

    /**
     * The first visible position at the last scroll (0 means the refresh header is in view).
     */
    public int getfirstVisibleIndex() {
        return firstVisibleIndex;
    }

    /**
     * 刷新完成: hides the header and goes back to DONE.
     */
    public void onRefreshComplete() {
        state = DONE;
        changeHeadViewOfState();
    }

    /**
     * 加载更多完成: lets the next scroll to the end load again.
     */
    public void onFootLoadingComplete() {
        isFootLoading = false;
    }

    /**
     * A header or footer view (e.g. the load-more footer) is taken off the list; for any other
     * view this is AdapterView's removeView, which a list does not support.
     */
    @Override
    public void removeView(View child) {
        if (!removeFooterView(child) && !removeHeaderView(child)) {
            super.removeView(child);
        }
    }

    /**
     * Shows the header for the current state.
     */
    public void changeHeadViewOfState() {
        switch (state) {
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headText.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headText.setText("松开刷新");
                break;
            case REFRESHING:
                headProgress.setVisibility(View.VISIBLE);
                headText.setText("正在刷新...");
                headView.setPadding(0, 0, 0, 0);
                break;
            case DONE:
            case NO_REFRESH:
            default:
                headProgress.setVisibility(View.GONE);
                headText.setText("下拉刷新");
                headView.setPadding(0, -headHeight, 0, 0);
                break;
        }
    }

    private boolean canRefresh() {
        return refreshListner != null && state != NO_REFRESH;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstVisibleIndex == 0) {
                    isRecord = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRecord && firstVisibleIndex == 0) {
                    isRecord = true;
                    startY = ev.getY();
                }
                if (isRecord && canRefresh() && state != REFRESHING) {
                    int pull = (int) ((ev.getY() - startY) / RATIO);
                    if (pull > 0) {
                        state = pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        changeHeadViewOfState();
                        headView.setPadding(0, pull - headHeight, 0, 0);
                        setSelection(0);
                        return true;
                    } else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                        state = DONE;
                        changeHeadViewOfState();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    changeHeadViewOfState();
                } else if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    changeHeadViewOfState();
                    refreshListner.onRefresh();
                }
                isRecord = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisibleIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || isFootLoading || !isCanLoad || state == REFRESHING
                || addFootListener == null || footLoadingListener == null) {
            return;
        }
        int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (rows > 0 && rows >= num && getLastVisiblePosition() == getCount() - 1) {
            isFootLoading = true;
            addFootListener.addFoot();
            footLoadingListener.onFootLoading();
        }
    }
}
