package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片 for class notices, dynamics and homework. showPic takes the pictures as one string of
 * paths separated by ";" (paths on the server, or whole urls) and lays out up to nine in rows of
 * three, four as two rows of two, and a single one larger. Tapping a picture opens the photo
 * viewer (ClazzPhotoActivity) on it with all of the pictures.
 */
public class NewNineGridlayout extends ViewGroup {
    private static final int MAX = 9;

    private final int gap;
    private int totalWidth;
    private int columns;
    private int rows;
    private int cell;

    public NewNineGridlayout(Context context) {
        this(context, null);
    }

    public NewNineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (5 * context.getResources().getDisplayMetrics().density);
    }

    public void showPic(int totalWidth, final String pics) {
        this.totalWidth = totalWidth;
        final List<String> urls = new ArrayList<>();
        if (pics != null) {
            // Empty parts and the literal "null" are skipped; paths not starting with "http" get
            // Global.baseURL in front.
            for (String p : pics.split(";")) {
                if (!CommonTools.isEmpty(p) && !"null".equalsIgnoreCase(p)) {
                    urls.add(p.startsWith("http") ? p : Global.baseURL + p);
                }
            }
        }
        int count = Math.min(urls.size(), MAX);
        // 1 picture gives 1 column, 2 give 2, 3 give 3, 4 give 2, and 5 to 9 give 3.
        columns = count == 4 ? 2 : Math.min(count, 3);
        // Rounds up: 5 pictures in 3 columns take 2 rows.
        rows = columns == 0 ? 0 : (count + columns - 1) / columns;
        // A single picture gets two thirds of the width, the others a third each.
        cell = count == 1 ? (totalWidth * 2 / 3) : (totalWidth - gap * 2) / 3;

        // Image views are reused across calls; only those beyond the new count are removed, from
        // the end.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ImageView iv;
            if (i < getChildCount()) {
                iv = (ImageView) getChildAt(i);
            } else {
                iv = new RectImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(iv);
            }
            final int position = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", position);
                    bundle.putString("pics", pics);
                    CommonTools.startActivity(getContext(), ClazzPhotoActivity.class, bundle);
                }
            });
            // Each picture is loaded at the cell size.
            LoadingImgUtil.displayImageWithImageSize(urls.get(i), iv, new ImageSize(cell, cell), null, false);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width given to showPic wins; before showPic the parent's width is used.
        int width = totalWidth > 0 ? totalWidth : MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // Two rows of 93 px cells with a 10 px gap give 2 * 93 + 10 = 196 px.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // columns is 0 only when there are no children, so the loop never divides by zero.
            int left = (i % columns) * (cell + gap);
            int top = (i / columns) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
