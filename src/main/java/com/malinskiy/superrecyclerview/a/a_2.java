package com.malinskiy.superrecyclerview.a;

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
 * The adapter positions of dismissed items are reported through {@link a_3}.
 * <p/>
 * The returned scroll listener from {@link #a()} should be added to the same {@link RecyclerView} so that dismissing
 * is paused while the list is being dragged.
 */
public class a_2 implements View.OnTouchListener {
    /**
     * The callback interface used by {@link a_2} to inform its client about a successful dismissal of one or more item
     * positions.
     */
    public interface a_3 {
        /**
         * Called to determine whether the given position can be dismissed.
         */
        boolean a(int position);

        /**
         * Called when the user has indicated they would like to dismiss one or more item positions.
         *
         * @param recyclerView           The originating {@link RecyclerView}.
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending order.
         */
        void a(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    // Cached ViewConfiguration and system-wide constant values
    private int a; // touch slop
    /**
     * Stored at 16 times the system minimum, so only a fast fling counts. For example, a system
     * value of 50 px/s gives 800 px/s.
     */
    private int b_3; // minimum fling velocity
    private int c; // maximum fling velocity
    private long d; // animation duration

    // Fixed properties
    private RecyclerView e;
    private a_3 f;
    private int g = 1; // view width; 1 and not 0 to prevent dividing by zero

    // Transient properties
    private List<b> h = new ArrayList<>(); // pending dismisses
    private int i = 0; // running dismiss animations

    private View o; // touched item view
    private int n; // adapter position of the touched item
    private float j; // raw x of the down event
    private float k_2; // raw y of the down event
    private boolean l; // swiping
    private int q; // touch slop signed by the swipe's direction
    private VelocityTracker m;
    private boolean p; // paused

    /**
     * Caches the touch slop, the fling velocity bounds and the short animation time in ms from the
     * list's context. The list and callbacks are fixed for the life of this listener.
     */
    public a_2(RecyclerView recyclerView, a_3 callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        a = vc.getScaledTouchSlop();
        b_3 = vc.getScaledMinimumFlingVelocity() * 16;
        c = vc.getScaledMaximumFlingVelocity();
        d = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.e = recyclerView;
        this.f = callbacks;
    }

    /**
     * Enables or disables (resumes or pauses) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void a(boolean enabled) {
        // While paused, a new touch-down starts no gesture, and moves of a tracked gesture do not
        // swipe.
        p = !enabled;
    }

    /**
     * Returns a {@link RecyclerView.OnScrollListener} that can be added to the {@link RecyclerView} by calling
     * {@link RecyclerView#addOnScrollListener(RecyclerView.OnScrollListener)}. This scroll listener pauses dismiss
     * processing while the user is dragging the list.
     */
    public RecyclerView.OnScrollListener a() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Pauses only while the user drags the list. Idle and settling both resume
                // swiping.
                a_2.this.a(scrollState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        };
    }

    @Override
    @SuppressLint("AndroidLintClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The width is read lazily because the list may not be laid out at construction. A value
        // below 2 means the placeholder is still in place.
        if (g < 2) {
            g = e.getWidth();
        }

        boolean isTouchActionHandled = false;
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN: {
                // With no velocity tracker, the whole gesture is ignored. CANCEL, UP and MOVE all
                // check that m is null.
                if (p) {
                    break;
                }

                c(motionEvent);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (m != null) {
                    b();
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                if (m != null) {
                    b(motionEvent);
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (m == null || p) {
                    break;
                }

                a(motionEvent);
                if (l) {
                    // Consumes the event only once a horizontal swipe has begun, so taps and
                    // vertical scrolls still reach the list.
                    isTouchActionHandled = true;
                }

                break;
            }
        }

        return isTouchActionHandled;
    }

    private void a(MotionEvent motionEvent) {
        m.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - j;
        float deltaY = motionEvent.getRawY() - k_2;

        // A swipe starts when horizontal travel passes the touch slop and vertical travel is under
        // half of it. For example, dx = 40 requires |dy| < 20. Once started, it follows the finger
        // wherever it goes.
        if (!l && Math.abs(deltaX) > a && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            l = true;
            // The offset is the slop, signed by direction. Subtracting it makes the item start
            // moving from 0 instead of jumping by the slop.
            q = deltaX > 0 ? a : -a;
            // Stops the list from intercepting, then sends it a cancel so it drops its own scroll
            // or click handling for this gesture.
            e.requestDisallowInterceptTouchEvent(true);
            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(motionEvent) << MotionEventCompat.ACTION_POINTER_INDEX_SHIFT));
            e.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }

        if (l) {
            ViewHelper.setTranslationX(o, deltaX - q);
            // Fades to fully transparent at half the width. For example, with width 1000 and
            // dx = 250, alpha is 0.5. It is clamped to [0, 1].
            ViewHelper.setAlpha(o, Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / g)));
        }
    }

    private void b(MotionEvent motionEvent) {
        float deltaX = motionEvent.getRawX() - j;
        m.addMovement(motionEvent);
        // Velocity is in pixels per second, the same unit as the fling bounds from
        // ViewConfiguration.
        m.computeCurrentVelocity(1000);
        float velocityX = m.getXVelocity();
        float absoluteVelocityX = Math.abs(velocityX);
        float absoluteVelocityY = Math.abs(m.getYVelocity());
        boolean dismiss = false;
        boolean dismissalDirection = false;
        // A drag past half the width dismisses whatever the speed. The threshold uses integer
        // division: width 1080 gives 540.
        if (Math.abs(deltaX) > g / 2 && l) {
            dismiss = true;
            dismissalDirection = deltaX > 0;
        } else if (b_3 <= absoluteVelocityX && absoluteVelocityX <= c && absoluteVelocityY < absoluteVelocityX && l) {
            // dismiss only if flinging in the same direction as dragging
            dismiss = (velocityX < 0) == (deltaX < 0);
            // The fling's own sign decides the slide-out direction.
            dismissalDirection = m.getXVelocity() > 0;
        }

        // An item with no adapter position snaps back instead of being dismissed.
        if (dismiss && n != AdapterView.INVALID_POSITION) {
            // dismiss
            final View downView = o; // o gets null'd before animation ends
            final int downPosition = n;
            // Counted before the slide starts, so swipes that overlap are reported together in one
            // callback.
            ++i;

            // Slides the view a full width off screen, then collapses its height.
            ViewPropertyAnimator.animate(o).translationX(dismissalDirection ? g : -g).alpha(0).setDuration(d).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    a_2.this.a(downView, downPosition);
                }
            });
        } else {
            // cancel
            ViewPropertyAnimator.animate(o).translationX(0).alpha(1).setDuration(d).setListener(null);
        }

        // Clears all gesture state. A null m is what marks "no gesture" for later events.
        m.recycle();
        m = null;
        j = 0;
        k_2 = 0;
        o = null;
        n = AdapterView.INVALID_POSITION;
        l = false;
    }

    private void b() {
        // Animates back only if a swipe actually moved the view.
        if (o != null && l) {
            ViewPropertyAnimator.animate(o).translationX(0).alpha(1).setDuration(d).setListener(null);
        }

        m.recycle();
        m = null;
        j = 0;
        k_2 = 0;
        o = null;
        n = AdapterView.INVALID_POSITION;
        l = false;
    }

    /**
     * Shrinks the view's height to 1, then queues it. The callback fires only when the last
     * running dismiss finishes.
     */
    private void a(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(d);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The count reaches 0 only when no slide or collapse is still running, so
                // positions reported earlier cannot shift between dismissals.
                --a_2.this.i;

                // No active animations, process all pending dismisses.
                if (a_2.this.i == 0) {
                    // Sort by descending position
                    Collections.sort(h);

                    // Copies positions in the sorted, descending order, so removing them one by
                    // one keeps the rest valid.
                    int[] dismissPositions = new int[h.size()];
                    for (int i = h.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = h.get(i).a;
                    }
                    f.a(e, dismissPositions);
                    // Any touched position from a gesture in progress is dropped after the batch
                    // is reported.
                    n = RecyclerView.NO_POSITION;
                    // Views are restored to full alpha, no offset and a fixed height, because the
                    // list reuses them for other items.
                    for (b pendingDismiss : h) {
                        // Reset view presentation
                        ViewHelper.setAlpha(pendingDismiss.b, 1f);
                        ViewHelper.setTranslationX(pendingDismiss.b, 0);
                        ViewGroup.LayoutParams lp = pendingDismiss.b.getLayoutParams();
                        lp.height = originalHeight;
                        pendingDismiss.b.setLayoutParams(lp);
                    }
                    long time = SystemClock.uptimeMillis();
                    // A synthetic cancel at (0,0) goes through the list, so every touch listener,
                    // this one included, ends its current gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    e.dispatchTouchEvent(cancelEvent);
                    // Cleared only after the callback and the view resets, which both read h.
                    h.clear();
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
        h.add(new b(dismissPosition, dismissView));
        animator.start();
    }

    // A dismissed item waiting for the running dismiss animations to finish
    class b implements Comparable<Object> {
        public int a; // adapter position
        public View b;

        @Override
        public int compareTo(Object obj) {
            return a((b) obj);
        }

        public b(int position, View view) {
            this.a = position;
            this.b = view;
        }

        public int a(b nextPendingDismiss) {
            // Returns the other position minus this one, so sorting is descending. For example, 2
            // and 5 sort as 5, 2. Positions reaching here are never invalid.
            return nextPendingDismiss.a - a;
        }
    }

    /**
     * Finds the touched child by converting screen coordinates to list coordinates. For example,
     * raw x 300 with the list at 100 gives 200. The first child containing the point wins.
     */
    private void c(MotionEvent motionEvent) {
        Rect hitRect = new Rect();
        int childCount = e.getChildCount();
        int[] listViewCoordinates = new int[2];
        e.getLocationOnScreen(listViewCoordinates);
        int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
        int y = (int) motionEvent.getRawY() - listViewCoordinates[1];

        for (int i = 0; i < childCount; i++) {
            View child = e.getChildAt(i);
            child.getHitRect(hitRect);

            if (hitRect.contains(x, y)) {
                o = child;
                break;
            }
        }

        if (o != null) {
            j = motionEvent.getRawX();
            k_2 = motionEvent.getRawY();
            n = e.getChildAdapterPosition(o);

            // Tracking starts only for positions the callback allows. Otherwise o is cleared and m
            // stays null, so the gesture is ignored.
            if (f.a(n)) {
                m = VelocityTracker.obtain();
                m.addMovement(motionEvent);
            } else {
                o = null;
            }
        }
    }

}
