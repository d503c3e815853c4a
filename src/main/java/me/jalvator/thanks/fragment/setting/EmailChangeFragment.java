/*
 * Changes the member's e-mail address. The button first stops on an empty field through checkXX,
 * then shows a custom confirmation Dialog, and only its confirm button calls changeMail.
 * changeMail puts c=members, a=edit_email, the member id and the field's text into the URL, and
 * shows a LoadingDialog that both callbacks dismiss. On result error "0" the field's text is
 * stored under key_email and the activity is finished through AppManager; any other code toasts
 * the server's message. Network failures and replies that cannot be handled each get their own
 * generic toast.
 */
package me.jalvator.thanks.fragment.setting;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

/**
 * 邮箱改变
 */
public class EmailChangeFragment extends BaseFragment{

    /**
     * Kept as a field so OtherPartTheme can recolor it after onCreateContent assigns it.
     */
    Button changeMailBtn;
    /**
     * Read twice: once when the URL is built and again in the success callback.
     */
    EditText emailET;

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mailchange_layout, container, false);
        changeMailBtn = (Button) view.findViewById(R.id.btn_change_mail);
        changeMailBtn.setOnClickListener(mOnClickListener);
        emailET = (EditText) view.findViewById(R.id.et_email);
        return view;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.mail_change);
        return view;
    }

    /**
     * Back and change-mail clicks share this listener and are told apart by view id; other ids are
     * ignored.
     */
    View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                AppManager.getAppManager().finishActivity();
            } else if (id == R.id.btn_change_mail) {
                changeMailHandler();
            }
        }
    };

    void changeMailHandler(){

        // checkXX receives true when the field is empty, plus the e-mail label; a true return ends
        // the handler before any dialog opens. Only emptiness is tested here, not the address
        // format.
        if (checkXX(TextUtils.isEmpty(emailET.getText().toString()), getString(R.string.e_mail))){
            return;
        }
        // A plain Dialog built from the DialogStyle theme and its own layout. Touching outside it
        // does not close it, so the user has to press yes or no.
        final Dialog mDialog = new Dialog(getActivity(), R.style.DialogStyle);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mail_change_layout, null);
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        // The buttons are looked up and given listeners after show(), while the dialog is already
        // visible.
        Button mBtn_cancel = (Button) dialogView.findViewById(R.id.btn_no);
        Button mBtn_confirm = (Button) dialogView.findViewById(R.id.btn_yes);
        mBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mBtn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before changeMail shows the LoadingDialog, so the two
                // dialogs never overlap.
                mDialog.dismiss();
                changeMail();
            }
        });
    }

    void changeMail(){
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "members");
        urlBuilder.put("a", "edit_email");
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        // The field's current text is added as the email parameter, next to member_id.
        urlBuilder.put("email", emailET.getText().toString());

        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> mGsonRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse regMailResponse) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            if ("0".equals(regMailResponse.getResult().getError())) {
                                //保存邮箱
                                ThanksApplication.getConfigInfo().putString("key_email", emailET.getText().toString());
                                // After a successful change the screen closes; on failure it stays
                                // open with the entered text kept.
                                AppManager.getAppManager().finishActivity();
                            } else {
                                toast(regMailResponse.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when reading the reply throws, e.g. when result is null;
                            // only the generic request_error text is shown.
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures without a usable reply come here; the loading dialog is closed only if
                // it is still showing.
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        // cancelAll on the same tag before queuing drops any earlier edit_email request still
        // pending, so repeated confirms deliver only the latest one.
        mGsonRequest.setTag("edit_email");
        mVolleyRequest.getRequestQueue().cancelAll("edit_email");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    @Override
    public void OtherPartTheme() {
        // Only a non-empty color code is applied; Color.parseColor throws IllegalArgumentException
        // for a value it cannot parse.
        if (mThemeTool.getThemeInfo().getTheme_color_code()!=null&&!mThemeTool.getThemeInfo().getTheme_color_code().equals("")){
            changeMailBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }
    }
}
