package me.jalvator.thanks;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.volley.VolleyRequest;

/**
 * Application: holds the process-wide singletons (settings, request queue, theme) and the
 * screen tracking calls. There is no analytics service here, so tracking only logs.
 */
public class ThanksApplication extends Application {

    public static ThanksApplication mThanksApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mThanksApplication = this;
        // Firebase reads its options from the app's own resource values (google_app_id etc.).
        FirebaseApp.initializeApp(this);
    }

    public static Context getContext() {
        return mThanksApplication;
    }

    public static ConfigInfo getConfigInfo() {
        return ConfigInfo.getInstance(mThanksApplication);
    }

    public static VolleyRequest getVolleyRequest() {
        return VolleyRequest.getInstance(mThanksApplication);
    }

    public static ThemeTool getThemeTool() {
        return ThemeTool.getInstance(mThanksApplication);
    }

    public static void enableAutoActivityTracking() {
        KLog.d("tracking: auto activity tracking");
    }

    public static void sendScreenName(String screenName) {
        KLog.d("tracking: screen " + screenName);
    }

    public static void setTrackerSend(String action, String category) {
        KLog.d("tracking: " + category + " " + action);
    }

    public static void setCustomTrackerSend(String action, String category) {
        KLog.d("tracking: custom " + category + " " + action);
    }
}
