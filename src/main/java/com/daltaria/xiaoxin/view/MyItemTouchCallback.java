package com.daltaria.xiaoxin.view;

import android.support.v7.widget.RecyclerView;

/**
 * Drag-to-reorder support for the services grid (DragAdapterRVTwo). The adapter implements
 * ItemTouchAdapter; the drag gesture tells it when a drag starts, each move from one position to
 * another, a swipe, and the end of the drag.
 */
public class MyItemTouchCallback {

    /**
     * Each call gives the position of the item being dragged or swiped, along with its view holder
     * where there is one.
     */
    public interface ItemTouchAdapter {
        void onMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder);

        void onSwiped(int position);

        void onFinishDrag(int position, RecyclerView.ViewHolder viewHolder);

        void onStartDrag(int position, RecyclerView.ViewHolder viewHolder);
    }
}
