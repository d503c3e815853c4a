/*
 * Splash screen that waits two seconds, checks the app version with the server and then sends the
 * user to the right screen based on the stored member and registration state. onCreate reads the
 * cached member_id and status and posts a delayed message; the handler calls chkVersion, and its
 * callbacks lead to chkVersionafter unless the server rejects the version. chkVersionafter either
 * routes directly or falls back to chkStatus, which asks the server and caches the status. Both
 * status paths reach approvalCheck for status "2", which opens home (after queuing uptFinalLogin)
 * or the recognition screen. Most steps check isDetory so late callbacks stop once the activity is
 * destroyed.
 */
package me.jalvator.thanks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.ChkStatus;
import me.jalvator.thanks.entity.ChkStatusResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.SystemUtil;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.CustomDialog;
import me.jalvator.thanks.widget.LoadingDialog;

public class SplashActivity extends BaseFragmentActivity {

    VolleyRequest mVolleyRequest;

    ConfigInfo mConfigInfo;

    /**
     * Read once in onCreate; null or empty means no logged-in member and sends the user to
     * TopActivity.
     */
    String member_id;
    /**
     * Cached registration status: "0" and "1" map to the two register screens and "2" to the
     * approval check. It is not refreshed when chkStatus writes a new key_status.
     */
    String mStatus = "";
    /**
     * Set in onDestroy so that the delayed message and network callbacks arriving later return
     * early instead of navigating or showing dialogs.
     */
    boolean isDetory = false;
    ThemeInfoReceiver mThemeInfoReceiver;

