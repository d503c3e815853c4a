/*
 * Shows another person's profile screen and closes it when the user flings rightward across it.
 * Every touch passes through dispatchTouchEvent into a gesture detector that onCreate builds,
 * scaled by the display width. A fling that qualifies finishes the screen through AppManager, and
 * the views never receive it.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;

public class OtherPersonalActivity extends me.jalvator.thanks.activity.BaseFragmentActivity {

    GestureDetector mGestureDetector;
    /**
     * Fallback scale, used only until onCreate replaces it with the real display width.
     */
    int width = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_other_personal_layout);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as rightward when it moves more than a third of the width to the
                // right and drifts less than a twelfth vertically; with width 1080 it needs over
                // 360 px right and under 90 px of vertical drift.
                if (e1.getX() - e2.getX() < -width * 1f / 3 && Math.abs(e1.getY() - e2.getY())
                        < width * 1f / 12) {
                    //right
                    AppManager.getAppManager().finishActivity();
                    return true;
                }
                return false;

            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports a handled fling, the event stops here and is not dispatched to
        // the child views.
        if (mGestureDetector.onTouchEvent(ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


}
