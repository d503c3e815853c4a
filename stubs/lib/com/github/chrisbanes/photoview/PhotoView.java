package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView of the PhotoView library (com.github.chrisbanes.photoview), which no
 * registry this build uses serves. An ImageView that zooms: its own PhotoViewAttacher handles
 * pinch, double tap and drag.
 */
public class PhotoView extends ImageView {
    PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        super(context);
        new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageBitmap and setImageResource end here too; the new image starts unzoomed.
        mAttacher.update();
    }
}
