package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for GifImageView of android-gif-drawable (pl.droidsonroids.gif), whose Android-native
 * decoder cannot run on the JVM that Robolectric runs on. A plain ImageView: a GIF given as its
 * source or as a GifDrawable shows its first frame.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
