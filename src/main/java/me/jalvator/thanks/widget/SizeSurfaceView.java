package me.jalvator.thanks.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

/**
 * The camera preview surface of MediaRecorderActivity. With setUserSize(true) it takes the size
 * of the whole screen, whatever its parent offers, because the preview size is chosen for the
 * screen's proportions (MyCamPara.getPreviewSize); otherwise it measures as a SurfaceView.
 */
public class SizeSurfaceView extends SurfaceView {

    private boolean mUserSize = false;

    public SizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserSize(boolean userSize) {
        mUserSize = userSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mUserSize) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            setMeasuredDimension(dm.widthPixels, dm.heightPixels);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
