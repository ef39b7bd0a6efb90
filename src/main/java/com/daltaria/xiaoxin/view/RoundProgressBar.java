package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a grey ring with the done part drawn over it in orange, and the percentage in the
 * middle. Used for the share of students that finished a homework.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;
    /**
     * 4dp stroke width in px.
     */
    private final float ringWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = 4 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * synchronized together with postInvalidate, so it may be called from a non-UI thread.
     */
    public synchronized void setMax(int max) {
        // A max of 0 (nobody to count) would divide by zero; it is drawn as an empty ring.
        this.max = Math.max(max, 0);
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max using the max at the time of the call, so call setMax first. With max
        // 0 progress is always 0.
        this.progress = Math.max(0, max > 0 ? Math.min(progress, max) : 0);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the layout sets a size, the ring is 50dp across.
        int size = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by half the stroke so the ring stays inside the view.
        float r = size / 2f - ringWidth / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawCircle(cx, cy, r, paint);

        // Clockwise from twelve o'clock; 3 of 4 gives 270 degrees.
        float sweep = max > 0 ? 360f * progress / max : 0;
        paint.setColor(Color.parseColor("#ff9800"));
        canvas.drawArc(oval, -90, sweep, false, paint);

        // Integer division rounds down: 2 of 3 shows 66%.
        int percent = max > 0 ? progress * 100 / max : 0;
        String text = percent + "%";
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(Color.parseColor("#333333"));
        // Text is a quarter of the diameter.
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
    }
}
