package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 阻尼效果的ScrollView: pulling down while at the top stretches the header image (set with
 * setImageView) and lets it spring back on release. isPullState tells whether the last touch was
 * such a pull, so a tap that ends a drag is not taken as a click.
 */
public class DampView extends ScrollView {
    /** Only a part of the finger's travel stretches the image. */
    private static final float DAMP = 0.4f;

    private ImageView imageView;
    private int imageHeight;
    private float startY;
    private boolean pulling;
    private boolean pullState;

    public DampView(Context context) {
        super(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * True while a pull is going on, and after a pull until the next touch starts.
     */
    public boolean isPullState() {
        return pullState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                pullState = false;
                if (imageView != null) {
                    imageHeight = imageView.getHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (imageView != null && imageHeight > 0 && getScrollY() == 0 && dy > 0) {
                    if (!pulling) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    pulling = true;
                    pullState = true;
                    setImageHeight(imageHeight + (int) (dy * DAMP));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    setImageHeight(imageHeight);
                    pulling = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            imageView.setLayoutParams(lp);
        }
    }
}
