package com.garvaren.lit.event;

import android.view.MotionEvent;

/**
 * A touch dispatched to the activity, copied from its MotionEvent when created (the MotionEvent is
 * recycled after dispatch). x and y are in window coordinates.
 */
public class TouchEvent extends BaseEvent {
    private final int pointerCount;
    private final int action;
    private final int x;
    private final int y;

    public TouchEvent(MotionEvent event) {
        this.pointerCount = event.getPointerCount();
        // Unmasked, so for secondary pointers it also holds the pointer index bits.
        this.action = event.getAction();
        // Keeps only the first pointer, and the cast truncates, so 12.7 becomes 12.
        this.x = (int) event.getX();
        this.y = (int) event.getY();
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public int getAction() {
        return action;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
