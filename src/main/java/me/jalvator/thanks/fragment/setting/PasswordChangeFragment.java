/*
 * Changes the member's password once the new entry and the repeated entry are both non-empty and
 * equal. The parameters gathered in a UrlBuilder are never turned into a URL. Instead its mMap is
 * passed to a POST GsonRequest aimed at InternetUtils.buildUrl(null). A LoadingDialog covers the
 * request; on result error "0" the activity is finished and the server's message toasted, while
 * other codes only toast the message. Config values come from the inherited mConfigInfo field
 * rather than ThanksApplication.
 */
package me.jalvator.thanks.fragment.setting;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.InternetUtils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

/**
 * 修改密码
 */
public class PasswordChangeFragment extends BaseFragment{

    /**
     * The first entry; this value is the one sent as the password.
     */
    EditText newPwEt;
    /**
     * Used only to confirm the first entry and never sent.
     */
    EditText againPwEt;
    Button changeBtn;

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_change_layout, container, false);
        newPwEt = (EditText) view.findViewById(R.id.et_new_password);
        againPwEt = (EditText) view.findViewById(R.id.et_again_input);
        changeBtn = (Button) view.findViewById(R.id.btn_change_pw);
        changeBtn.setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.password_change);
        return view;
    }

    View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                AppManager.getAppManager().finishActivity();
            } else if (id == R.id.btn_change_pw) {
                changePwHandle();
            }
        }
    };

    /**
     * Checks run in order and each returns on failure: new entry empty, repeat entry empty, then
     * mismatch. For example, "abc" and "abd" pass both emptiness checks and stop at equals with
     * the two_input_same toast.
     */
    void changePwHandle(){
        String pw_new = newPwEt.getText().toString();
        if (checkXX(TextUtils.isEmpty(pw_new),getString(R.string.new_pw))){
            return;
        }
        String pw_again = againPwEt.getText().toString();
        if (checkXX(TextUtils.isEmpty(pw_again), getString(R.string.again_input))){
            return;
        }

        // equals is exact, so differences in case or trailing spaces count as a mismatch and
        // nothing is sent.
        if (!pw_new.equals(pw_again)) {
            toast(getString(R.string.two_input_same));
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "members");
        urlBuilder.put("a", "edit_pw");
        // The member id comes from the inherited mConfigInfo under the same key_member_id the
        // other settings screens use.
        urlBuilder.put("member_id", mConfigInfo.getString("key_member_id"));
        urlBuilder.put("password", pw_new);

        // posted as a form, so the password stays out of the url
        String url = InternetUtils.buildUrl(null);
        // The map passed here still holds c=members, a=edit_pw, member_id and password as the
        // request parameters.
        GsonRequest<RegMailResponse> mGsonRequest = new GsonRequest<RegMailResponse>(Request.Method.POST, url, urlBuilder.mMap, RegMailResponse.class,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse regMailResponse) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            if ("0".equals(regMailResponse.getResult().getError())) {
                                // On success the activity is finished and the server's message is
                                // still shown; both branches toast getMsg and differ only in the
                                // finish call.
                                AppManager.getAppManager().finishActivity();
                                toast(regMailResponse.getResult().getMsg());
                            } else {
                                toast(regMailResponse.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            // A reply whose result is null throws here and shows request_error.
                            e.printStackTrace();
                            toast(mConfigInfo.request_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures land here: the dialog is closed if it is showing, and
                // request_failed is shown.
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                toast(mConfigInfo.request_failed);
            }
        });
        // Tag, cancel, then add, so a second submit while one is pending keeps only the newest
        // edit_pw request.
        mGsonRequest.setTag("edit_pw");
        mVolleyRequest.getRequestQueue().cancelAll("edit_pw");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    @Override
    public void OtherPartTheme() {
        // An empty or null theme color leaves the button unchanged; any other string must be
        // parseable by Color.parseColor, which otherwise throws.
        if (mThemeTool.getThemeInfo().getTheme_color_code()!=null&&!mThemeTool.getThemeInfo().getTheme_color_code().equals("")){
            changeBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }
    }
}
