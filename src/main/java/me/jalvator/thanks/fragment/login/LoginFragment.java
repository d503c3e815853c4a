/*
 * Signs a member in and routes them by account status. loginBtn checks that both fields are
 * filled, shows a LoadingDialog and posts the credentials with device details; on success it saves
 * the member id, shop id, notification flags and status to the app config. Status "0" and "1" open
 * the two registration steps, while "2" chains into approvalCheck, which reads the ids just saved
 * and opens either the main screen or the recognition rules screen. Both requests share the dialog
 * field, so the dialog stays up across the chain and is dismissed by whichever callback ends the
 * flow.
 */
package me.jalvator.thanks.fragment.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.Register1Activity;
import me.jalvator.thanks.activity.Register2Activity;
import me.jalvator.thanks.activity.RuleOfRecognitionActivity;
import me.jalvator.thanks.activity.WebFragmentActivity;
import me.jalvator.thanks.entity.LoginResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.InternetUtils;
import me.jalvator.thanks.util.SystemUtil;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class LoginFragment extends BaseFragment {
    EditText emailEt;
    EditText passwordEt;
    TextView passwordForgottenTv;
    Button loginBtn;
    /**
     * One dialog per login attempt, shown by loginBtn and dismissed by the login or approval
     * callbacks.
     */
    LoadingDialog dialog;

    /**
     * One listener serves the login button, the password link and the header back button, telling
     * them apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it;
            switch (v.getId()) {
                case R.id.btn_login_layout:
                    //ログイン
                    loginBtn();
                    break;
                case R.id.tv_password_forgotten:
                    //パスワードを忘れた方はこちら
                    it = new Intent(LoginFragment.this.getActivity(), WebFragmentActivity.class);
                    it.putExtra("url", "https://app.example/user/remind");
                    it.putExtra("title", getString(R.string.password_forgotten));
                    startActivity(it);
                    break;
                case R.id.back:
                    // Back closes the current activity through AppManager.
                    AppManager.getAppManager().finishActivity();
                    break;
            }
        }
    };

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_layout, container, false);
        emailEt = (EditText) root.findViewById(R.id.et_login_email_address);
        passwordEt = (EditText) root.findViewById(R.id.et_login_password);


        passwordForgottenTv = (TextView) root.findViewById(R.id.tv_password_forgotten);
        loginBtn = (Button) root.findViewById(R.id.btn_login_layout);
        passwordForgottenTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        passwordForgottenTv.getPaint().setAntiAlias(true);//抗锯齿
        passwordForgottenTv.setOnClickListener(mOnClickListener);
        loginBtn.setOnClickListener(mOnClickListener);


        return root;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.header_back_text, container, false);
        // The header back button reuses mOnClickListener and is handled by its R.id.back case.
        leftBtn = (ImageButton) root.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        leftBtn.setImageResource(R.drawable.navbar_barbtn_back);
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(R.string.login_title);
        return root;
    }

    /**
     * Left empty: the header back icon is set once in onCreateHeader.
     */
    @Override
    public void leftThemeRefresh() {

    }

    void loginBtn() {
        String email;
        String password;
        email = emailEt.getText().toString();
        password = passwordEt.getText().toString();
        // The login stops whenever checkXX returns true for an empty field; the email is checked
        // before the password, so an empty email is reported first.
        if (checkXX(TextUtils.isEmpty(email), "メールアドレス")) {
            return;
        }
        if (checkXX(TextUtils.isEmpty(password), "パスワード")) {
            return;
        }
        // A new dialog is created for each attempt and shown before the request is queued.
        dialog = new LoadingDialog(getActivity());
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        UrlBuilder mUrlBuilder = new UrlBuilder();
        mUrlBuilder.put("c", "members");
        mUrlBuilder.put("a", "login");
        mUrlBuilder.put("email", email);
        mUrlBuilder.put("password", password);
        mUrlBuilder.put("device_type", "2");
        // The device token, model and OS version go with the login; model and version are added
        // only when non-null and non-empty.
        mUrlBuilder.put("device_id", ThanksApplication.getConfigInfo().getToken(getActivity()));
        String isModel = SystemUtil.getSystemModel();
        if (null != isModel && !isModel.equals("")) {
            mUrlBuilder.put("model_number", isModel);
        }
        String osVersion = SystemUtil.getSystemVersion();
        if (null != osVersion && !osVersion.equals("")) {
            mUrlBuilder.put("os_version", osVersion);
        }
        // The parameters, the password among them, are posted as a form and stay out of the url
        String url = InternetUtils.buildUrl(null);
        KLog.i("url: login request");
        // Sends mUrlBuilder.mMap as the form body of a POST.
        GsonRequest<LoginResponse> mGsonRequest = new GsonRequest<LoginResponse>(Request.Method.POST, url, mUrlBuilder.mMap, LoginResponse.class, new Response.Listener<LoginResponse>() {

            @Override
            public void onResponse(LoginResponse response) {

                try {
                    if ("0".equals(response.getResult().getError())) {
                        // The member and shop ids saved here are read back by approvalCheck and by
                        // later requests, such as the diary list's.
                        ThanksApplication.getConfigInfo().putString("key_member_id", response.getResult().getMember_info().getMember_id());
                        ThanksApplication.getConfigInfo().putString("key_shop_id", response.getResult().getMember_info().getShop_id());
                        ThemeTool.getThemeInfoData();
                        ThanksApplication.getConfigInfo().putInt("key_point_sp_flg", response.getResult().getMember_info().getPoint_sp_flg());

                        // Each push flag is true when the server's notice flag is "0"; for
                        // example, thanks_notice_flg "0" stores key_push_flag as true. A null flag
                        // throws, and the catch below reports it as a request error.
                        ThanksApplication.getConfigInfo().putBoolean("key_push_flag", response.getResult().getMember_info().getThanks_notice_flg().equals("0"));
                        ThanksApplication.getConfigInfo().putBoolean("key_push_notice_flag", response.getResult().getMember_info().getBirthday_notice_flg().equals("0"));
                        ThanksApplication.getConfigInfo().putBoolean("key_push_diary_flag", response.getResult().getMember_info().getDiary_notice_flg().equals("0"));


                        String status = response.getResult().getMember_info().getStatus();
                        ThanksApplication.getConfigInfo().putString("key_status", status);
                        // Status "0" and "1" open the first and second registration screens, and
                        // "2" needs the approval check; any other status opens nothing, and the
                        // dialog is then dismissed.
                        if (status.equals("0")) {
                            Intent it = new Intent(LoginFragment.this.getActivity(), Register1Activity.class);
                            startActivity(it);
                        } else if (status.equals("1")) {
                            Intent it = new Intent(LoginFragment.this.getActivity(), Register2Activity.class);
                            startActivity(it);
                        } else if (status.equals("2")) {
                            // Returning here skips the dismiss below, so the dialog stays shown
                            // until approvalCheck's callbacks close it.
                            approvalCheck();
                            return;
                        }
                    } else {
                        toast(response.getResult().getMsg());
                    }
                } catch (Exception e) {
                    // Any failure while reading the response, such as a missing result or
                    // member_info, shows the generic request error.
                    e.printStackTrace();
                    toast(ThanksApplication.getConfigInfo().request_error);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Reached on success with any status other than "2", after a server error message,
                // and after an exception; the isShowing check makes a second dismiss harmless.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                KLog.i("onErrorResponse, error:" + e.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        mGsonRequest.setTag("login");
        // Cancelling by the same tag drops an earlier login still in flight, so a double tap
        // produces one set of callbacks.
        mVolleyRequest.getRequestQueue().cancelAll("login");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    /**
     * Runs only after a status "2" login and sends the ids stored by that login as a GET query.
     */
    void approvalCheck() {

        UrlBuilder mUrlBuilder = new UrlBuilder();
        mUrlBuilder.put("c", "members");
        mUrlBuilder.put("a", "approval_check");
        mUrlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        mUrlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = mUrlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> mGsonRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {

            @Override
            public void onResponse(RegMailResponse response) {
                // The dialog is closed before the result is read, so it goes away even if parsing
                // fails.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if ("0".equals(response.getResult().getError())) {
                        String isStatus = response.getResult().getApproval_status();
                        // Approval status "1" opens the main screen; any other value is passed on
                        // to the rules screen.
                        if (isStatus.equals("1")) {
                            gotoHome();
                        } else {
                            gotoRuleOfRecognition(isStatus);
                        }
                    } else {
                        toast(response.getResult().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(ThanksApplication.getConfigInfo().request_error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                KLog.i("onErrorResponse, error:" + e.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        mGsonRequest.setTag("approval_check");
        mVolleyRequest.getRequestQueue().cancelAll("approval_check");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    void gotoHome() {
        // Activities tracked by AppManager are finished before MainActivity starts.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    void gotoRuleOfRecognition(String isStatus) {
        Intent it = new Intent(getActivity(), RuleOfRecognitionActivity.class);
        // The rules screen receives the raw approval status under "approval_status".
        it.putExtra("approval_status", isStatus);
        startActivity(it);
    }
}
