package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows stay pinned at the top while the rows of their section scroll under
 * them; the next section row pushes the pinned one up. The adapter says which view types are
 * sections through PinnedSectionListAdapter. A soft shadow is drawn under the pinned row unless
 * setShadowVisible(false).
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private boolean shadowVisible = true;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x33000000, 0x00000000});
    private View pinnedView;
    private int pinnedPosition = -1;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    private PinnedSectionListAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return position >= 0 && position < adapter.getCount()
                && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionListAdapter adapter = pinnedAdapter();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int headers = getHeaderViewsCount();
        int first = getFirstVisiblePosition() - headers;
        if (first < 0) {
            return;
        }
        // The section of the first visible row: the nearest section row at or above it.
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        // With the section row itself fully in view at the top there is nothing to pin.
        if (section == first && getChildAt(0).getTop() >= 0) {
            return;
        }
        if (pinnedView == null || pinnedPosition != section) {
            pinnedView = adapter.getView(section, pinnedView != null && pinnedPosition >= 0
                    && adapter.getItemViewType(pinnedPosition) == adapter.getItemViewType(section) ? pinnedView : null, this);
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedView.getMeasuredHeight();
        pinnedView.layout(0, 0, width, height);

        // The next section row pushes the pinned one up as it reaches it.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int pos = first + i;
            if (isPinned(adapter, pos)) {
                int top = getChildAt(i).getTop();
                if (top < height) {
                    offset = top - height;
                }
                break;
            }
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        if (shadowVisible) {
            int shadowHeight = (int) (5 * getResources().getDisplayMetrics().density);
            shadow.setBounds(0, height, width, height + shadowHeight);
            shadow.draw(canvas);
        }
        canvas.restoreToCount(save);
    }
}
