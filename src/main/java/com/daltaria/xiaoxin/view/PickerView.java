package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical list of texts with the selected one large in the middle and its
 * neighbours smaller and fainter above and below. Dragging up or down moves the selection.
 */
public class PickerView extends View {
    private final List<String> dataList = new ArrayList<>();
    /**
     * Index into dataList. With an empty list it is 0 (0 / 2), and onDraw then draws nothing.
     */
    private int selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /**
     * Drag distance in px not yet turned into a selection change; reset to 0 when the finger is
     * lifted.
     */
    private float offset;

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        // The middle entry is selected until setSelected says otherwise.
        selected = dataList.size() / 2;
        invalidate();
    }

    public void setSelected(int position) {
        // Out-of-range positions are ignored, so call this after setData.
        if (position >= 0 && position < dataList.size()) {
            selected = position;
            invalidate();
        }
    }

    private float textSize() {
        // 18sp in px. Rows are twice that tall, so with scaledDensity 2 the text is 36px and a row
        // 72px.
        return 18 * getResources().getDisplayMetrics().scaledDensity;
    }

    private float itemHeight() {
        return textSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is four text sizes wide and five rows high: the selected row and two on
        // each side.
        setMeasuredDimension(resolveSize((int) (textSize() * 4), widthMeasureSpec),
                resolveSize((int) (itemHeight() * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float itemH = itemHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            float y = cy + i * itemH + offset;
            // Farther rows are smaller and fainter.
            float scale = Math.max(0.5f, 1f - Math.abs(y - cy) / (itemH * 3));
            paint.setTextSize(textSize() * scale);
            paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            paint.setAlpha((int) (255 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline so the text is centred vertically on y.
            canvas.drawText(dataList.get(index), cx, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemH = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Loops so a fast move over several rows changes the selection by several. At the
                // first or last entry the offset keeps growing until release.
                while (offset >= itemH / 2 && selected > 0) {
                    offset -= itemH;
                    selected--;
                }
                while (offset <= -itemH / 2 && selected < dataList.size() - 1) {
                    offset += itemH;
                    selected++;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
