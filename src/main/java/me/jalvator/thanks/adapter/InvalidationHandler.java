/*
 * A main-thread Handler that forwards each message's what code to the invalidateSelf method of its
 * activity. It holds the activity weakly and drops messages after collection. Any activity other
 * than VideoShowActivity must be a BaseActivity, or the cast fails.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import me.jalvator.thanks.activity.BaseActivity;
import me.jalvator.thanks.activity.video.VideoShowActivity;

public class InvalidationHandler extends Handler {

    private final WeakReference<Activity> mActivityRef;

    public InvalidationHandler(Activity activity) {
        // Bound to the main looper so that invalidateSelf runs on the UI thread whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            if (activity instanceof VideoShowActivity) {
                ((VideoShowActivity) activity).invalidateSelf(msg.what);
            } else {
                ((BaseActivity) activity).invalidateSelf(msg.what);
            }
        }
    }
}
