/*
 * Stand-in for Bubbles for Android's com.txusballesteros.bubbles.BubblesManager (not served): adds
 * each bubble as an overlay window at its x, y through the WindowManager and removes it again.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the WindowManager only in initialize, so initialize must run before addBubble or
 * removeBubble. Added bubbles are tracked in a list, so removeBubble and recycle take away only
 * the windows this manager added.
 */
public class BubblesManager {

    private final Context context;
    private final List<BubbleLayout> bubbles = new ArrayList<>();
    private WindowManager windowManager;

    private BubblesManager(Context context) {
        this.context = context;
    }

    public void initialize() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager.addView(bubble, params);
        bubbles.add(bubble);
    }

    /**
     * A bubble that is not shown is left alone.
     */
    public void removeBubble(BubbleLayout bubble) {
        if (bubbles.remove(bubble)) {
            windowManager.removeView(bubble);
        }
    }

    public void recycle() {
        for (BubbleLayout bubble : new ArrayList<>(bubbles)) {
            removeBubble(bubble);
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BubblesManager build() {
            return new BubblesManager(context);
        }
    }
}
