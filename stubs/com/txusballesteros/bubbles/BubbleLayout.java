/*
 * Stand-in for Bubbles for Android's com.txusballesteros.bubbles.BubbleLayout (not served): the
 * floating bubble's view, a plain FrameLayout.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public BubbleLayout(Context context) {
        super(context);
    }
}
