package com.daltaria.xiaoxin.splash.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * 弹窗显示动画：左右摆动
 */
public class Swing {

    private Interpolator interpolator;
    private long duration = 1000;

    public Swing interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void playOn(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Eight keyframes give seven equal steps. Alpha reaches 1 after 1/7 of the second (about
        // 143 ms), while the rotation swings through shrinking angles back to 0.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1, 1, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0));
        animatorSet.setDuration(duration);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.start();
    }
}
