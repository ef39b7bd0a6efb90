package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the items of the score mall's lists: orientation 0 (horizontal, as
 * LinearLayoutManager.HORIZONTAL) puts a gap right of every item but the last; any other value
 * puts it below.
 */
public class ScoreItemDecoration extends RecyclerView.ItemDecoration {
    /** Gap in dp. */
    private static final int SPACE_DP = 10;

    private final int orientation;
    private final int space;

    public ScoreItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // 10dp rounded to the nearest px; at density 1.5 that is 15px.
        this.space = (int) (SPACE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // No gap after the last item, so the list ends flush with its edge.
        boolean last = position == count - 1;
        // 0 is the value of LinearLayoutManager.HORIZONTAL; every other value counts as vertical.
        if (orientation == 0) {
            outRect.set(0, 0, last ? 0 : space, 0);
        } else {
            outRect.set(0, 0, 0, last ? 0 : space);
        }
    }
}
