// Stand-in for the EZVIZ demo's play view touch listener (com.videogo.widget.CustomTouchListener).
// Taps are read with the framework's GestureDetector: a tap calls onSingleClick, a double tap
// onDoubleClick. The stand-in player draws no picture, so there is no pinch zoom or drag on it
// (canZoom, canDrag, onZoom, onDrag, onZoomChange and onEnd are not called).
package com.videogo.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class CustomTouchListener implements View.OnTouchListener {
    private GestureDetector detector;

    public abstract boolean canZoom(float scale);

    public abstract boolean canDrag(int direction);

    public abstract void onSingleClick();

    public abstract void onDoubleClick(MotionEvent e);

    public abstract void onZoom(float scale);

    public abstract void onDrag(int direction, float distance, float rate);

    public abstract void onEnd(int mode);

    public abstract void onZoomChange(float scale, CustomRect oRect, CustomRect curRect);

    /** The largest zoom and the picture's bounds; with no zoom here they change nothing. */
    public void setSacaleRect(float maxScale, int left, int top, int width, int height) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onSingleClick();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onDoubleClick(e);
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
