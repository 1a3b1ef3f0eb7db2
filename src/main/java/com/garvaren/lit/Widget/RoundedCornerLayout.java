/*
 * Clips its children to a rounded rectangle the size of the view. dispatchDraw saves the canvas
 * and clips it to a path, then draws the children and restores the canvas. The path is rebuilt on
 * every draw from the current width, the height and a corner radius read from a dimension
 * resource. The remaining overrides only log and defer to FrameLayout.
 */
package com.garvaren.lit.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;

public class RoundedCornerLayout extends FrameLayout {
    /**
     * The default of 10 is replaced on every path build by the resource dimension.
     */
    private float radius = 10f;

    public RoundedCornerLayout(Context context) {
        super(context);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Path createClipPath() {
        Logger.info("RoundedCornerLayout", "RoundedCornerLayout");
        float h = getHeight();
        float w = getWidth();
        // The int cast drops any fraction: a dimension of 4.5 px gives a radius of 4.
        this.radius = (int) getResources().getDimension(R.dimen.regular_margin_ex_small);
        Path path = new Path();
        // Starts at the middle of the top edge and runs clockwise. Each quadTo uses the corner
        // point as its control point, which bends the edge into a curve spanning the radius.
        path.moveTo(w / 2f, 0f);
        path.lineTo(w - this.radius, 0f);
        path.quadTo(w, 0f, w, 0f + this.radius);
        path.lineTo(w, h - this.radius);
        path.quadTo(w, h, w - this.radius, h);
        path.lineTo(0f + this.radius, h);
        path.quadTo(0f, h, 0f, h - this.radius);
        path.lineTo(0f, 0f + this.radius);
        path.quadTo(0f, 0f, 0f + this.radius, 0f);
        path.lineTo(w / 2f, 0f);
        path.close();
        return path;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.info("RoundedCornerLayout", "onSizeChanged");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Logger.info("RoundedCornerLayout", "dispatchDraw");
        // The save and restore pair limits the clip to the children. Without restoreToCount, the
        // clip would carry into later drawing on the same canvas.
        int restoreCount = canvas.save();
        canvas.clipPath(createClipPath());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(restoreCount);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        Logger.info("RoundedCornerLayout", "addView");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.info("RoundedCornerLayout", "onDraw");
    }
}
