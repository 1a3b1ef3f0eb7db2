package com.garvaren.lit.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A Square ImageView that matches its measured width or height, according to which one is larger.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass must measure first so getMeasuredWidth and getMeasuredHeight are valid.
        // Either branch then copies one measured side onto the other, so the result is always
        // square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sets this view's height equal to its measured width, or its width to its measured height, according to which one is larger.
        if (getMeasuredHeight() < getMeasuredWidth()) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width);
        } else {
            int height = getMeasuredHeight();
            setMeasuredDimension(height, height);
        }
    }
}
