package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;

import java.util.List;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's page titles, with an
 * indicator line under the current tab that follows the swipe. Child i of the strip is tab i; its
 * title is the TextView with id R.id.text, and a red point can be shown next to it.
 * <p>
 * A tab tap first goes to the OnTabClickListener (which can still read the old current page),
 * then selects the page. When a page is selected, the fragment given for it with
 * addFragmentsLsit gets stateUpdate() (once its view exists). A double tab title "name;student" shows two lines.
 */
public class ConsumingPagerSlidingTabStrip extends LinearLayout {

    public interface OnTabClickListener {
        void onTabclick(View view, int position);
    }

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener onTabClickListener;
    private List<LazyLoadBaseFragment> fragments;

    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int indicatorColor = Color.parseColor("#ff9800");
    private int dividerColor = Color.parseColor("#e5e5e5");
    private int textColor = Color.parseColor("#333333");
    private int indicatorHeight;
    private boolean isDoubleTab;
    private boolean isShowLine;
    private int iconShowDirection;
    private int[] iconPositions;
    private int[] iconIds;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();

    public ConsumingPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public ConsumingPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = dip(2);
        // The 44dp default applies only when the layout gave no minimum height.
        if (getMinimumHeight() == 0) {
            setMinimumHeight(dip(44));
        }
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        // The current page is read before the tabs are built so setColor highlights the right tab.
        currentPosition = pager.getCurrentItem();
        // Tabs are built from the adapter as it is now. A pager without an adapter gets no tabs.
        notifyDataSetChanged();
    }

    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * The fragments behind the pages, in page order; a selected page's fragment gets stateUpdate().
     */
    public void addFragmentsLsit(List<LazyLoadBaseFragment> fragments) {
        this.fragments = fragments;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        // Recolors the titles at once with the new highlight color.
        setColor(currentPosition);
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * Titles are "first;second" and are shown on two lines.
     */
    public void setIsDoubleTab(boolean isDoubleTab) {
        // Read only while tabs are built, so this must be set before setViewPager.
        this.isDoubleTab = isDoubleTab;
    }

    /**
     * Shows a thin line in the divider color along the bottom of the strip.
     */
    public void setIsShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
        invalidate();
    }

    /**
     * Where tab icons go: 1 right of the title, anything else left of it.
     */
    public void setIconShowDirection(int direction) {
        // Read only while tabs are built, so this must be set before setViewPager.
        iconShowDirection = direction;
    }

    /** The tabs that carry an icon, matched by index with setIconIds. */
    public void setPositions(int[] positions) {
        // Like setIconIds, read only while tabs are built, so both must be set before
        // setViewPager.
        iconPositions = positions;
    }

    public void setIconIds(int[] ids) {
        iconIds = ids;
    }

    /**
     * Highlights the title of tab position and shows the others in the normal color.
     */
    public void setColor(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A child without an R.id.text view is skipped.
            TextView text = (TextView) getChildAt(i).findViewById(R.id.text);
            if (text != null) {
                text.setTextColor(i == position ? indicatorColor : textColor);
            }
        }
        invalidate();
    }

    public void showOrHideRedPoint(boolean show, int position) {
        // An index with no tab is ignored.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        // Child 1 is the red point that addTab adds after the title.
        if (tab instanceof RelativeLayout && ((RelativeLayout) tab).getChildCount() > 1) {
            ((RelativeLayout) tab).getChildAt(1).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title shows as an empty tab.
            addTab(i, title == null ? "" : title.toString());
        }
        setColor(currentPosition);
    }

    private void addTab(final int position, String title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        TextView text = new TextView(getContext());
        // setColor finds the title by this id, and the red point's RIGHT_OF and ALIGN_TOP rules
        // refer to it.
        text.setId(R.id.text);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(textColor);
        // Only a double tab may wrap onto a second line.
        text.setSingleLine(!isDoubleTab);
        if (isDoubleTab && title.contains(";")) {
            // The limit of 2 keeps later ";" in the second line: "A;B;C" gives "A" and "B;C".
            String[] parts = title.split(";", 2);
            SpannableStringBuilder sb = new SpannableStringBuilder(parts[0]);
            sb.append("\n");
            int start = sb.length();
            sb.append(parts[1]);
            // The second line is drawn at 0.8 of 15sp, which is 12sp.
            sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(sb);
        } else {
            text.setText(title);
        }
        if (iconPositions != null && iconIds != null) {
            // Runs to the shorter of the two arrays. If a position is listed twice, the later icon
            // wins.
            for (int k = 0; k < iconPositions.length && k < iconIds.length; k++) {
                if (iconPositions[k] == position) {
                    if (iconShowDirection == 1) {
                        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconIds[k], 0);
                    } else {
                        text.setCompoundDrawablesWithIntrinsicBounds(iconIds[k], 0, 0, 0);
                    }
                    text.setCompoundDrawablePadding(dip(3));
                }
            }
        }
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(text, textLp);

        View redPoint = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redPoint.setBackgroundDrawable(dot);
        redPoint.setVisibility(GONE);
        RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(dip(7), dip(7));
        dotLp.addRule(RelativeLayout.RIGHT_OF, R.id.text);
        dotLp.addRule(RelativeLayout.ALIGN_TOP, R.id.text);
        tab.addView(redPoint, dotLp);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTabClickListener != null) {
                    onTabClickListener.onTabclick(v, position);
                }
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 shares the strip's width equally among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The tabs are drawn first, so the lines and the indicator lie on top of them.
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(dividerColor);
        if (isShowLine) {
            // The bottom line is dip(1)/2 + 0.5 px tall: 1.5px at density 2, 2px at density 3.
            canvas.drawRect(0, height - dip(1) / 2f - 0.5f, getWidth(), height, paint);
        }
        int dividerPadding = dip(12);
        // There is a divider after every tab but the last, inset 12dp from the top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
        }
        // The min keeps the index inside the tabs if currentPosition is past the last one.
        View current = getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = getChildAt(currentPosition + 1);
            // The indicator slides linearly toward the next tab. For example, at offset 0.25 from
            // left 0 toward left 200, left is 50.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private int dip(float dp) {
        // Rounds to the nearest pixel: 2dp at density 1.75 is 3.5 + 0.5, giving 4px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the swipe, and positionOffset runs from 0 up to
            // 1 toward the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            setColor(position);
            // Only a page whose view has been made has a state to bring up to date.
            if (fragments != null && position >= 0 && position < fragments.size()
                    && fragments.get(position).getView() != null) {
                fragments.get(position).stateUpdate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