    ThemeTool mThemeTool;
    LinearLayout splashLayout;
    ImageView splashIv;
    /**
     * Created only by chkStatus; the chkStatus and approvalCheck callbacks dismiss it. It stays
     * null when chkVersionafter goes straight to approvalCheck, hence the null checks before each
     * dismiss.
     */
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash_layout);
        super.onCreate(savedInstanceState);
        mConfigInfo = ThanksApplication.getConfigInfo();
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        mThemeTool = ThanksApplication.getThemeTool();

        member_id = mConfigInfo.getString("key_member_id");
        mStatus = mConfigInfo.getString("key_status");
        splashLayout = (LinearLayout) findViewById(R.id.splash_layout);
        splashIv = (ImageView) findViewById(R.id.splash_iv);

        // The splash is shown for 2000 ms before the version check starts. The message is not
        // removed on destroy, so chkVersion's isDetory check is what stops it after the activity
        // is gone.
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    void initTheme() {
        if (ThanksApplication.getConfigInfo().getString("key_shop_id") != null &&
                !ThanksApplication.getConfigInfo().getString("key_shop_id").equals("")) {
            if(mThemeTool.getThemeInfo()==null) {
                // Drops any earlier receiver before creating a new one, so this activity keeps at
                // most one registered.
                detoryTheme();
                mThemeInfoReceiver = new ThemeInfoReceiver(this, new ThemeInfoRefreshHandle() {
                    @Override
                    public void dataRefreshHandle() {
                        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getLaunch_screen_img_url(),
                                splashIv,R.drawable.defaults);
                    }
                });
                ThemeTool.getThemeInfoData();
            }else{
                mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getLaunch_screen_img_url(),
                        splashIv,R.drawable.defaults);
                ThemeTool.getThemeInfoData();
            }

        }else{
            splashLayout.setBackgroundResource(R.drawable.defaults);
        }
    }

    /**
     * Unregisters the theme receiver if one exists; used before replacing it and in onDestroy.
     */
    void detoryTheme(){
        if(mThemeInfoReceiver!=null){
            mThemeInfoReceiver.unregister();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Any
     * message, whatever its what value, starts the version check.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            chkVersion();
        }
    };

    /**
     * Runs when the version is accepted or the check could not be evaluated. Examples: member_id
     * "" opens TopActivity; status "1" opens Register2Activity; status "2" goes to approvalCheck;
     * status "7" asks the server through chkStatus.
     */
    void chkVersionafter(){

        if (isDetory) return;

        if (member_id == null || member_id.equals("")) {
            AppManager.getAppManager().finishActivity();
            startActivity(new Intent(SplashActivity.this, TopActivity.class));
        } else {
            // A null, empty or unrecognised stored status asks the server; a known status cached by
            // an earlier status_chk is routed on directly.
            if (mStatus == null) {
                chkStatus();
            } else {
                if (mStatus.equals("0")) {
                    AppManager.getAppManager().finishActivity();
                    startActivity(new Intent(SplashActivity.this, Register1Activity.class));
                } else if (mStatus.equals("1")) {
                    AppManager.getAppManager().finishActivity();
                    startActivity(new Intent(SplashActivity.this, Register2Activity.class));
                } else if (mStatus.equals("2")) {
                    // 跳转首页
                    // 看是否认证过商家
                    // 认证过 跳转首页 没认证过 跳转商家认证页面
                    approvalCheck();
                } else {
                    chkStatus();
                }
            }
        }
    }

    /**
     * Opens the registration screen on top of the splash without finishing it.
     */
    public void register(View view){
        startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
    }

    /**
     * Opens the login screen on top of the splash without finishing it.
     */
    public void login(View view){
        startActivity(new Intent(SplashActivity.this, LoginFragmentActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so the delayed message or a queued callback that runs
        // afterwards sees the activity as gone.
        isDetory = true;
        super.onDestroy();
        detoryTheme();
    }

    /**
     * Sends os "2" and the version name. An error code of "0" continues routing, and any other
     * code shows the update dialog and stops routing. A network error or a malformed response,
     * such as a null result, also continues routing, so an unreachable server does not block
     * startup.
     */
    void chkVersion() {

        if (isDetory) return;

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "common");
        urlBuilder.put("a", "version_chk");
        urlBuilder.put("os", "2");
        // Concatenation with an empty string turns a null versionName into the text "null".
        urlBuilder.put("version", getAppVersion(this) + "");
        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<ChkStatusResponse> gsonRequest = new GsonRequest<ChkStatusResponse>(url, ChkStatusResponse.class, null,
                new Response.Listener<ChkStatusResponse>() {
                    @Override
                    public void onResponse(ChkStatusResponse response) {
                        try {
                            KLog.i("error:" + response.getResult().getError() + " response=" + response.toString());
                            // Comparing against the "0" literal avoids a NullPointerException when
                            // the error field is missing.
                            if ("0".equals(response.getResult().getError())) {
                                chkVersionafter();
                            } else {
                                showDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            chkVersionafter();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                chkVersionafter();
            }
        });
        gsonRequest.setTag("version_chk");
        // Cancelling requests with the same tag first keeps at most one version_chk request in
        // flight if this method runs again.
        mVolleyRequest.getRequestQueue().cancelAll("version_chk");
        mVolleyRequest.addToRequestQueue(gsonRequest);
    }

    /**
     * Routing does not continue from here. With outside taps disabled, the dialog stays up, and
     * its button opens the app's store listing through ACTION_VIEW.
     */
    void showDialog(){

        if (isDetory) return;

        CustomDialog customDialog = new CustomDialog(this, R.style.DialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout,null);
        customDialog.setContentView(view);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
        Button google_btn = (Button)view.findViewById(R.id.google_btn);
        google_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Uri gp_url = Uri.parse("https://play.google.com/store/apps/details?id=me.jalvator.thanks&hl=ja");
                Intent intent = new Intent(Intent.ACTION_VIEW,gp_url);
                startActivity(intent);
            }
        });
    }


    /**
     * Returns the versionName from the package manager. The checked NameNotFoundException is
     * rethrown unchecked, which would crash chkVersion.
     */
    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException("Could not get package name: " + ex);
        }
    }

    /**
     * Shows a loading dialog and asks the server for the member's status. On success, the first
     * list entry's status is cached in key_status and routed like chkVersionafter. A server error
     * code opens TopActivity with the server message. A parsing or data exception shows
     * request_error and a network failure shows request_failed; both then open TopActivity.
     */
    void chkStatus() {
        if (isDetory) return;
        dialog = new LoadingDialog(SplashActivity.this);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "members");
        urlBuilder.put("a", "status_chk");
        urlBuilder.put("member_id", member_id);
        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<ChkStatusResponse> gsonRequest = new GsonRequest<ChkStatusResponse>(url, ChkStatusResponse.class, null,
                new Response.Listener<ChkStatusResponse>() {
                    @Override
                    public void onResponse(ChkStatusResponse response) {
                        try {
                            KLog.i("error:" + response.getResult().getError() + " response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                ArrayList<ChkStatus> list = response.getResult().getList();
                                // An empty list throws here; the catch below turns that into the
                                // request_error path.
                                ChkStatus info = list.get(0);
                                ThanksApplication.getConfigInfo().putString("key_status", info.getStatus());

                                AppManager.getAppManager().finishActivity();
                                if (info.getStatus().equals("0") && !isDetory) {
                                    Intent intent = new Intent(SplashActivity.this,
                                            Register1Activity.class);
                                    startActivity(intent);
                                } else if (info.getStatus().equals("1") && !isDetory) {
                                    Intent intent = new Intent(SplashActivity.this,
                                            Register2Activity.class);
                                    startActivity(intent);
                                } else if (info.getStatus().equals("2") && !isDetory) {
                                    // The shop id is stored before approvalCheck, which reads it
                                    // back from the config, and before the theme refresh that
                                    // depends on it.
                                    ThanksApplication.getConfigInfo().putString("key_shop_id", info.getShop_id());
                                    ThemeTool.getThemeInfoData();
                                    // The push flag is true exactly when thanks_notice_flg is "0";
                                    // a null flag throws and lands in the catch.
                                    ThanksApplication.getConfigInfo().putBoolean("key_push_flag",
                                        (info.getThanks_notice_flg().equals("0") ? true : false));

                                    // 跳转首页
                                    // 看是否认证过商家
                                    // 认证过 跳转首页 没认证过 跳转商家认证页面
                                    approvalCheck();
                                    // Returning skips the dismiss below, so the loading dialog
                                    // stays up until approvalCheck's callback dismisses it.
                                    return;
                                }
                            } else {
                                if (!isDetory) {
                                    AppManager.getAppManager().finishActivity();
                                    Intent intent = new Intent(SplashActivity.this,
                                            TopActivity.class);
                                    startActivity(intent);
                                    toast(response.getResult().getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            gotoTopActivity();
                        }
                        // Also runs after the catch block; the isShowing check makes the second
                        // dismiss a no-op.
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
                gotoTopActivity();
            }
        });
        gsonRequest.setTag("status_chk");
        mVolleyRequest.getRequestQueue().cancelAll("status_chk");
        mVolleyRequest.addToRequestQueue(gsonRequest);
    }

    /**
     * Unlike most other steps, this does not check isDetory.
     */
    void gotoTopActivity(){
        AppManager.getAppManager().finishActivity();
        startActivity(new Intent(SplashActivity.this, TopActivity.class));
    }

    /**
     * Reports the login to the server without waiting on the result. It sends member, shop, device
     * token, active_type "1" and device_type "2". Model and OS version are added only when
     * non-empty. The response is only logged, and errors are ignored.
     */
    void uptFinalLogin() {
        if (isDetory) return;
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "members");
        urlBuilder.put("a", "upt_final_login");
        urlBuilder.put("member_id", member_id);
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        urlBuilder.put("device_id", ThanksApplication.getConfigInfo().getToken(ThanksApplication.getContext()));
        urlBuilder.put("active_type", "1");
        urlBuilder.put("device_type", "2");

        String model = SystemUtil.getSystemModel();
        if (model != null && !model.equals("")) {
            urlBuilder.put("model_number", model);
        }
        String version = SystemUtil.getSystemVersion();
        if (version != null && !version.equals("")) {
            urlBuilder.put("os_version", version);
        }

        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> gsonRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        try {
                            KLog.i("error:" + response.getResult().getError() + " response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {

                            } else {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        gsonRequest.setTag("upt_final_login");
        mVolleyRequest.getRequestQueue().cancelAll("upt_final_login");
        mVolleyRequest.addToRequestQueue(gsonRequest);
    }

    /**
     * Reads member and shop ids from the config rather than the fields, so it sees the shop id
     * chkStatus has just stored. An approval_status of "1" opens home. Any other value, such as
     * "0", opens the recognition screen with that value. A non-zero error code only shows the
     * message and leaves the splash on screen. An exception, for example a null approval_status,
     * opens TopActivity.
     */
    void approvalCheck() {
        UrlBuilder urlBuilder = new UrlBuilder();

        urlBuilder.put("c", "members");
        urlBuilder.put("a", "approval_check");
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> gsonRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                        }

                        try {
                            if ("0".equals(response.getResult().getError())) {
                                String approval_status = response.getResult().getApproval_status();
                                if (approval_status.equals("1")) {
                                    gotoHome();
                                } else {
                                    gotoRuleOfRecognition(approval_status);
                                }
                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                            gotoTopActivity();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
                gotoTopActivity();
            }
        });
        gsonRequest.setTag("approval_check");
        mVolleyRequest.getRequestQueue().cancelAll("approval_check");
        mVolleyRequest.addToRequestQueue(gsonRequest);
    }

    /**
     * uptFinalLogin is called first, while isDetory is still false, so its request gets queued
     * before the activities are finished and MainActivity starts.
     */
    void gotoHome() {
        uptFinalLogin();
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    /**
     * The approval status travels to the next screen as the "approval_status" string extra.
     */
    void gotoRuleOfRecognition(String approval_status) {
        AppManager.getAppManager().finishActivity();
        Intent intent = new Intent(SplashActivity.this, RuleOfRecognitionActivity.class);
        intent.putExtra("approval_status", approval_status);
        startActivity(intent);
    }

}
