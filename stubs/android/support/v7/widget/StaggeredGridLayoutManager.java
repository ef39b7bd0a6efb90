// Stand-in for android.support.v7.widget.StaggeredGridLayoutManager (recyclerview-v7): spanCount
// lanes of equal width (vertical) or height (horizontal); each item goes into the shortest lane,
// worked out afresh at every layout. RecyclerView does the placing.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = OrientationHelper.HORIZONTAL;
    public static final int VERTICAL = OrientationHelper.VERTICAL;
    public static final int GAP_HANDLING_NONE = 0;

    private final int mSpanCount;
    private final int mOrientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    /** Lanes are re-assigned at every layout, so every strategy behaves the same here. */
    public void setGapStrategy(int gapStrategy) {
    }

    public void invalidateSpanAssignments() {
        requestLayout();
    }

    @Override
    int orientation() {
        return mOrientation;
    }

    @Override
    int laneCount() {
        return mSpanCount;
    }

    @Override
    RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return mOrientation == VERTICAL
                ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }
}
