package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 开关按钮: drawn as a track with a knob, on (selected, green, knob right) or off (grey, knob
 * left). It starts on. A tap remembers the state it had (isState()), flips the shown state and
 * tells the OnChangeListener the new one; setSelected(isState()) puts back the remembered state if
 * the change could not be saved.
 */
public class SwitchImageView extends ImageView implements View.OnClickListener {

    public interface OnChangeListener {
        void onChange(boolean state);
    }

    /**
     * Starts true, to match setSelected(true) in the constructor, until the first tap overwrites
     * it.
     */
    private boolean state = true;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchImageView(Context context) {
        this(context, null);
    }

    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelected(true);
        setOnClickListener(this);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The state before the last tap.
     */
    public boolean isState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        // The state before the tap is kept here, so that setSelected(isState()) can undo the
        // change.
        state = isSelected();
        setSelected(!state);
        if (listener != null) {
            // The listener receives the new state, which is the opposite of isState().
            listener.onChange(!state);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // onDraw reads isSelected(), so every change must redraw.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        int w = (int) (50 * d);
        int h = (int) (30 * d);
        // Only an EXACTLY spec is taken as given; any other spec gets 50x30dp.
        int mw = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : w;
        int mh = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : h;
        setMeasuredDimension(mw, mh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        // The track is at most 50x30dp, right-aligned and vertically centred. E.g. a width of 200
        // at density 2 gives w = 100 and left = 100.
        float h = Math.min(getHeight(), 30 * d);
        float w = Math.min(getWidth(), 50 * d);
        float left = getWidth() - w;
        float top = (getHeight() - h) / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isSelected() ? Color.parseColor("#4cd964") : Color.parseColor("#e5e5e5"));
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        // The knob is 2dp smaller than half the track height, e.g. h = 60 at density 2 gives r =
        // 26.
        float r = h / 2f - 2 * d;
        // The centre sits h/2 from one end, so the knob fills the round end of the track.
        float cx = isSelected() ? rect.right - h / 2f : rect.left + h / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), r, paint);
    }
}
