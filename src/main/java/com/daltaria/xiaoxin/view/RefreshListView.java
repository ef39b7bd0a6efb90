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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滑到底部加载更多的ListView with its own header and footer. OnRefreshListener.onRefresh()
 * is called after a pull-down is released, onLoadMore() when the last row is reached;
 * onRefreshComplete(success) ends whichever is running (a successful refresh updates the
 * "最后刷新" time).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int RATIO = 3;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener listener;
    private LinearLayout header;
    private TextView headerText;
    private TextView headerTime;
    private ProgressBar headerProgress;
    private int headerHeight;
    private LinearLayout footer;
    private int footerHeight;
    private int state = STATE_DONE;
    private boolean isLoadingMore;
    private float startY = -1;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        header.addView(headerProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setMinimumHeight((int) (55 * density));
        texts.setPadding((int) (12 * density), 0, 0, 0);
        headerText = newText(context, "下拉刷新", 14);
        headerTime = newText(context, "最后刷新：" + now(), 12);
        texts.addView(headerText);
        texts.addView(headerTime);
        header.addView(texts);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView footerText = newText(context, "正在加载...", 14);
        footerText.setMinHeight((int) (45 * density));
        footerText.setGravity(Gravity.CENTER_VERTICAL);
        footerText.setPadding((int) (12 * density), 0, 0, 0);
        footer.addView(footerText);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.measure(0, 0);
        footerHeight = footer.getMeasuredHeight();
        footer.setPadding(0, -footerHeight, 0, 0);
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    private TextView newText(Context context, String text, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.parseColor("#666666"));
        return tv;
    }

    private String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the running refresh or load-more. success true also updates the refresh time.
     */
    public void onRefreshComplete(boolean success) {
        if (isLoadingMore) {
            isLoadingMore = false;
            footer.setPadding(0, -footerHeight, 0, 0);
        } else {
            state = STATE_DONE;
            headerText.setText("下拉刷新");
            headerProgress.setVisibility(View.GONE);
            header.setPadding(0, -headerHeight, 0, 0);
            if (success) {
                headerTime.setText("最后刷新：" + now());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY == -1) {
                    startY = ev.getY();
                }
                if (state == STATE_REFRESHING || listener == null) {
                    break;
                }
                int pull = (int) ((ev.getY() - startY) / RATIO);
                if (pull > 0 && getFirstVisiblePosition() == 0) {
                    header.setPadding(0, pull - headerHeight, 0, 0);
                    state = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    headerText.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    header.setPadding(0, 0, 0, 0);
                    headerText.setText("正在刷新...");
                    headerProgress.setVisibility(View.VISIBLE);
                    listener.onRefresh();
                } else if (state == STATE_PULL) {
                    state = STATE_DONE;
                    header.setPadding(0, -headerHeight, 0, 0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && listener != null
                && state != STATE_REFRESHING && getLastVisiblePosition() == getCount() - 1) {
            isLoadingMore = true;
            footer.setPadding(0, 0, 0, 0);
            setSelection(getCount() - 1);
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
