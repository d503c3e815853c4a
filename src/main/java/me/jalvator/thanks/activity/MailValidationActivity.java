/*
 * Shows the signed-in member's registered mail address and lets them request a verification mail
 * or open the address-change screen. The address is fetched again on each onResume, so returning
 * from EmailChangeActivity shows the current value. Each of the two server calls shows its own
 * LoadingDialog, which the response and error listeners dismiss. Each call also cancels any
 * pending request with the same tag before it is queued.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class MailValidationActivity extends BaseActivity {

    Button mailValidationBtn;
    Button emailChangeBtn;
    TextView msg1Tv;
    /**
     * Dialog of the newest address request. Volley delivers no callback for a cancelled request,
     * so this reference is the only way to dismiss the dialog of a request that a later call
     * replaced.
     */
    private LoadingDialog mAddressDialog;

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.activity_mail_validation_layout, container, false);
        msg1Tv = (TextView) content.findViewById(R.id.tv_mail_validation_msg1);
        mailValidationBtn = (Button) content.findViewById(R.id.btn_mail_validation_layout);
        emailChangeBtn = (Button) content.findViewById(R.id.btn_email_change_layout);
        // Both buttons and the header back button share one listener, which dispatches on view id.
        mailValidationBtn.setOnClickListener(mOnClickListener);
        emailChangeBtn.setOnClickListener(mOnClickListener);
        return content;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View header = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) header.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);

        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(R.string.mail_validation_title);
        return header;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.btn_mail_validation_layout:
                    mailValidationHandle();
                    break;
                case R.id.btn_email_change_layout:
                    emailChangeHandle();
                    break;
            }
        }
    };

    /**
     * Appends the address to the localized prefix; a null address would be appended as the text
     * "null".
     */
    void setMailAddressView(String mail) {
        msg1Tv.setText(getString(R.string.mail_validation_msg1) + mail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMailAddress();
    }

    /**
     * Shows a loading dialog, asks the server for the member's mail address, and puts it into the
     * message view. An error code other than "0" or a failed request shows a toast instead.
     */
    void getMailAddress() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "get_mail_address");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(
                url,
                RegMailResponse.class,
                null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse data) {
                        // The dialog is dismissed before the result is parsed, so it closes even
                        // when parsing throws.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        try {
                            if ("0".equals(data.getResult().getError())) {
                                setMailAddressView(data.getResult().getEmail());
                            } else {
                                toast(data.getResult().getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        toast(ThanksApplication.getConfigInfo().request_failed);
                    }
                }
        );
        request.setTag("get_mail_address");
        // A newer request with the same tag cancels one still pending, and its dialog is dismissed.
        if (mAddressDialog != null && mAddressDialog.isShowing())
            mAddressDialog.dismiss();
        mAddressDialog = dialog;
        mVolleyRequest.getRequestQueue().cancelAll("get_mail_address");
        mVolleyRequest.addToRequestQueue(request);
    }

    void emailChangeHandle() {
        Intent intent = new Intent(this, EmailChangeActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the server to send a verification mail to the member's address. Each tap shows a new
     * dialog and cancels any pending mail_auth request.
     */
    void mailValidationHandle() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "mail_auth");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(
                url,
                RegMailResponse.class,
                null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse data) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        try {
                            if ("0".equals(data.getResult().getError())) {

                            } else {

                            }
                            // The server's message is shown whatever the error code, so both
                            // outcomes are reported through it.
                            toast(data.getResult().getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        toast(ThanksApplication.getConfigInfo().request_failed);
                    }
                }
        );
        request.setTag("mail_auth");
        mVolleyRequest.getRequestQueue().cancelAll("mail_auth");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * Colours both buttons only when the theme supplies a non-empty colour code. Color.parseColor
     * throws IllegalArgumentException for a code it cannot read. The buttons must already exist,
     * so this relies on onCreateContent having run.
     */
    @Override
    public void OtherPartTheme() {
        if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !"".equals(mThemeTool.getThemeInfo().getTheme_color_code())) {
            mailValidationBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            emailChangeBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }
    }
}
