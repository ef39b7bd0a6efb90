package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引条: the letters A-Z and # down the side of a list. Touching a letter shows it in the hint
 * TextView and scrolls the list to the first row of that letter, which the list's adapter finds
 * through SectionIndexer.getPositionForSection(letter char). setHasHeader(true) adds one row for a
 * header in front of the adapter's rows.
 */
public class SideBar extends View {
    /**
     * 27 rows: A-Z, then '#' for entries that do not start with a letter.
     */
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    private ListView listView;
    private TextView textView;
    private boolean hasHeader;
    /**
     * Index of the touched letter, highlighted in onDraw; -1 when none is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the layout sets a width, the bar is 24dp wide and as tall as it may be.
        int w = resolveSize((int) (24 * getResources().getDisplayMetrics().density + 0.5f), widthMeasureSpec);
        // Takes the height from the spec whatever its mode, so the bar fills the height it is
        // given.
        setMeasuredDimension(w, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHeight() == 0) {
            return;
        }
        // Example: 540px tall gives 20px per letter.
        float itemH = getHeight() / (float) LETTERS.length;
        paint.setTextAlign(Paint.Align.CENTER);
        // 70% of a row, but never above 12sp.
        paint.setTextSize(Math.min(itemH * 0.7f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#ff9800") : Color.parseColor("#666666"));
            // Baseline a quarter row above the row's bottom.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemH * (i + 1) - itemH * 0.25f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row. y past the bottom gives an index out of range, which is ignored; a y
        // just above the top truncates to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The hint and scrolling are updated only when the letter under the finger
                // changes.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    onLetter(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger clears the highlight and hides the hint.
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onLetter(char letter) {
        if (textView != null) {
            textView.setText(String.valueOf(letter));
            textView.setVisibility(View.VISIBLE);
        }
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            // The letter char is passed as the section number.
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            // -1 means no row for that letter, and the list stays where it is.
            if (position != -1) {
                // setSelection counts list header rows, and the adapter position does not.
                listView.setSelection(hasHeader ? position + 1 : position);
            }
        }
    }
}
