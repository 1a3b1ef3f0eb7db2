/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (its native library cannot
 * load here): shows the GIF's first frame, decoded by BitmapFactory, without animating it.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, firstFrame(res, id));
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        InputStream in;
        try {
            in = res.openRawResource(id);
        } catch (Resources.NotFoundException e) {
            // A missing resource becomes an IOException here, while the library lets
            // Resources.NotFoundException through.
            throw new IOException(e);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode GIF resource " + id);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Only the first frame is shown, so there are no loops to count.
     */
    public void setLoopCount(int loopCount) {}
}
