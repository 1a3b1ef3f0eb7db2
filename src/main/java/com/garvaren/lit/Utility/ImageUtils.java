/*
 * Crops a bitmap to a round avatar: a circle is filled with the image, shifted so its centre
 * square fills the output.
 */
package com.garvaren.lit.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageUtils {

    /**
     * Returns the avatar cropped to a circle, centred, with the diameter of its shorter side.
     */
    public static Bitmap prepareAvatar(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // For 200x100, size is 100 and the shader shifts left 50, so source columns 50 to 150 fill
        // the output.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        // Corners outside the circle stay transparent in the ARGB_8888 output.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
