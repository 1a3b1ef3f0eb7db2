/*
 * Image view that shows a pressed drawable while touched and a resting drawable otherwise, both
 * read from the pressedSrc and restSrc styled attributes. Each constructor reads the two
 * attributes, recycles the TypedArray and then calls initTouchListener. The swap is installed only
 * when both drawables were supplied.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garvaren.lit.R;

public class FocusableImageView extends ImageView {
    private Drawable pressedDrawable;
    private Drawable normalDrawable;

    public FocusableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FocusableImageView, 0, 0);
        try {
            pressedDrawable = typedArray.getDrawable(R.styleable.FocusableImageView_pressedSrc);
            normalDrawable = typedArray.getDrawable(R.styleable.FocusableImageView_restSrc);
        } finally {
            // Recycling in finally returns the TypedArray even when reading a drawable throws.
            typedArray.recycle();
        }
        initTouchListener();
    }

    public FocusableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FocusableImageView, 0, 0);
        try {
            pressedDrawable = typedArray.getDrawable(R.styleable.FocusableImageView_pressedSrc);
            normalDrawable = typedArray.getDrawable(R.styleable.FocusableImageView_restSrc);
        } finally {
            typedArray.recycle();
        }
        initTouchListener();
    }

    private void initTouchListener() {
        // With either drawable missing, no listener is set and the image is not replaced, so the
        // view acts as a plain ImageView.
        if (normalDrawable == null || pressedDrawable == null) {
            return;
        }
        setImageDrawable(normalDrawable);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed image stays until an UP, CANCEL or OUTSIDE event puts the
                        // resting one back.
                        FocusableImageView.this.setImageDrawable(pressedDrawable);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        FocusableImageView.this.setImageDrawable(normalDrawable);
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so clicks and the view's own touch
                // handling still work.
                return false;
            }
        });
    }
}
