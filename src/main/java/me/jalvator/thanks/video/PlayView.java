package me.jalvator.thanks.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player view. Once the activity passes the video's size (setSizeW / setSizeH, then
 * requestLayout), it measures itself to the largest size that fits the space it is offered with
 * the video's proportions; until then it measures as a VideoView.
 */
public class PlayView extends VideoView {

    private int mSizeW = 0;
    private int mSizeH = 0;

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeW(int sizeW) {
        mSizeW = sizeW;
    }

    public void setSizeH(int sizeH) {
        mSizeH = sizeH;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSizeW <= 0 || mSizeH <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width * mSizeH > height * mSizeW) {
            // The space is wider than the video: full height, narrower width.
            width = height * mSizeW / mSizeH;
        } else {
            height = width * mSizeH / mSizeW;
        }
        setMeasuredDimension(width, height);
    }
}
