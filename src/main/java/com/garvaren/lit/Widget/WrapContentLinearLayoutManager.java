/*
 * Linear layout manager whose smooth scrolls use a scroller that aligns the target item with the
 * start edge when scrolling vertically, and whose layout pass survives an
 * IndexOutOfBoundsException.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

import com.garvaren.lit.Utility.Logger;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    private class WrapContentSmoothScroller extends LinearSmoothScroller {

        public WrapContentSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The scroll direction is taken from the layout manager.
            return WrapContentLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        /**
         * -1 is LinearSmoothScroller.SNAP_TO_START; horizontal scrolls keep the default
         * preference, which follows the scroll vector.
         */
        @Override
        protected int getVerticalSnapPreference() {
            // Always snap the target view to the start, even for items taller than the screen.
            return -1;
        }
    }

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation,
                                          boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    // Swallows the IndexOutOfBoundsException the RecyclerView may throw during layout.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, that layout pass is abandoned after logging and nothing is
        // rethrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("probe", "meet a IOOBE in RecyclerView");
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
        int position)
    {
        // A new scroller is made for each call; startSmoothScroll stops any smooth scroll already
        // running before starting this one.
        RecyclerView.SmoothScroller smoothScroller = new WrapContentSmoothScroller(
                recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
