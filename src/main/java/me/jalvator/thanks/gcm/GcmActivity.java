/*
 * Makes sure a GCM registration id is stored in the shared preferences from ConfigInfo when the
 * activity is created. If Play Services are available, it reuses a stored id that was saved under
 * the current app version code; otherwise it registers with GCM on a background task and saves the
 * new id. When Play Services are missing, or registration throws an IOException, the id from
 * Installation is saved instead. Every save writes the id together with the version code, so after
 * an app update the stored id reads as empty and a new registration starts.
 */
package me.jalvator.thanks.gcm;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.activity.BaseFragmentActivity;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.Installation;

public class GcmActivity extends BaseFragmentActivity {

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Key for the version code saved next to the id; getRegistrationId compares it with the
     * running build.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "GCM";
    /**
     * Kept so onDestroy can dismiss a Play Services dialog that is still showing.
     */
    public Dialog errorDialog = null;
    Context context;
    GoogleCloudMessaging gcm;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    String regid;
    AtomicInteger msgId = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);
            Log.e(TAG, "regid:" + regid);
            // getRegistrationId returns an empty string both when no id is stored and when it was
            // stored under a different version code, so both cases lead to a new registration.
            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.e("GCM", "No valid Google Play Services APK found.");
            // Without Play Services, the local installation id is stored as the regid
            final String regId = Installation.id(this);
            storeRegistrationId(this, regId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
     * Services resolution dialog, and any other error finishes the activity through AppManager.
     * Both cases return false, which sends onCreate down the Installation fallback.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                errorDialog =
                        GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
                errorDialog.show();
            } else {
                Log.e(TAG, "This device is not supported.");
                AppManager.getAppManager().finishActivity();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.e(TAG, "Saving regId : " + regId);
        Log.e(TAG, "Saving app version : " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the id is saved before the caller goes on; this can run
        // on the AsyncTask thread as well as the main thread.
        editor.commit();
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.e(TAG, "Registration not found.");
            return "";
        }

        // Integer.MIN_VALUE as the default makes a missing version entry read as a mismatch
        // against a normal version code.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.e(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private void registerInBackground() {
        // gcm.register does network I/O, so it runs in doInBackground; onPostExecute only logs the
        // result message on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // onCreate sets gcm before calling this; if it is still null, an instance is
                    // made from the application context.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend();
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    // On error, the local installation id is used as the regid
                    final String regId = Installation.id(GcmActivity.this);
                    Log.e(TAG, "regId=" + regId);
                    storeRegistrationId(context, regId);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.e(TAG, msg);
            }
        }.execute(null, null, null);
    }

    protected void sendRegistrationIdToBackend() {

    }

    /**
     * Reads versionCode for this app's own package; a NameNotFoundException is rethrown unchecked,
     * so callers get no fallback value.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The GCM keys are written into the same preferences object that ConfigInfo exposes, so any
     * other user of those preferences sees them too.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return ConfigInfo.getInstance(context).getSharedPreferences();
    }
}
