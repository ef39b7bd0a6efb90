package com.daltaria.xiaoxin.view.waveheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 波浪头部: two sine waves along the bottom of the header, a light one behind and a darker one in
 * front, drawn shifted by the wave shift ratio (0..1 of a wave length) that HeaderWaveHelper
 * animates.
 */
public class HeaderWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int behindColor = Color.parseColor("#f5ab8c");
    private int frontColor = Color.parseColor("#ea7f18");
    private float shiftRatio;

    public HeaderWaveView(Context context) {
        super(context);
    }

    public HeaderWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int behindColor, int frontColor) {
        this.behindColor = behindColor;
        this.frontColor = frontColor;
        invalidate();
    }

    public void setWaveShiftRatio(float shiftRatio) {
        this.shiftRatio = shiftRatio;
        invalidate();
    }

    /**
     * Height of the front wave at x, in px from the top of the view.
     */
    public float waveY(float x) {
        return waveY(x, shiftRatio, 0.35f);
    }

    private float waveY(float x, float shift, float amplitudeRatio) {
        float h = getHeight();
        float amplitude = h * amplitudeRatio / 2f;
        float level = h * 0.5f;
        double angle = 2 * Math.PI * (x / Math.max(getWidth(), 1) + shift);
        return (float) (level + amplitude * Math.sin(angle));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the layout sets a height, the waves are 40dp high.
        int h = resolveSize((int) (40 * getResources().getDisplayMetrics().density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        drawWave(canvas, behindColor, shiftRatio + 0.25f, 0.45f);
        drawWave(canvas, frontColor, shiftRatio, 0.35f);
    }

    private void drawWave(Canvas canvas, int color, float shift, float amplitudeRatio) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, waveY(x, shift, amplitudeRatio));
        }
        path.lineTo(w, h);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
