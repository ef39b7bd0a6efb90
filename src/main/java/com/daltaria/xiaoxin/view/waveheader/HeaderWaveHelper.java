package com.daltaria.xiaoxin.view.waveheader;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Runs the header wave: start() makes the waves roll (and the picture above them ride up and down
 * on the front wave), cancel() stops it. Screens start it on resume and cancel it on pause.
 */
public class HeaderWaveHelper {
    private static final long DURATION = 2000;

    private final HeaderWaveView waveView;
    private final ImageView imageView;
    private ValueAnimator animator;

    public HeaderWaveHelper(HeaderWaveView waveView, int behindColor, int frontColor, ImageView imageView) {
        this.waveView = waveView;
        this.imageView = imageView;
        waveView.setWaveColor(behindColor, frontColor);
    }

    public void start() {
        cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
                if (imageView != null && waveView.getHeight() > 0) {
                    // The picture rides on the wave at the middle of the header.
                    float y = waveView.waveY(waveView.getWidth() / 2f) - waveView.getHeight() / 2f;
                    imageView.setTranslationY(y);
                }
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
