package com.daltaria.xiaoxin.splash.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 弹窗消失动画：缩小淡出
 */
public class ZoomOutExit {

    private long duration = 500;

    public void playOn(View view, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Three keyframes split the 500 ms into two halves. At 250 ms alpha is 0 and scale is 0.3,
        // and scale reaches 0 at the end.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f, 0),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f, 0));
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }
}
