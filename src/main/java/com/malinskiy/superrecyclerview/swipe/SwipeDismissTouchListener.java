package com.malinskiy.superrecyclerview.swipe;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link android.view.View.OnTouchListener} that lets the items of a {@link RecyclerView} be swiped away horizontally.
 * The adapter positions of dismissed items are reported through {@link DismissCallbacks}.
 * <p/>
 * The returned scroll listener from {@link #makeScrollListener()} should be added to the same {@link RecyclerView} so that dismissing
 * is paused while the list is being dragged.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
    /**
     * The callback interface used by {@link SwipeDismissTouchListener} to inform its client about a successful dismissal of one or more item
     * positions.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the given position can be dismissed.
         */
        boolean canDismiss(int position);

        /**
         * Called when the user has indicated they would like to dismiss one or more item positions.
         *
         * @param recyclerView           The originating {@link RecyclerView}.
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending order.
         */
        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    // Cached ViewConfiguration and system-wide constant values
    private int mSlop; // touch slop
    /**
     * Stored at 16 times the system minimum, so only a fast fling counts. For example, a system
     * value of 50 px/s gives 800 px/s.
     */
    private int mMinFlingVelocity; // minimum fling velocity
    /**
     * Not multiplied like the minimum. A fling counts only when its x speed lies between the two
     * bounds.
     */
    private int mMaxFlingVelocity; // maximum fling velocity
    /**
     * In milliseconds, and shared by the slide-out, the snap-back and the height collapse.
     */
    private long mAnimationTime; // animation duration

    // Fixed properties
    private RecyclerView mRecyclerView;
    private DismissCallbacks mCallbacks;
    private int mViewWidth = 1; // view width; 1 and not 0 to prevent dividing by zero

    // Transient properties
    private List<PendingDismissData> mPendingDismisses = new ArrayList<>(); // pending dismisses
    /**
     * Raised when a slide-out starts and lowered when its collapse ends, so 0 means no dismiss is
     * running.
     */
    private int mDismissAnimationRefCount = 0; // running dismiss animations

    private View mDownView; // touched item view
    /**
     * AdapterView.INVALID_POSITION when no item is being tracked.
     */
    private int mDownPosition; // adapter position of the touched item
    private float mDownX; // raw x of the down event
    private float mDownY; // raw y of the down event
    private boolean mSwiping; // swiping
    private int mSwipingSlop; // touch slop signed by the swipe's direction
    /**
     * Non-null only from an accepted DOWN until its UP or CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    private boolean mPaused; // paused

    /**
     * Caches the touch slop, the fling velocity bounds and the short animation time in ms from the
     * list's context. The list and callbacks are fixed for the life of this listener.
     */
    public SwipeDismissTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        // Scaled values, so the slop and velocities are in pixels for this display's density.
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.mRecyclerView = recyclerView;
        this.mCallbacks = callbacks;
    }

    /**
     * Enables or disables (resumes or pauses) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        // While paused, a new touch-down starts no gesture, and moves of a tracked gesture do not
        // swipe.
        mPaused = !enabled;
    }

    /**
     * Returns a {@link RecyclerView.OnScrollListener} that can be added to the {@link RecyclerView} by calling
     * {@link RecyclerView#addOnScrollListener(RecyclerView.OnScrollListener)}. This scroll listener pauses dismiss
     * processing while the user is dragging the list.
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        // Each call returns a new listener, and all of them toggle the same paused flag.
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Pauses only while the user drags the list. Idle and settling both resume
                // swiping.
                setEnabled(scrollState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        };
    }

    /**
     * Tracks one gesture at a time: DOWN may start tracking, MOVE may turn it into a swipe, and UP
     * or CANCEL ends it. Returns true only for moves during a swipe.
     */
    @Override
    @SuppressLint("AndroidLintClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The width is read lazily because the list may not be laid out at construction. A value
        // below 2 means the placeholder is still in place.
        if (mViewWidth < 2) {
            // Before layout this stores 0, and the check repeats on the next touch.
            mViewWidth = mRecyclerView.getWidth();
        }

        boolean isTouchActionHandled = false;
        // Masked, so a second finger's POINTER_DOWN or POINTER_UP matches no case and is ignored.
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN: {
                // With no velocity tracker, the whole gesture is ignored. CANCEL, UP and MOVE all
                // check that mVelocityTracker is null.
                if (mPaused) {
                    break;
                }

                caseMotionActionDown(motionEvent);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker != null) {
                    caseMotionActionCancel();
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker != null) {
                    caseMotionActionUp(motionEvent);
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Pausing mid-gesture stops only the moves. UP and CANCEL still run and end the
                // gesture.
                if (mVelocityTracker == null || mPaused) {
                    break;
                }

                caseMotionActionMove(motionEvent);
                if (mSwiping) {
                    // Consumes the event only once a horizontal swipe has begun, so taps and
                    // vertical scrolls still reach the list.
                    isTouchActionHandled = true;
                }

                break;
            }
        }

        return isTouchActionHandled;
    }

    /**
     * Records the move, may start a swipe, then drags and fades the touched view.
     */
    private void caseMotionActionMove(MotionEvent motionEvent) {
        mVelocityTracker.addMovement(motionEvent);
        // Raw screen coordinates do not change as the touched view is translated under the finger.
        float deltaX = motionEvent.getRawX() - mDownX;
        float deltaY = motionEvent.getRawY() - mDownY;

        // A swipe starts when horizontal travel passes the touch slop and vertical travel is under
        // half of it. For example, dx = 40 requires |dy| < 20. Once started, it follows the finger
        // wherever it goes.
        if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            mSwiping = true;
            // The offset is the slop, signed by direction. Subtracting it makes the item start
            // moving from 0 instead of jumping by the slop.
            mSwipingSlop = deltaX > 0 ? mSlop : -mSlop;
            // Stops the list from intercepting, then sends it a cancel so it drops its own scroll
            // or click handling for this gesture.
            mRecyclerView.requestDisallowInterceptTouchEvent(true);
            // A copy, so the event passed to this listener is left unchanged. The copy is recycled
            // right after use.
            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
            // Keeps the pointer index bits of the original action alongside ACTION_CANCEL.
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(motionEvent) << MotionEventCompat.ACTION_POINTER_INDEX_SHIFT));
            mRecyclerView.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }

        if (mSwiping) {
            ViewHelper.setTranslationX(mDownView, deltaX - mSwipingSlop);
            // Fades to fully transparent at half the width. For example, with width 1000 and
            // dx = 250, alpha is 0.5. It is clamped to [0, 1].
            ViewHelper.setAlpha(mDownView, Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
        }
    }

    /**
     * Chooses dismiss or snap-back for the touched view, then ends the gesture.
     */
    private void caseMotionActionUp(MotionEvent motionEvent) {
        float deltaX = motionEvent.getRawX() - mDownX;
        mVelocityTracker.addMovement(motionEvent);
        // Velocity is in pixels per second, the same unit as the fling bounds from
        // ViewConfiguration.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = mVelocityTracker.getXVelocity();
        float absoluteVelocityX = Math.abs(velocityX);
        // A fling must be faster horizontally than vertically to count.
        float absoluteVelocityY = Math.abs(mVelocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissalDirection = false;
        // A drag past half the width dismisses whatever the speed. The threshold uses integer
        // division: width 1080 gives 540.
        if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
            dismiss = true;
            // A positive deltaX means a swipe to the right, so the view slides out rightwards.
            dismissalDirection = deltaX > 0;
        } else if (mMinFlingVelocity <= absoluteVelocityX && absoluteVelocityX <= mMaxFlingVelocity && absoluteVelocityY < absoluteVelocityX && mSwiping) {
            // dismiss only if flinging in the same direction as dragging
            dismiss = (velocityX < 0) == (deltaX < 0);
            // The fling's own sign decides the slide-out direction.
            dismissalDirection = mVelocityTracker.getXVelocity() > 0;
        }

        // An item with no adapter position snaps back instead of being dismissed.
        if (dismiss && mDownPosition != AdapterView.INVALID_POSITION) {
            // dismiss
            final View downView = mDownView; // mDownView gets null'd before animation ends
            // Copied because the fields are reset at the end of this method, before the animation
            // ends.
            final int downPosition = mDownPosition;
            // Counted before the slide starts, so swipes that overlap are reported together in one
            // callback.
            ++mDismissAnimationRefCount;

            // Slides the view a full width off screen, then collapses its height.
            ViewPropertyAnimator.animate(mDownView).translationX(dismissalDirection ? mViewWidth : -mViewWidth).alpha(0).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs once per dismissed view, after its slide ends.
                    performDismiss(downView, downPosition);
                }
            });
        } else {
            // cancel
            ViewPropertyAnimator.animate(mDownView).translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
        }

        // Clears all gesture state. A null mVelocityTracker is what marks "no gesture" for later
        // events.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = AdapterView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Ends the gesture without dismissing anything.
     */
    private void caseMotionActionCancel() {
        // Animates back only if a swipe actually moved the view.
        if (mDownView != null && mSwiping) {
            ViewPropertyAnimator.animate(mDownView).translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
        }

        // Same reset as at the end of an UP.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = AdapterView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Shrinks the view's height to 1, then queues it. The callback fires only when the last
     * running dismiss finishes.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        // The same LayoutParams object is changed on every animation frame below.
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // Uses the same duration as the slide-out.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The count reaches 0 only when no slide or collapse is still running, so
                // positions reported earlier cannot shift between dismissals.
                --mDismissAnimationRefCount;

                // No active animations, process all pending dismisses.
                if (mDismissAnimationRefCount == 0) {
                    // Sort by descending position
                    Collections.sort(mPendingDismisses);

                    // Copies positions in the sorted, descending order, so removing them one by
                    // one keeps the rest valid.
                    int[] dismissPositions = new int[mPendingDismisses.size()];
                    for (int i = mPendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = mPendingDismisses.get(i).position;
                    }
                    // Positions arrive in descending order, for example 7, 4, 2.
                    mCallbacks.onDismiss(mRecyclerView, dismissPositions);
                    // Any touched position from a gesture in progress is dropped after the batch
                    // is reported.
                    mDownPosition = RecyclerView.NO_POSITION;
                    // Views are restored to full alpha, no offset and a fixed height, because the
                    // list reuses them for other items.
                    for (PendingDismissData pendingDismiss : mPendingDismisses) {
                        // Reset view presentation
                        ViewHelper.setAlpha(pendingDismiss.view, 1f);
                        ViewHelper.setTranslationX(pendingDismiss.view, 0);
                        ViewGroup.LayoutParams lp = pendingDismiss.view.getLayoutParams();
                        lp.height = originalHeight;
                        pendingDismiss.view.setLayoutParams(lp);
                    }
                    long time = SystemClock.uptimeMillis();
                    // A synthetic cancel at (0,0) goes through the list, so every touch listener,
                    // this one included, ends its current gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    mRecyclerView.dispatchTouchEvent(cancelEvent);
                    // Cleared only after the callback and the view resets, which both read
                    // mPendingDismisses.
                    mPendingDismisses.clear();
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Height steps from originalHeight down to 1 on each frame.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // Queued before start, so the entry is present when the end listener runs.
        mPendingDismisses.add(new PendingDismissData(dismissPosition, dismissView));
        animator.start();
    }

    // A dismissed item waiting for the running dismiss animations to finish
    class PendingDismissData implements Comparable<Object> {
        public int position; // adapter position
        public View view;

        @Override
        public int compareTo(Object obj) {
            // Forwards to the typed overload. Comparing with any other type throws
            // ClassCastException.
            return compareTo((PendingDismissData) obj);
        }

        public PendingDismissData(int position, View view) {
            this.position = position;
            this.view = view;
        }

        public int compareTo(PendingDismissData nextPendingDismiss) {
            // Returns the other position minus this one, so sorting is descending. For example, 2
            // and 5 sort as 5, 2. Positions reaching here are never invalid.
            return nextPendingDismiss.position - position;
        }
    }

    /**
     * Finds the touched child by converting screen coordinates to list coordinates. For example,
     * raw x 300 with the list at 100 gives 200. The first child containing the point wins.
     */
    private void caseMotionActionDown(MotionEvent motionEvent) {
        // One Rect is reused for every child.
        Rect hitRect = new Rect();
        int childCount = mRecyclerView.getChildCount();
        int[] listViewCoordinates = new int[2];
        // Screen coordinates, to match getRawX and getRawY.
        mRecyclerView.getLocationOnScreen(listViewCoordinates);
        int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
        int y = (int) motionEvent.getRawY() - listViewCoordinates[1];

        for (int i = 0; i < childCount; i++) {
            View child = mRecyclerView.getChildAt(i);
            child.getHitRect(hitRect);

            // getHitRect is in list coordinates and includes the child's translation.
            if (hitRect.contains(x, y)) {
                mDownView = child;
                break;
            }
        }

        if (mDownView != null) {
            mDownX = motionEvent.getRawX();
            mDownY = motionEvent.getRawY();
            // Can be RecyclerView.NO_POSITION, for example for a child being removed. canDismiss
            // receives it as it is.
            mDownPosition = mRecyclerView.getChildAdapterPosition(mDownView);

            // Tracking starts only for positions the callback allows. Otherwise mDownView is cleared
            // and mVelocityTracker stays null, so the gesture is ignored.
            if (mCallbacks.canDismiss(mDownPosition)) {
                mVelocityTracker = VelocityTracker.obtain();
                // The down event is the first sample, so the velocity covers the whole gesture.
                mVelocityTracker.addMovement(motionEvent);
            } else {
                mDownView = null;
            }
        }
    }

}
