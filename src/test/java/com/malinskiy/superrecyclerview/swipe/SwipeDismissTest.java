/*
 * The list in setUp has three 100 px rows in a 1000 by 600 px frame, and its callbacks refuse row
 * 2 and keep any reported positions in dismissed. swipe sends a DOWN, two MOVEs and an UP that
 * carry the finger 700 px right across a row's middle within 150 ms. It then lets two seconds of
 * main-looper time pass so the dismiss can complete. The tests check which position is reported,
 * that a refused row keeps its place and opacity, and how a row follows a finger that drifts.
 */
package com.malinskiy.superrecyclerview.swipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Attaches the swipe-to-dismiss listener to a list and swipes rows away with MotionEvents. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDismissTest {

    private RecyclerView list;
    /**
     * Null until onDismiss runs; each test gets a fresh instance, so it starts null.
     */
    private int[] dismissed;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Rows are 100 px high, so row n spans n*100 to n*100+100 within the list.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                // All three rows fit in the 600 px frame, so each is laid out and getChildAt(row)
                // reaches it.
                return 3;
            }
        });
        SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(list, new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Row 2 is refused, so a swipe on it must report nothing.
                return position != 2;
            }

            @Override
            public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
                dismissed = reverseSortedPositions;
            }
        });
        list.setOnTouchListener(touchListener);
        list.addOnScrollListener(touchListener.makeScrollListener());
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 600));
        // Idling lets layout finish before any test reads row positions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipe(int row) {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // Aims at the row's vertical middle; for row 1 that is at[1] + 150.
        float y = at[1] + row * 100 + 50;
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, at[0] + 100, y);
        touch(t + 50, MotionEvent.ACTION_MOVE, at[0] + 400, y);
        touch(t + 100, MotionEvent.ACTION_MOVE, at[0] + 800, y);
        touch(t + 150, MotionEvent.ACTION_UP, at[0] + 800, y);
        // Two seconds of looper time let the dismiss animation run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void touch(long time, int action, float x, float y) {
        // Down time and event time are the same, and the event goes to the list so its touch
        // listener sees it; recycle returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipedRowIsReported() {
        swipe(1);
        assertArrayEquals(new int[]{1}, dismissed);
    }

    @Test
    public void rowTheCallbackRefusesStays() {
        swipe(2);
        assertNull(dismissed);
        // The refused row must sit where it started, with no sideways shift and full opacity.
        View row = list.getChildAt(2);
        assertEquals(0f, row.getTranslationX(), 0f);
        assertEquals(1f, row.getAlpha(), 0f);
    }

    @Test
    public void rowFollowsTheFingerThatDriftsBackOrSidewaysOnceTheSwipeHasStarted() {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float y = at[1] + 150;
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, at[0] + 100, y);
        touch(t + 50, MotionEvent.ACTION_MOVE, at[0] + 400, y);
        View row = list.getChildAt(1);
        // The row trails the finger by the touch slop: after a 300 px move, a slop of 8 gives a
        // translation of 292.
        assertEquals(300 - slop, row.getTranslationX(), 0f);
        // the finger drifts down by more than half its way across
        touch(t + 100, MotionEvent.ACTION_MOVE, at[0] + 500, y + 300);
        // The downward drift does not stop the swipe, and the row keeps tracking the horizontal
        // distance of 400 px minus the slop.
        assertEquals(400 - slop, row.getTranslationX(), 0f);
        assertEquals(0.2f, row.getAlpha(), 0.001f);
        // and back within the touch slop of where it went down
        touch(t + 150, MotionEvent.ACTION_MOVE, at[0] + 100, y);
        // Back at the start point, the row goes past its home position to -slop instead of
        // snapping back.
        assertEquals(-slop, row.getTranslationX(), 0f);
    }
}
