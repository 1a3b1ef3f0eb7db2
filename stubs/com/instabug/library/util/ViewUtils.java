// Stand-in for Instabug's ViewUtils (the Instabug SDK is not served): tints icons with the SDK's primary colour.
package com.instabug.library.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ViewUtils {

    private static final int PRIMARY_COLOR = 0xFF1D82DC;

    public static void tintImageView(ImageView imageView) {
        imageView.setColorFilter(PRIMARY_COLOR, PorterDuff.Mode.SRC_IN);
    }

    public static Drawable tintDrawable(Drawable drawable) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(PRIMARY_COLOR, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
