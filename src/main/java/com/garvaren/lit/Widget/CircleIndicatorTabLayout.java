/*
 * Hosts a CircleIndicator inside a horizontal scroller that stretches it to fill the viewport,
 * with the scroll bar hidden, and hands that indicator a ViewPager to follow. The indicator is
 * created once, in the three-argument constructor that the shorter constructors chain into.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class CircleIndicatorTabLayout extends HorizontalScrollView {
    private ViewPager viewPager;
    private final CircleIndicator indicator;

    public CircleIndicatorTabLayout(Context context) {
        this(context, null);
    }

    public CircleIndicatorTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicatorTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        indicator = new CircleIndicator(context, this);
        addView(indicator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setViewPager(ViewPager viewPager) {
        // Children from any earlier pager are removed first, so passing null leaves the indicator
        // empty and bound to no pager.
        indicator.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            indicator.setViewPager(viewPager);
        }
    }
}
