/*
 * Second registration step: it links the member stored in config to a shop, using an auth code the
 * user types, then asks the server for that shop's approval status and routes to the home screen
 * or the approval screen. A tap on the next button runs registerBtn, which shows a loading dialog
 * and queues a reg_shop GET. On success it saves the shop id and status and chains into
 * approvalCheck, which shares the same dialog field and closes it when its own response or error
 * arrives. The back button finishes the current activity and starts TopActivity when AppManager
 * tracks none.
 */
package me.jalvator.thanks.fragment.regisiter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.RuleOfRecognitionActivity;
import me.jalvator.thanks.activity.TopActivity;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class Register2Fragment extends BaseFragment {

    EditText shopEt;
    Button nextBtn;
    /**
     * Kept as a field, not a local, because the dialog opened in registerBtn must still be
     * reachable from approvalCheck's callbacks, which close it after the second request.
     */
    LoadingDialog dialog;

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_register2_layout, container, false);

        shopEt = (EditText) contentView.findViewById(R.id.et_register_shopid);
        nextBtn = (Button) contentView.findViewById(R.id.btn_regisiter_layout);
        // The header back button uses this same listener, so onClick dispatches on the view id.
        nextBtn.setOnClickListener(mOnClickListener);

        return contentView;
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

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Finishes the activity AppManager treats as current; if AppManager then holds no
            // TopActivity, one is started so the user lands there.
            if (id == R.id.back) {
                AppManager.getAppManager().finishActivity();
                if (AppManager.getAppManager().getActivity(TopActivity.class) == null){
                    Intent intent = new Intent(getActivity(), TopActivity.class);
                    startActivity(intent);
                }

            } else if (id == R.id.btn_regisiter_layout) {
                registerBtn();
            }
        }
    };


    void registerBtn() {

        // A fresh dialog is made on each tap and the field is overwritten, so the callbacks below
        // dismiss whichever dialog the latest tap opened.
        dialog = new LoadingDialog(getActivity());
        if (dialog != null && !dialog.isShowing())
            dialog.show();

        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "reg_shop");
        // member_id comes from config, where RegisterFragment stores it after reg_mail succeeds;
        // the auth code is sent exactly as typed, with no empty check here.
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_auth_code", shopEt.getText().toString());
        builder.put("device_type", "2");
        builder.put("device_id",ThanksApplication.getConfigInfo().getToken(getActivity()));
        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {
            @Override
            public void onResponse(RegMailResponse response) {
                try {
                    KLog.i("error:" + response.getResult().getError() + " response=" +  response.toString());
                    // The server signals success with error "0"; any other value, null included,
                    // goes to the message toast, and a null result throws into the catch below.
                    if ("0".equals(response.getResult().getError())) {
                        // Saved before approvalCheck runs because that method reads key_shop_id
                        // back from config to build its url.
                        ThanksApplication.getConfigInfo().putString("key_shop_id", response.getResult().getShop_id());
                        ThanksApplication.getConfigInfo().putString("key_status", "2");


                        ThemeTool.getThemeInfoData();//取得店铺主题信息


                        approvalCheck();//审批
                        // the dialog stays open until the approval check finishes
                        return;

                    } else {
                        toast(response.getResult().getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(ThanksApplication.getConfigInfo().request_error);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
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

        request.setTag("reg_shop");
        // 25000 ms per attempt, with Volley's default retry count and backoff multiplier, in place
        // of the library's 2500 ms default timeout.
        request.setRetryPolicy(
                new DefaultRetryPolicy(25000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // Cancelling queued requests with the same tag first means a repeated tap leaves only the
        // newest reg_shop request whose callbacks still run.
        mVolleyRequest.getRequestQueue().cancelAll("reg_shop");

        mVolleyRequest.addToRequestQueue(request);

    }

    void approvalCheck() {

        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "approval_check");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {
            @Override
            public void onResponse(RegMailResponse response) {
                // Dismissed up front, so every outcome below, whether success, server error or
                // exception, leaves the dialog closed.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                try {
                    if ("0".equals(response.getResult().getError())) {
                        // 判断申请进度
                        String status = response.getResult().getApproval_status();
                        // Status "1" goes home; any other value goes to the approval screen with
                        // that value passed along. A null status throws here and ends in the
                        // request_error toast.
                        if (status.equals("1")) {
                            gotoHome();
                        } else {
                            gotoRuleOfRecognition(status);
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
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        // No retry policy is set here, so this request uses Volley's default timeout and retries.
        request.setTag("approval_check");
        mVolleyRequest.getRequestQueue().cancelAll("approval_check");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * 去到Home页面
     */
    void gotoHome() {
        // Every activity AppManager tracks is finished first, so those screens are not left behind
        // MainActivity.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * 去到审批页面
     */
    void gotoRuleOfRecognition(String status) {
        Intent intent = new Intent(getActivity(), RuleOfRecognitionActivity.class);
        // The raw status string is passed as is, under the extra key approval_status.
        intent.putExtra("approval_status", status);
        startActivity(intent);
    }

}
