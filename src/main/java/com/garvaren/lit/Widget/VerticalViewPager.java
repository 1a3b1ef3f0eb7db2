/*
 * Makes the horizontal ViewPager page on vertical swipes by remapping each touch point before the
 * base class sees it, so a vertical drag reads as a horizontal one.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvaren.lit.animation.ParallaxPageTransformer;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPageTransformer(true, new ParallaxPageTransformer());
        // Returning false leaves every event to the view's own touch handling.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        // Each coordinate keeps its fraction along the other axis: on a 1080 by 1920 view, a touch
        // at (108, 1440) becomes (810, 192), and swapping again restores it.
        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(swapAxes(ev));
        // Swapped back, so the children get the event as it came.
        swapAxes(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike onInterceptTouchEvent, the event is not swapped back, since it is changed in
        // place.
        MotionEvent swappedEvent = swapAxes(ev);
        return super.onTouchEvent(swappedEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        return result;
    }
}
