/*
 * Shows a status screen for an account whose approval is pending ("0") or refused ("9"), and lets
 * the user act on it. The status arrives as the "approval_status" intent extra and is kept in
 * approvalStatus; setMsg1Tv turns it into the message text, and approvalCheck later overwrites it
 * from the server. One click listener serves the header and all three buttons. Update re-queries
 * the status through a Volley request and opens MainActivity once it becomes "1"; approval-again
 * sends a re-request and locks its button; login goes to TopActivity. Both requests take the
 * member and shop ids from the app config and cancel any pending request with the same tag before
 * queueing.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class RuleOfRecognitionActivity extends BaseActivity {
    TextView msg1Tv;
    Button updateBtn;
    Button loginBtn;
    Button approvalAgainBtn;
    /**
     * Status code compared in setMsg1Tv: "9" means refused and "0" means not yet reviewed, while
     * approvalCheck treats "1" as approved.
     */
    String approvalStatus = "0";
    final String REFUSE = "9";
    final String UNRECOGNIZED = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and replaces the "0" default, so the extra must be present:
        // setMsg1Tv calls equals on this value.
        approvalStatus = getIntent().getStringExtra("approval_status");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContent(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = layoutInflater.inflate(R.layout.activity_rule_of_r_layout, viewGroup, false);

        msg1Tv = (TextView) contentView.findViewById(R.id.tv_rule_ofr_msg1);
        updateBtn  = (Button) contentView.findViewById(R.id.btn_update_layout);
        loginBtn  = (Button) contentView.findViewById(R.id.btn_login_layout);
        approvalAgainBtn = (Button) contentView.findViewById(R.id.btn_approval_again_layout);
        // Runs only after msg1Tv is bound, because setMsg1Tv writes into it.
        setMsg1Tv();
        updateBtn.setOnClickListener(mOnClickListener);
        loginBtn.setOnClickListener(mOnClickListener);
        approvalAgainBtn.setOnClickListener(mOnClickListener);
        return contentView;
    }

    @Override
    public void OtherPartTheme() {

    }

    @Override
    public void leftThemeRefresh() {

    }

    @Override
    protected View onCreateHeader(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View header = layoutInflater.inflate(R.layout.header_back_text, viewGroup, false);
        leftBtn = (ImageButton) header.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        // The back button is wired to the shared listener but hidden, so leaving this screen goes
        // through onBackPressed instead.
        leftBtn.setVisibility(View.GONE);
        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(R.string.mail_validation_title);
        return header;
    }

    /**
     * Any status other than "9" or "0" leaves the text as the layout set it.
     */
    void setMsg1Tv() {
        if (approvalStatus.equals(REFUSE)) //拒绝认可
            msg1Tv.setText(R.string.ruleof_login_refuse);
        else if (approvalStatus.equals(UNRECOGNIZED)) //申请认可还未审核
            msg1Tv.setText(R.string.ruleof_unrecognized);
    }


    void approvalAgainHandler() {
        // Stays disabled while the request runs so the re-request cannot be sent twice; each
        // outcome path below enables it again.
        approvalAgainBtn.setEnabled(false);
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "approval_again");
        // Member and shop ids come from the stored config, so this request relies on them having
        // been saved earlier.
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> jsonRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        try {
                            // An error value of "0" means success; a null result throws here and
                            // lands in the catch below.
                            if ("0".equals(response.getResult().getError())) {
                                Handler mHandler = new Handler(getMainLooper());
                                Runnable mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        approvalAgainBtn.setEnabled(true);
                                    }
                                };
                                // After a successful re-request the button stays disabled for
                                // 30000 ms (30 seconds), then the runnable enables it again on the
                                // main thread.
                                mHandler.postDelayed(mRunnable, 30000);

                            } else {
                                // On a server-reported error, the server's message is shown and
                                // the button is usable again at once.
                                toast(response.getResult().getMsg());
                                approvalAgainBtn.setEnabled(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                            approvalAgainBtn.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // Network or parse failures reported by Volley show request_failed, unlike
                        // exceptions inside onResponse, which show request_error.
                        toast(ThanksApplication.getConfigInfo().request_failed);
                        approvalAgainBtn.setEnabled(true);
                    }
                });
        jsonRequest.setTag("approval_again");
        // Cancelling by tag first drops any earlier approval_again request still queued, so only
        // the newest one delivers a callback.
        mVolleyRequest.getRequestQueue().cancelAll("approval_again");
        // 添加到请求队列中
        mVolleyRequest.addToRequestQueue(jsonRequest);
    }

    void approvalCheck() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "approval_check");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> jsonRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        try {
                            if ("0".equals(response.getResult().getError())) {
                                // The server value replaces the one from the intent, so later
                                // calls to setMsg1Tv reflect it; if it is null, the equals call
                                // below throws and the catch shows request_error.
                                approvalStatus = response.getResult().getApproval_status();
                                // Example: "1" opens MainActivity, "9" switches the text to the
                                // refusal message, "0" to the pending one, and any other value
                                // leaves the text unchanged.
                                if (approvalStatus.equals("1")) //审核通过
                                    gotoHome();
                                else
                                    setMsg1Tv();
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
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        toast(ThanksApplication.getConfigInfo().request_failed);
                    }
                });
        jsonRequest.setTag("approval_check");
        mVolleyRequest.getRequestQueue().cancelAll("approval_check");
        // 添加到请求队列中
        mVolleyRequest.addToRequestQueue(jsonRequest);
    }

    void loginHandler() {
        // Finishes through AppManager first, then opens TopActivity.
        AppManager.getAppManager().finishActivity();
        Intent intent = new Intent(this,TopActivity.class);
        startActivity(intent);
    }

    void updateHandler() {
        approvalCheck();
    }

    void gotoHome() {
        // Starts MainActivity without finishing this screen.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.btn_update_layout:
                    updateHandler();
                    break;
                case R.id.btn_login_layout:
                    loginHandler();
                    break;
                case R.id.btn_approval_again_layout:
                    approvalAgainHandler();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back finishes every activity tracked by AppManager rather than only this screen.
        AppManager.getAppManager().finishAllActivity();
    }
}
