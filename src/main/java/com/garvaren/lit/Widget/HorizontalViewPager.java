/*
 * ViewPager whose paging logic is fed touch events with X and Y swapped and rescaled to the view's
 * size, so a vertical drag is read as the horizontal drag a ViewPager pages on.
 * onInterceptTouchEvent and onTouchEvent swap the axes before calling the superclass. All three
 * touch entry points refuse events while the current item is 0 and there are no children.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalViewPager extends ViewPager {
    public HorizontalViewPager(Context context) {
        this(context, null);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Each coordinate keeps its fraction of its own axis but moves to the other axis. On a
        // 400x800 view, a touch at (100, 600) becomes (600/800*400, 100/400*800) = (300, 200). The
        // event is changed in place, so a second call gives back (100, 600).
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        // The paging logic sees the event swapped, as in onTouchEvent; it is swapped back after, so
        // the children get it as it came.
        boolean intercept = super.onInterceptTouchEvent(swapAxes(event));
        swapAxes(event);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onTouchEvent(swapAxes(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

}
