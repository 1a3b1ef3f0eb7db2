/*
 * Builds a row of small child views, one per page of a ViewPager, and keeps the indicator for the
 * selected page taller than the rest. setViewPager builds the row, attaches pageChangeListener and
 * dataSetObserver, and selects the pager's current item. After that, onPageSelected collapses the
 * previous indicator, expands the new one and smooth-scrolls the owning CircleIndicatorTabLayout
 * to it. currentPosition is the shared state that names the expanded child, or -1 for none.
 */
package com.garvaren.lit.Widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.RoomManager;

public class CircleIndicator extends LinearLayout implements ViewPager.OnAdapterChangeListener {

    private ViewPager viewPager;
    /**
     * -1 marks a size not yet configured; checkIndicatorConfig replaces any negative value with
     * 5dp.
     */
    private int indicatorMargin = -1;
    private int indicatorWidth = -1;
    private int indicatorHeight = -1;
    /**
     * Index of the indicator child currently expanded, or -1 when none is, in which case
     * onPageSelected has nothing to collapse.
     */
    private int currentPosition = -1;
    private CircleIndicatorTabLayout tabLayout;

    public CircleIndicator(Context context, CircleIndicatorTabLayout tabLayout) {
        super(context);
        init(context, null, tabLayout);
    }

    /**
     * setGravity runs first so CENTER is the default that a ci_gravity attribute can override;
     * checkIndicatorConfig runs last so it only fills sizes the attributes left unset.
     */
    private void init(Context context, AttributeSet attrs, CircleIndicatorTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs);
        checkIndicatorConfig();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

            int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
            setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

