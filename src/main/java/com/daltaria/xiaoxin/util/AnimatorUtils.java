package com.daltaria.xiaoxin.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画
 */
public class AnimatorUtils {

	/**
	 * 透明度从 from 变到 to，duration 毫秒
	 */
	public static void alpha(View view, float from, float to, int duration) {
		// The property is found by its name at run time, so the view must keep a float setter
		// named setAlpha.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setDuration(duration);
		animator.start();
	}
}
