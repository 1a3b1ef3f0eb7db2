/*
 * Horizontal row, vertically centred and left-aligned, that shows text with an image placed where
 * an "@" marks it. addTextAndImage splits the string at its first "@" and adds a text view for the
 * part before it, an image view for the drawable, then a text view for the rest. Each call appends
 * three more children after any already present.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaren.lit.R;

public class LinearLayoutTextViewWithImages extends LinearLayout {
    private Context context;

    public LinearLayoutTextViewWithImages(Context context) {
        super(context);

        init(context);
    }

    public LinearLayoutTextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LinearLayoutTextViewWithImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    public void addTextAndImage(String string, Drawable drawable) {
        // The string must contain "@", since indexOf returns -1 otherwise and substring(0, -1)
        // throws. For "Tap @ to start" the parts are "Tap " and " to start"; any later "@" stays
        // in the second part.
        TextView textView1 = createTextView(string.substring(0, string.indexOf("@")));
        this.addView(textView1);

        ImageView image = createImageView(drawable);
        this.addView(image);

        TextView textView2 = createTextView(string.substring(string.indexOf("@") + 1, string.length()));
        this.addView(textView2);
    }

    private TextView createTextView(String string) {
        // Inflated without a parent, so the root of textview_h4 must itself be a TextView and its
        // layout params are left for addView to supply.
        View myView = LayoutInflater.from(context).inflate(R.layout.textview_h4, null, false);
        TextView mTextView = (TextView) myView;
        mTextView.setText(string);
        mTextView.setTextColor(context.getResources().getColor(R.color.white));
        return mTextView;
    }

    private ImageView createImageView(Drawable drawable) {
        ImageView mImageView = new ImageView(context);
        mImageView.setImageDrawable(drawable);
        return mImageView;
    }
}