            int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
            setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
            typedArray.recycle();
        }
    }

    private void checkIndicatorConfig() {
        Log.i("CircleIndicator", "checkIndicatorConfig");
        indicatorWidth = (indicatorWidth < 0) ? dpToPx(5) : indicatorWidth;
        indicatorHeight = (indicatorHeight < 0) ? dpToPx(5) : indicatorHeight;
        indicatorMargin = (indicatorMargin < 0) ? dpToPx(5) : indicatorMargin;
    }

    /**
     * Indicators are built and listeners attached only when the pager already has an adapter;
     * otherwise the pager is just stored.
     */
    public void setViewPager(ViewPager viewPager) {
        Log.i("CircleIndicator", "setViewPager");
        this.viewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            // Reset so the forced onPageSelected below does not try to collapse a child index left
            // over from an earlier pager.
            currentPosition = -1;
            createIndicators();
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            // Called directly because the listener only fires on later page changes; this expands
            // the current item's indicator and scrolls to it.
            pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
            viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * The target x is the indicator's left edge plus pageOffset, and scrolling is horizontal only.
     * For example, an indicator at left 120 with offset 0 scrolls the tab layout to x = 120.
     */
    private void scrollToIndicator(int position, int pageOffset) {
        int childCount = getChildCount();
        if (childCount == 0||position < 0||position >= childCount) {
            return;
        }
        View selectedIndicator = getChildAt(position);
        if (selectedIndicator != null) {
            int scrollPos = selectedIndicator.getLeft() + pageOffset;
            tabLayout.smoothScrollTo(scrollPos, 0);
        }
    }

    private void createIndicators() {
        Log.i("CircleIndicator", "createIndicators");
        // Remove all previous views
        removeAllViews();

        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        int currentItem = viewPager.getCurrentItem();

        for (int i = 0; i < count; ++i) {
            // New views carry no state tag, so expandIndicator sets the current item's height
            // directly with no animation.
            addIndicator(i, currentItem == i);
        }
    }

    private void addIndicator(int i, boolean selected) {
        Log.i("CircleIndicator", "addIndicator: " + i);
        View indicator = new View(getContext());
        indicator.setBackgroundResource(getIndicatorResource(i));
        // The view is added before its params are read, because addView gives it LinearLayout
        // params, which the cast on the next line relies on.
        addView(indicator);
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.indicator_height);
        params.width = (int) getResources().getDimension(R.dimen.indicator_width);
        params.leftMargin = (int) getResources().getDimension(R.dimen.regular_margin_ex_ex_small);
        params.rightMargin = (int) getResources().getDimension(R.dimen.regular_margin_ex_ex_small);
        indicator.setLayoutParams(params);
        if (selected) {
            expandIndicator(indicator);
        } else {
            collapseIndicator(indicator);
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 5dp at density 2.75 gives 14.25, returned as 14.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.i("CircleIndicator", "onPageSelected: " + position);
            if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                scrollToIndicator(position, 0);

                if (currentPosition >= 0) {
                    View currentIndicator = getChildAt(currentPosition);
                    if (currentIndicator != null) {
                        currentIndicator.setBackgroundResource(getIndicatorResource(currentPosition));
                        collapseIndicator(currentIndicator);
                    }
                }

                View selectedIndicator = getChildAt(position);

                if (selectedIndicator != null) {
                    selectedIndicator.setBackgroundResource(getIndicatorResource(position));
                    expandIndicator(selectedIndicator);
                }

                currentPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Rebuilds the row only when the adapter's page count differs from the child count; a change
     * that keeps the count leaves the indicators as they are.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viewPager == null) {
                return;
            }
            int count = viewPager.getAdapter().getCount();
            if (count != getChildCount()) {
                // If the old selection still fits the new count, currentPosition follows the
                // pager's current item; otherwise it becomes -1 so no missing child is collapsed
                // later.
                if (currentPosition < count) {
                    currentPosition = viewPager.getCurrentItem();
                } else {
                    currentPosition = -1;
                }

                createIndicators();
            }
        }
    };

    @Override
    public void onAdapterChanged(ViewPager viewPager,
                                 PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        invalidate();
    }

    /**
     * Index 0 always uses the hollow stroke drawable; any other index i uses the drawable of the
     * room whose id is entry i - 1 of the joinable room ids, so index 3 reads entry 2. Any
     * exception on that path gives the fallback drawable.
     */
    private int getIndicatorResource(int index) {
        try {
            return  (index==0) ? R.drawable.indicator_hallow_stroke : RoomManager.getInstance().getRoom(RoomManager.getInstance().getJoinableRoomIds().get(index - 1)).getIndicatorDrawableRes();
        }
        catch (Exception e) {
            return R.drawable.indicator_color_2_stroke;
        }
    }

    // View state tag values: 11 = expanded, 12 = collapsed
    private void expandIndicator(final View indicator) {
        // Animates only when the view was last collapsed; with no tag yet, or when already
        // expanded, the height is set at once.
        if (indicator.getTag(R.string.view_state) != null && (int) indicator.getTag(R.string.view_state) == 12) {
            ValueAnimator va = ValueAnimator.ofInt(indicator.getMeasuredHeight(), (int) getResources().getDimension(R.dimen.indicator_height_expanded));

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int mHeight = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                    layoutParams.height = mHeight;
                    indicator.setLayoutParams(layoutParams);
                }
            });
            va.setDuration(200);
            va.start();
        } else {
            indicator.getLayoutParams().height = (int) getResources().getDimension(R.dimen.indicator_height_expanded);
            indicator.requestLayout();
        }
        // The state is recorded at once, not when the 200 ms animation ends, so a call made during
        // the animation already sees the new state.
        indicator.setTag(R.string.view_state, 11);
    }

    private void collapseIndicator(final View indicator) {
        // Animates down to the normal height only when the view was last expanded; otherwise the
        // height is set directly.
        if (indicator.getTag(R.string.view_state) != null && (int) indicator.getTag(R.string.view_state) == 11) {
            ValueAnimator va = ValueAnimator.ofInt(indicator.getMeasuredHeight(), (int) getResources().getDimension(R.dimen.indicator_height));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int mHeight = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                    layoutParams.height = mHeight;
                    indicator.setLayoutParams(layoutParams);
                }
            });
            va.setDuration(200);
            va.start();
        } else {
            indicator.getLayoutParams().height = (int) getResources().getDimension(R.dimen.indicator_height);
            indicator.requestLayout();
        }
        indicator.setTag(R.string.view_state, 12);
    }
}
