package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltaria.xiaoxin.service.adapter.WheelAdapter;
import com.daltaria.xiaoxin.service.main.OnCourseCountWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: shows the items of a WheelAdapter as a vertical wheel of five rows with the current
 * item in the middle (followed by the label, e.g. "年"). Dragging turns the wheel; on release it
 * settles on the nearest item and the changing listeners get the old and new index. A cyclic
 * wheel goes round from the last item to the first.
 */
public class CourseCountWheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    /** Text size in px; 0 means a default of 16sp. */
    public int TEXT_SIZE = 0;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic;
    private String label;
    private final List<OnCourseCountWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /** Drag offset in px, between one item up and one item down. */
    private float offset;

    public CourseCountWheelView(Context context) {
        super(context);
    }

    public CourseCountWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = itemsCount();
        // Keeps the selection inside a shorter new list; listeners hear of that move. With no
        // items, setCurrentItem does nothing.
        if (currentItem >= count) {
            setCurrentItem(Math.max(count - 1, 0));
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps round in either direction. With 10 items, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Listeners are called only when the index really changes.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnCourseCountWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnCourseCountWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float textSize() {
        return TEXT_SIZE > 0 ? TEXT_SIZE : 16 * getResources().getDisplayMetrics().scaledDensity;
    }

    private float itemHeight() {
        // A row is twice the text size. At 16sp and scaledDensity 2, that is 32px text, 64px rows,
        // and 320px preferred height.
        return textSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred width is four text sizes.
        int w = resolveSize((int) (textSize() * 4), widthMeasureSpec);
        int h = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float itemH = itemHeight();
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this shift puts the middle of the glyphs on y rather than the
        // baseline.
        float baseShift = -(fm.ascent + fm.descent) / 2f;

        // Lines above and below the selected row.
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, paint);
        canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, paint);

        // half is 3, so rows -3..3 are drawn. That is one more on each side than the five shown,
        // so a row sliding in during a drag is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemH + offset;
            boolean selected = i == 0;
            paint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#aaaaaa"));
            if (selected && label != null) {
                text = text + label;
            }
            canvas.drawText(text, cx, y + baseShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        float itemH = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Every full item of travel moves the selection by one.
                while (offset >= itemH / 2) {
                    if (!cyclic && currentItem == 0) {
                        // A non-cyclic wheel stops half a row past its first item.
                        offset = Math.min(offset, itemH / 2);
                        break;
                    }
                    offset -= itemH;
                    setCurrentItem(currentItem - 1);
                }
                while (offset <= -itemH / 2) {
                    if (!cyclic && currentItem == itemsCount() - 1) {
                        // A non-cyclic wheel stops half a row past its last item.
                        offset = Math.max(offset, -itemH / 2);
                        break;
                    }
                    offset += itemH;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection was already moved while dragging, so release only snaps the rows
                // back onto it.
                offset = 0;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
