/*
 * First registration step: it collects an email and password, posts them as a reg_mail request,
 * and on success stores the returned member id in config and opens Register1Activity. Below the
 * fields, a text view shows the terms and privacy policy names as two underlined, clickable links.
 * Each link opens WebFragmentActivity with its own page and title, and the agreement sentence
 * follows the links. The member id saved here is what Register2Fragment later sends as member_id.
 */
package me.jalvator.thanks.fragment.regisiter;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import me.jalvator.thanks.activity.Register1Activity;
import me.jalvator.thanks.activity.WebFragmentActivity;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.InternetUtils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class RegisterFragment extends BaseFragment {
    EditText emailEt;
    EditText passwordEt;
    TextView regisiterArgeeTv;
    Button nextBtn;
    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register_layout, container, false);
        emailEt = (EditText) contentView.findViewById(R.id.et_regisiter_email_address);
        passwordEt = (EditText) contentView.findViewById(R.id.et_regisiter_password);
        regisiterArgeeTv = (TextView) contentView.findViewById(R.id.tv_register_argee);
        // Must run after regisiterArgeeTv is found, since it writes spans into that view.
        initRegisiterArgee();
        nextBtn = (Button) contentView.findViewById(R.id.btn_regisiter_layout);
        nextBtn.setOnClickListener(mOnClickListener);
        return contentView;
    }

    void initRegisiterArgee() {
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // links would render but not respond.
        regisiterArgeeTv.setMovementMethod(LinkMovementMethod.getInstance());
        regisiterArgeeTv.setText(addClickablePart(), TextView.BufferType.SPANNABLE);
    }

    private SpannableStringBuilder addClickablePart() {
        StringBuilder builder = new StringBuilder();
        builder.append("利用規約、");
        builder.append("プライバシーポリシー");
        builder.append("、");
        // Trims the trailing separator: the builder holds 利用規約、プライバシーポリシー、 and the substring up to
        // its last 、 keeps both names joined by a single 、.
        final String groupName = builder.substring(0, builder.lastIndexOf("、"));
        final SpannableStringBuilder sp = new SpannableStringBuilder("");
        sp.append(groupName);
        // Splitting on 、 yields the two link names, and each is then located in groupName to get
        // its span range.
        final String[] arrys = groupName.split("、");
        if (arrys.length > 0) {
            for (int i = 0; i < arrys.length; i++) {
                final String name = arrys[i];
                // indexOf returns the first match, which gives correct ranges only while no name
                // repeats or contains another. Example: 利用規約 spans 0 to 4; プライバシーポリシー starts at 5
                // (four characters plus the separator) and, being ten characters long, ends at 15.
                int startIndex = groupName.indexOf(name);
                int endIndex = name.length() + startIndex;
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(getActivity(), WebFragmentActivity.class);
                        // Any name other than 利用規約 opens the privacy policy page, so the else
                        // branch serves the second link.
                        if (name.equals("利用規約")) {
                            intent.putExtra("url", "https://app.example/termsofuse.html");
                            intent.putExtra("title", "利用規約");
                        } else {
                            intent.putExtra("url", "https://app.example/privacypolicy.html");
                            intent.putExtra("title", "プライバシーポリシー");
                        }
                        getActivity().startActivity(intent);

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Replaces the span's default link color with the app's green and keeps
                        // the underline.
                        ds.setColor(getActivity().getResources().getColor(R.color.green_btn_color));
                        ds.setUnderlineText(true);
                    }
                }, startIndex, endIndex, 0);
            }

        }
        // The agreement sentence is appended after the spans are set, so it stays plain,
        // unclickable text.
        return sp.append("に\n同意して登録します");
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View headerView = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) headerView.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        leftBtn.setImageResource(R.drawable.navbar_barbtn_back);

        TextView title = (TextView) headerView.findViewById(R.id.title);
        title.setText(R.string.register_top);

        return headerView;
    }

    @Override
    public void leftThemeRefresh() {

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                // Back only finishes the current activity; unlike Register2Fragment, it does not
                // reopen TopActivity.
                AppManager.getAppManager().finishActivity();


            } else if (id == R.id.btn_regisiter_layout) {
                registerBtn();
            }
        }
    };


    void registerBtn() {

        String email = emailEt.getText().toString();
        String password = passwordEt.getText().toString();

        // Email is checked before password, so an empty email stops the method before the password
        // is checked. Whenever checkXX returns true, no dialog is shown and nothing is sent.
        if (checkXX(TextUtils.isEmpty(email), "メールアドレス")) return;
        if (checkXX(TextUtils.isEmpty(password), "パスワード")) return;

        // A local final dialog captured by both callbacks, so each tap gets and closes its own.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();

        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "reg_mail");
        builder.put("email", email);
        builder.put("password",password);
        // the parameters, the password among them, are posted as a form and stay out of the url
        String url = InternetUtils.buildUrl(null);
        KLog.i("request:reg_mail");

        // A POST that sends builder.mMap as the form parameters to the url from InternetUtils.
        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(Request.Method.POST, url, builder.mMap, RegMailResponse.class, new Response.Listener<RegMailResponse>() {
            @Override
            public void onResponse(RegMailResponse response) {
                // Dismissed before parsing, so the dialog closes on every outcome, an exception
                // included.
                if(dialog != null && dialog.isShowing())
                    dialog.dismiss();
                try {
                    KLog.i("error:" + response.getResult().getError() + " response=" +  response.toString());
                    if("0".equals(response.getResult().getError())) {
                        // Stored under key_member_id, the config key that Register2Fragment reads
                        // when it builds its reg_shop and approval_check urls.
                        ThanksApplication.getConfigInfo().putString("key_member_id", response.getResult().getMember_id());


                        Intent intent = new Intent(getActivity(), Register1Activity.class);
                        startActivity(intent);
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
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if(dialog != null && dialog.isShowing())
                    dialog.dismiss();
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });

        request.setTag("reg_mail");


        // Cancels any pending reg_mail request, so after repeated taps only the newest request's
        // callbacks run.
        mVolleyRequest.getRequestQueue().cancelAll("reg_mail");

        mVolleyRequest.addToRequestQueue(request);
    }

}
