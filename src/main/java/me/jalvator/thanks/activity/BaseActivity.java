package me.jalvator.thanks.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;

/**
 * Base screen built from fragment_base. Subclasses supply header and content through the two
 * hooks, and the theme is applied again on every resume.
 */
public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private ViewGroup mLoadingContainer;
    private ViewGroup mContentContainer;
    /**
     * Set in onDestroy. Both toast methods check it, so network callbacks that arrive after the
     * screen closed show nothing.
     */
    public boolean isDestroy = false;
    public ImageButton leftBtn;
    public VolleyRequest mVolleyRequest;
    private Intent mFromData;
    ThemeInfoReceiver mThemeInfoReceiver;
    LayoutInflater mInflater;
    public ThemeTool mThemeTool;
    /**
     * Request codes come back in onRequestPermissionsResult. Keep them distinct so each result
     * matches its request.
     */
    static final int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 341;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE_CODE = 197;
    static final int MY_PERMISSIONS_REQUEST_VIDEO_CODE = 342;
    static final int MY_PERMISSIONS_REQUEST_STORAGE_CODE_V = 198;

    /**
     * All three permission checks request this whole set, so the user is asked for all four even
     * when fewer are checked.
     */
    private static String[] PERMISSIONS_CAMERA_AND_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThanksApplication.enableAutoActivityTracking();
        // Registered with AppManager first, so its finishActivity calls, used for back and
        // closing, can find this screen.
        AppManager.getAppManager().addActivity(this);
        mFromData = getIntent();
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        setContentView(R.layout.fragment_base);
        mInflater = getLayoutInflater();

        ViewGroup headerContainer = (ViewGroup) findViewById(R.id.header_container);
        // Returning null from onCreateHeader hides the header area instead of leaving it empty.
        View headerView = onCreateHeader(mInflater, headerContainer);
        if (headerView != null) {
            // Removing existing children before insertion keeps whatever fragment_base put there
            // from showing alongside the header.
            headerContainer.removeAllViews();
            headerContainer.addView(headerView);
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        mContentContainer = (ViewGroup) findViewById(R.id.content_container);
        // The base hook returns null and addView throws on a null view, so every subclass must
        // override onCreateContent.
        View contentView = onCreateContent(mInflater, mContentContainer, savedInstanceState);
        mContentContainer.removeAllViews();
        mContentContainer.addView(contentView);

        mLoadingContainer = (ViewGroup) findViewById(R.id.loading_container);
    }

    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return null;
    }

    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        return null;
    }


    public void startActivity(Intent intent) {
       super.startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        releaseView();
        unregisterThemeReceiver();
        super.onDestroy();
    }

    void releaseView() {


    }


    public void toast(int id) {
        if (isDestroy) {
            return;
        }

        // Uses the application context so the toast does not hold on to this activity.
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(id));
    }

    public void toast(String message) {
        if (isDestroy) {
            return;
        }

        Utils.toast(ThanksApplication.getContext(), message);
    }

    /**
     * Shows strXX followed by the "not null" hint only when isEmpty is true, and returns isEmpty
     * so callers can stop on true. For example, checkXX(true, "Name") shows "Name" plus the hint.
     */
    public boolean checkXX(boolean isEmpty, String strXX) {
        if (isEmpty) {
            toast(strXX + getString(R.string.hint_xx_not_null));
        }
        return isEmpty;
    }


    /**
     * Back goes through AppManager instead of the default so its activity list stays in step.
     */
    public void onBackPressed() {
        AppManager.getAppManager().finishActivity();

    }

    protected void onResume() {
        super.onResume();
        initTheme();
    }

    void initTheme() {

        // The receiver is created once and reused across resumes. onDestroy unregisters it.
        if (mThemeInfoReceiver == null) {
            mThemeInfoReceiver = new ThemeInfoReceiver(this, new ThemeInfoRefreshHandle() {
                @Override
                public void dataRefreshHandle() {
                    refreshTheme();
                }
            });
        }
        mThemeTool = ThanksApplication.getThemeTool();

        // With no theme loaded yet, a fetch starts and the receiver calls refreshTheme once data
        // arrives. Otherwise the theme is applied immediately.
        if (mThemeTool.getThemeInfo() == null) {
            ThemeTool.getThemeInfoData();
        } else {
            refreshTheme();
        }
    }

    public void refreshTheme() {
        // The left button is themed first, then the right bar, then subclass parts. Subclasses
        // override the last two hooks.
        leftThemeRefresh();
        rightNavBarTheme();
        OtherPartTheme();
    }

    public void leftThemeRefresh() {
        //navBar已经存在，更换图片
        leftnavBarBack();
    }

    public void leftnavBarBack() {
        // Needs leftBtn assigned by onCreateHeader before the first resume.
        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_back_btn_img_url(), leftBtn, R.drawable.navbar_barbtn_back, R.drawable.navbar_barbtn_back);
    }

    public void leftnavBarClose() {
        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_close_btn_img_url(), leftBtn, R.drawable.navbar_barbtn_close, R.drawable.navbar_barbtn_close);
    }

    void unregisterThemeReceiver() {
        if (mThemeInfoReceiver != null) {
            mThemeInfoReceiver.unregister();
        }
    }

    public void rightNavBarTheme() {

    }

    public void OtherPartTheme() {

    }

    public void invalidateSelf(int position) {

    }

    /**
     * Checks if the app has permission to write to device storage, open the camera and record audio
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param bContacts the activity that asks for the permissions
     * @return true if the permissions are already granted
     */
    public static boolean isCameraVideoPermission(Activity bContacts, int nReqCode) {
        // Check if we have write, audio and camera permission
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ActivityCompat.checkSelfPermission(bContacts, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionAudio = ActivityCompat.checkSelfPermission(bContacts, Manifest.permission.RECORD_AUDIO);
            int permissionCamera = ContextCompat.checkSelfPermission(bContacts, Manifest.permission.CAMERA);
            // If any one permission is missing, the full set is requested. The outcome arrives
            // later in onRequestPermissionsResult with nReqCode.
            if (permission != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED || permissionAudio != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        bContacts,
                        PERMISSIONS_CAMERA_AND_STORAGE,
                        nReqCode
                );
                // False means a request was started, not that it was denied.
                return false;
            }
        }
        // Below API 23 permissions are granted at install, so this always returns true there.
        return true;
    }

    /**
     * Checks if the app has permission to write to device storage and open camera
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param bContacts the activity that asks for the permissions
     * @return true if the permissions are already granted
     */
    public static boolean isCameraPermission(Activity bContacts, int nReqCode) {
        // Check if we have write and camera permission
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ActivityCompat.checkSelfPermission(bContacts, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCamera = ContextCompat.checkSelfPermission(bContacts, Manifest.permission.CAMERA);
            // Only write storage and camera are checked, but the request still asks for audio and
            // read storage too.
            if (permission != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        bContacts,
                        PERMISSIONS_CAMERA_AND_STORAGE,
                        nReqCode
                );
                return false;
            }
        }
        return true;
    }

    /**
     * True when a permission prompt came back with every permission granted.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the app has permission to read and write device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param bContacts the activity that asks for the permissions
     * @return true if the permissions are already granted
     */
    public static boolean isReadStoragePermission(Activity bContacts, int nReqCode) {
        // Check if we have read and write permission
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionRead = ContextCompat.checkSelfPermission(bContacts, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = ActivityCompat.checkSelfPermission(bContacts, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Checks read and write storage but requests camera and audio as well.
            if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        bContacts,
                        PERMISSIONS_CAMERA_AND_STORAGE,
                        nReqCode
                );
                return false;
            }
        }
        return true;
    }

}
