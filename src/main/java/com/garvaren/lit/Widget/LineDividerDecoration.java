/*
 * Draws horizontal divider lines over a RecyclerView's rows. For each visible child,
 * isLastInSection decides whether a line goes under it. isSectionHeader decides whether the line
 * spans the full padded width or is inset by the margin on both sides. drawDividers then places
 * the shared drawable just below the child's bottom margin.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvaren.lit.R;
import com.garvaren.lit.viewholder.HeaderViewHolder;
import com.garvaren.lit.viewholder.TitleViewHolder;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private Drawable divider;
    /**
     * Horizontal inset in pixels. A value of 0 means unset and is replaced by the regular_margin
     * dimension on the first draw; the loaded value then stays.
     */
    private int margin = 0;

    public LineDividerDecoration(Context context) {
        this.context = context;
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    public LineDividerDecoration(Context context, int margin) {
        this.context = context;
        this.margin = margin;
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }

    /**
     * Returns true unless this row is a HeaderViewHolder or the next visible row is one, so no
     * line is drawn under a header or directly above one; a null nextView (the last visible child)
     * counts as not a header.
     */
    private boolean isLastInSection(View view, View nextView, RecyclerView parent) {
        if (parent.getChildViewHolder(view) instanceof HeaderViewHolder)
            return false;
        if (nextView != null && (parent.getChildViewHolder(nextView) instanceof HeaderViewHolder))
            return false;
        return true;
    }

    private boolean isSectionHeader(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder instanceof TitleViewHolder) {
            return true;
        }
        return false;
    }

    public void drawDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            boolean shouldDraw = true;
            if (i < childCount - 1)
                shouldDraw = isLastInSection(child, parent.getChildAt(i + 1), parent);
            else
                shouldDraw = isLastInSection(child, null, parent);
            if (margin == 0) {
                margin = (int) context.getResources().getDimension(R.dimen.regular_margin);
            }
            // Example: width 1080, no padding and margin 32 give a line from x=32 to x=1048 on
            // ordinary rows and from 0 to 1080 under a TitleViewHolder row.
            int start = parent.getPaddingLeft() + ((isSectionHeader(child, parent)) ? 0 : margin); // margin
            int end = parent.getWidth() - parent.getPaddingRight() - ((isSectionHeader(child, parent)) ? 0 : margin);

            if (shouldDraw) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                // The line is a fixed 2 pixels tall, starting at the child's bottom plus its
                // bottom margin.
                divider.setBounds(start, top, end, top + 2);
                divider.draw(c);
            }
        }
    }
}
