package com.daltaria.xiaoxin.view.ninegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片: lays out up to nine pictures in rows of three (four pictures as two rows of two) in
 * a square cells grid as wide as setTotalWidth. A tap on a picture gives its index to the
 * onNineGirdItemClickListener.
 */
public class NineGridlayout extends ViewGroup {
    private static final int MAX = 9;

    public interface onNineGirdItemClickListener {
        void onItemClick(int position);
    }

    private List<Image> images = new ArrayList<>();
    private int totalWidth;
    private int gap;
    private int columns;
    private int rows;
    private onNineGirdItemClickListener listener;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (5 * context.getResources().getDisplayMetrics().density);
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
        requestLayout();
    }

    public void setonNineGirdItemClickListener(onNineGirdItemClickListener listener) {
        this.listener = listener;
    }

    public void setImagesData(List<Image> list) {
        // A null list counts as no pictures.
        images = list == null ? new ArrayList<Image>() : list;
        // Beyond nine, only the first nine are shown.
        int count = Math.min(images.size(), MAX);
        // E.g. 1 gives 1 column, 2 gives 2, 3 gives 3, 4 gives 2 (a 2x2 grid), and 5 to 9 give 3.
        columns = count == 4 ? 2 : Math.min(count, 3);
        // Rounds up, e.g. 5 pictures in 3 columns gives 2 rows. No pictures gives 0.
        rows = columns == 0 ? 0 : (count + columns - 1) / columns;
        // Child views are reused; extra ones are removed.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            CustomImageView iv;
            if (i < getChildCount()) {
                // This class adds only CustomImageView children, so the cast holds.
                iv = (CustomImageView) getChildAt(i);
            } else {
                iv = new CustomImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(iv);
            }
            final int position = i;
            // Replaced on every call, so a reused view reports its new index.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            iv.setImageUrl(images.get(i).getUrl());
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // A grid of fewer columns keeps the three-column cell size.
        return (width - gap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setTotalWidth, when above 0, overrides the width offered by the parent.
        int width = totalWidth > 0 ? totalWidth : MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a width of 330 with a gap of 10 (density 2) gives cells of (330 - 20) / 3 = 103.
        int cell = cellSize(width);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // E.g. 2 rows of 103 px with a 10 px gap give 216.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(getMeasuredWidth());
        for (int i = 0; i < getChildCount(); i++) {
            // Children exist only when count > 0, which makes columns at least 1, so this never
            // divides by zero.
            int row = i / columns;
            int col = i % columns;
            // Cells are packed from the left, so grids of fewer columns leave space on the right.
            int left = col * (cell + gap);
            int top = row * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
