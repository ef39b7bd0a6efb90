package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.daltaria.xiaoxin.model.AttendanceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计图: a ring split into one arc per attendance type, each as long as its share of the
 * class's head count (personCount / total) and in its color, with the total in the middle and a
 * legend line per type ("type personCount人") at the right.
 */
public class AttendanceView extends View {
    /** Colors for entries that bring none of their own. */
    private static final int[] DEFAULT_COLORS = {Color.parseColor("#4cd964"), Color.parseColor("#ff9500"),
            Color.parseColor("#ff3b30"), Color.parseColor("#5ac8fa"), Color.parseColor("#8e8e93")};

    private final List<AttendanceInfo> infos = new ArrayList<>();
    private int total;
    /** 0 拍照考勤, 1 智慧班牌. */
    private int currentType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AttendanceView(Context context) {
        super(context);
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAttendanceInfos(List<AttendanceInfo> infos, int total) {
        setAttendanceInfos(infos, total, 0);
    }

    public void setAttendanceInfos(List<AttendanceInfo> infos, int total, int currentType) {
        // The list is copied, so later changes to the caller's list are not drawn until the next
        // set call.
        this.infos.clear();
        if (infos != null) {
            this.infos.addAll(infos);
        }
        this.total = total;
        this.currentType = currentType;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is 160dp. The width always fills what the parent gives.
        int h = resolveSize((int) (160 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    private int colorOf(AttendanceInfo info, int index) {
        // A color of 0 counts as "none". Entries then cycle through the five defaults by position,
        // so the sixth entry reuses the first color.
        return info.color != 0 ? info.color : DEFAULT_COLORS[index % DEFAULT_COLORS.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        // The ring sits in the left half of the view, and the right half holds the legend.
        float size = Math.min(getHeight(), getWidth() / 2f);
        if (size <= 0) {
            return;
        }
        float ring = 14 * d;
        // Half the stroke plus 4dp is kept inside the square, so the stroke is not clipped. For
        // example, size 160dp at density 1 gives r = 80 − 7 − 4 = 69.
        float r = size / 2f - ring / 2f - 4 * d;
        float cx = getWidth() / 4f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(Color.parseColor("#eeeeee"));
        // The grey full circle shows through wherever the arcs do not cover it. This happens when
        // the counts add up to less than total.
        canvas.drawCircle(cx, cy, r, paint);
        // Arcs start at 12 o'clock and go clockwise.
        float start = -90;
        // With a total of 0 only the grey ring is drawn, so there is no division by zero.
        if (total > 0) {
            for (int i = 0; i < infos.size(); i++) {
                AttendanceInfo info = infos.get(i);
                // For example, 30 of 40 people gives 270 degrees.
                float sweep = 360f * info.personCount / total;
                paint.setColor(colorOf(info, i));
                canvas.drawArc(oval, start, sweep, false, paint);
                start += sweep;
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(20 * d);
        // The baseline is at cy, so the count sits just above the center and the label sits below
        // it.
        canvas.drawText(total + "人", cx, cy, paint);
        paint.setTextSize(12 * d);
        paint.setColor(Color.parseColor("#999999"));
        canvas.drawText(currentType == 0 ? "拍照考勤" : "智慧班牌", cx, cy + 18 * d, paint);

        // Legend
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(13 * d);
        float lineH = 22 * d;
        // The legend lines are centered on cy. For example, 3 lines at 22dp give top = cy − 22, so
        // the lines fall at cy − 22, cy and cy + 22.
        float top = cy - lineH * infos.size() / 2f + lineH / 2f;
        float lx = getWidth() / 2f + 8 * d;
        for (int i = 0; i < infos.size(); i++) {
            AttendanceInfo info = infos.get(i);
            float y = top + i * lineH;
            paint.setColor(colorOf(info, i));
            // The dot is raised 4dp to line up with the middle of the text rather than its
            // baseline.
            canvas.drawCircle(lx, y - 4 * d, 5 * d, paint);
            paint.setColor(Color.parseColor("#333333"));
            canvas.drawText(info.type + " " + info.personCount + "人", lx + 12 * d, y, paint);
        }
    }
}
