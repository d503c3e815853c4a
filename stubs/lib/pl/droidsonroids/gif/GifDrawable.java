package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for GifDrawable of android-gif-drawable (pl.droidsonroids.gif). The served library
 * decodes only through its Android-native code, and constructing one throws an Error on the JVM
 * that Robolectric runs on; this one shows the GIF's first frame, decoded by BitmapFactory, and
 * does not animate.
 */
public class GifDrawable extends BitmapDrawable {

    /** Throws IOException when the resource cannot be decoded, as the library does. */
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("cannot decode resource 0x" + Integer.toHexString(id));
        }
        return bitmap;
    }
}
