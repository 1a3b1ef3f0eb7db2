/*
 * A TextView with nothing of its own: its three constructors pass their arguments straight up, so
 * it can be built in code or inflated from XML, with or without a default style attribute.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title text of the friend rows.
 */
public class LoadingTextView extends TextView {

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
