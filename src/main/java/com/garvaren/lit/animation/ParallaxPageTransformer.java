/*
 * Shifts each pager page by width x -position horizontally and height x position vertically; at
 * position 1 that is one full width left and one full height down.
 */
package com.garvaren.lit.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
