// Stand-in for com.youth.banner.transformer.DepthPageTransformer (banner 1.4): the page going left
// slides away as usual, the page coming in rises from behind, growing and fading in.
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position > 0f && position < 1f) {
            page.setAlpha(1f - position);
            page.setTranslationX(-page.getWidth() * position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
    }
}
