package me.jalvator.thanks.video;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.jalvator.thanks.log.KLog;

/**
 * Chooses the camera preview (and recording) size for the screen.
 */
public class MyCamPara {

    /**
     * Largest difference between the size's and the screen's long/short ratio that still counts
     * as the same shape.
     */
    private static final float RATIO_TOLERANCE = 0.1f;
    /**
     * Smallest width (long side) accepted, the 480p recording of MediaRecorderActivity.
     */
    private static final int MIN_WIDTH = 640;

    private static MyCamPara sMyCamPara;

    private MyCamPara() {
    }

    public static MyCamPara getInstance() {
        if (sMyCamPara == null) {
            sMyCamPara = new MyCamPara();
        }
        return sMyCamPara;
    }

    /**
     * The smallest supported size, at least 640 wide, with the screen's proportions. Camera sizes
     * are landscape (width the long side) while the screen is held upright, so width/height is
     * compared with screenHeight/screenWidth: a 1080x1920 screen (1.78) takes 1280x720 before
     * 1920x1080, and 640x480 (1.33) does not match. null when no size matches.
     */
    public Camera.Size getPreviewSize(List<Camera.Size> sizes, int screenHeight, int screenWidth) {
        float screenRatio = (float) Math.max(screenHeight, screenWidth) / Math.min(screenHeight, screenWidth);
        List<Camera.Size> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.width - rhs.width;
            }
        });
        for (Camera.Size size : sorted) {
            float ratio = (float) size.width / size.height;
            if (size.width >= MIN_WIDTH && Math.abs(ratio - screenRatio) <= RATIO_TOLERANCE) {
                KLog.i("getPreviewSize " + size.width + "*" + size.height + " for screen " + screenWidth + "*" + screenHeight);
                return size;
            }
        }
        return null;
    }
}
