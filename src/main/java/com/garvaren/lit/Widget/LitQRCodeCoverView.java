/*
 * Draws a scanner overlay: a translucent dark mask around a centred square hole, pink corner
 * brackets just outside the hole's corners and a thin grey outline on its edge. The hole's side,
 * cutSize, starts at 0 and is set from the width in a Runnable that init posts, followed by a
 * redraw. Every position in onDraw is derived from the current width, height and cutSize, all in
 * pixels.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garvaren.lit.R;

public class LitQRCodeCoverView extends View {

    private Context context;

    /**
     * Side of the square hole; while it is 0 the mask covers the whole view and the corner marks
     * cluster at its centre.
     */
    private int cutSize = 0;

    /**
     * Bracket arm length and thickness, used as raw pixels with no density scaling.
     */
    private int cornerLength = 70;
    private int cornerThickness = 12;

    public LitQRCodeCoverView(Context context) {
        super(context);
        init(context);
    }

    public LitQRCodeCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LitQRCodeCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Posting moves the size read out of the constructor, where getWidth is still 0, onto the
        // UI thread's queue for later.
        this.post(new Runnable() {
            @Override
            public void run() {
                // Integer maths, so a width of 1080 gives a hole of 720 pixels, and invalidate
                // redraws with it.
                cutSize = getWidth() * 2 / 3;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint rectPaint1 = new Paint();
        rectPaint1.setColor(context.getResources().getColor(R.color.black));
        // Alpha 153 of 255 makes the black mask 60% opaque.
        rectPaint1.setAlpha(153);
        // The four mask rectangles tile the view around the hole. For a 1080x1920 view with
        // cutSize 720 the hole spans x 180..900 and y 600..1320. Top-left covers x 0..900, y
        // 0..600; top-right x 900..1080, y 0..1320; bottom-left x 0..180, y 600..1920;
        // bottom-right x 180..1080, y 1320..1920.
        rectPaint1.setStyle(Paint.Style.FILL);

        //Draw top left part
        canvas.drawRect(0, 0, (getWidth() + cutSize) / 2, (getHeight() - cutSize) / 2, rectPaint1);
        //Draw top right part
        canvas.drawRect((getWidth() + cutSize) / 2, 0, getWidth(), (getHeight() + cutSize) / 2, rectPaint1);
        //Draw bottom left part
        canvas.drawRect(0, (getHeight() - cutSize) / 2, (getWidth() - cutSize) / 2, getHeight(), rectPaint1);
        //Draw bottom right part
        canvas.drawRect((getWidth() - cutSize) / 2, (getHeight() + cutSize) / 2, getWidth(), getHeight(), rectPaint1);

        Paint rectPaint2 = new Paint();
        rectPaint2.setColor(context.getResources().getColor(R.color.pink));
        // Each bracket is one vertical and one horizontal arm, both reaching cornerThickness past
        // the hole's corner so the bracket wraps around it.
        rectPaint2.setStyle(Paint.Style.FILL);

        //Draw top left corner
        canvas.drawRect(
                (getWidth()-cutSize)/2-cornerThickness,
                (getHeight()-cutSize)/2-cornerThickness,
                (getWidth()-cutSize)/2,
                (getHeight()-cutSize)/2-cornerThickness+cornerLength,
                rectPaint2
        );
        // With the hole's top-left at (180, 600), the vertical arm above spans x 168..180 and y
        // 588..646, and this horizontal arm spans x 168..226 and y 588..600, so the two overlap in
        // a 12x12 square.
        canvas.drawRect(
                (getWidth()-cutSize)/2-cornerThickness,
                (getHeight()-cutSize)/2-cornerThickness,
                (getWidth()-cutSize)/2-cornerThickness+cornerLength,
                (getHeight()-cutSize)/2,
                rectPaint2
        );
        //Draw top right corner
        canvas.drawRect(
                (getWidth()+cutSize)/2,
                (getHeight()-cutSize)/2-cornerThickness,
                (getWidth()+cutSize)/2+cornerThickness,
                (getHeight()-cutSize)/2-cornerThickness+cornerLength,
                rectPaint2
        );
        // On the right side the arm length is subtracted from the outer edge, so with the hole's
        // right edge at 900 this arm runs from x 842 to 912.
        canvas.drawRect(
                (getWidth()+cutSize)/2+cornerThickness-cornerLength,
                (getHeight()-cutSize)/2-cornerThickness,
                (getWidth()+cutSize)/2+cornerThickness,
                (getHeight()-cutSize)/2,
                rectPaint2
        );
        //Draw bottom left corner
        canvas.drawRect(
                (getWidth()-cutSize)/2-cornerThickness,
                (getHeight()+cutSize)/2+cornerThickness-cornerLength,
                (getWidth()-cutSize)/2,
                (getHeight()+cutSize)/2+cornerThickness,
                rectPaint2
        );
        // Bottom arms sit below the hole's bottom edge and are offset the same way as the top
        // ones.
        canvas.drawRect(
                (getWidth()-cutSize)/2-cornerThickness,
                (getHeight()+cutSize)/2,
                (getWidth()-cutSize)/2-cornerThickness+cornerLength,
                (getHeight()+cutSize)/2+cornerThickness,
                rectPaint2
        );
        //Draw bottom right corner
        canvas.drawRect(
                (getWidth()+cutSize)/2,
                (getHeight()+cutSize)/2+cornerThickness-cornerLength,
                (getWidth()+cutSize)/2+cornerThickness,
                (getHeight()+cutSize)/2+cornerThickness,
                rectPaint2
        );
        canvas.drawRect(
                (getWidth()+cutSize)/2+cornerThickness-cornerLength,
                (getHeight()+cutSize)/2,
                (getWidth()+cutSize)/2+cornerThickness,
                (getHeight()+cutSize)/2+cornerThickness,
                rectPaint2
        );

        // The 2-pixel outline is stroked on the hole's exact bounds, so it straddles the edge
        // between the mask and the hole.
        Paint rectPaint3 = new Paint();
        rectPaint3.setColor(context.getResources().getColor(R.color.light_grey));
        rectPaint3.setStyle(Paint.Style.STROKE);
        rectPaint3.setStrokeWidth(2.0f);
        canvas.drawRect(
                (getWidth()-cutSize)/2,
                (getHeight()-cutSize)/2,
                (getWidth()+cutSize)/2,
                (getHeight()+cutSize)/2,
                rectPaint3
        );

    }
}
