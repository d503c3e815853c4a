/*
 * Static helpers that show CustomDialog popups and send Volley GsonRequests to the members and
 * common API actions, then react to the replies. Each request builds its URL with UrlBuilder from
 * "c" and "a" plus IDs from the config store. It is tagged with its action name, and any queued
 * request with the same tag is cancelled before it is added, so only the newest request of each
 * kind stays queued. Replies are acted on only when their error field is "0". Any exception in a
 * handler is caught and printed. Dialogs and navigation use AppManager's current activity at the
 * time the reply arrives, not at the time the request was sent.
 */
package me.jalvator.thanks.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.RuleOfRecognitionActivity;
import me.jalvator.thanks.activity.SettingActivity;
import me.jalvator.thanks.activity.TopActivity;
import me.jalvator.thanks.entity.ChkStatus;
import me.jalvator.thanks.entity.ChkStatusResponse;
import me.jalvator.thanks.entity.MaintenanceInfo;
import me.jalvator.thanks.entity.MaintenanceResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.SystemUtil;
import me.jalvator.thanks.volley.UrlBuilder;

public class RecognizedDialog {

    /**
     * Tapping anywhere on the inflated content dismisses the dialog, and so does a touch outside
     * it.
     */
    public static void addTeamDialog(Context mContext) {

        final CustomDialog dialog = new CustomDialog(mContext, R.style.DialogStyle);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v;
        v = inflater.inflate(R.layout.dialog_addteam_layout, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Touching outside does not close this dialog. The OK button dismisses it first and then calls
     * the optional listener with the button as its view.
     */
    public static void logoutDialog(Context mContext, final View.OnClickListener mOnClickListener) {

        final CustomDialog dialog = new CustomDialog(mContext, R.style.DialogStyle);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v;
        v = inflater.inflate(R.layout.dialog_logout_layout, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button b = (Button) v.findViewById(R.id.btn_ok);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);

                }

            }
        });
    }


    /**
     * 申請確認api
     */
    public static void approvalCheck() {
        // When the reply has no error and approval_status is anything other than "1",
        // RuleOfRecognitionActivity is opened with that status. A null status throws inside the
        // try and is only printed.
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
                try {

                    if ("0".equals(response.getResult().getError())) {
                        String status = response.getResult().getApproval_status();

                        if (!status.equals("1")) {
                            gotoRuleOfRecognition(status);
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:"+error.getMessage());
            }
        });
        request.setTag("approval_check");
        // A still-pending approval_check is dropped, so two quick calls produce only one reply.
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("approval_check");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);

    }


    static void gotoRuleOfRecognition(String status) {
        // The current activity is both the Intent's context and the one that starts the screen, so
        // it must not be null when the reply arrives.
        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), RuleOfRecognitionActivity.class);
        intent.putExtra("approval_status", status);
        AppManager.getAppManager().currentActivity().startActivity(intent);

    }


    /**
     * ステータス確認api
     */
    public static void chkStatus() {

        // Only the first entry of the reply list is checked, and an empty list throws and is
        // printed. Status "2" with a valid team count of "0" is checked before status "2" with a
        // current team status of "0". Both branches show the logout dialog, whose OK button goes
        // to SettingActivity. Status "9" instead clears the stored session and goes to
        // TopActivity.
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "status_chk");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));

        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest<ChkStatusResponse> request = new GsonRequest<ChkStatusResponse>(url, ChkStatusResponse.class, null, new Response.Listener<ChkStatusResponse>() {
            @Override
            public void onResponse(ChkStatusResponse response) {
                try {

                    if ("0".equals(response.getResult().getError())) {
                        ChkStatus chkStatus = response.getResult().getList().get(0);

                        if (chkStatus.getStatus().equals("2") && chkStatus.getValid_team_cnt().equals("0")) {//全部チームがログアウトの場合
                            logoutDialog(AppManager.getAppManager().currentActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // SettingActivity is started only when it is not already the
                                    // current screen, so a second copy is not stacked on top.
                                    if (!AppManager.getAppManager().currentActivity().getClass().equals(SettingActivity.class)) {
                                        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), SettingActivity.class);
                                        AppManager.getAppManager().currentActivity().startActivity(intent);
                                    }
                                }
                            });

                        } else if (chkStatus.getStatus().equals("2") && chkStatus.getCurrent_team_status().equals("0")) {//カレントチームがログアウトの場合

                            logoutDialog(AppManager.getAppManager().currentActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!AppManager.getAppManager().currentActivity().getClass().equals(SettingActivity.class)) {
                                        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), SettingActivity.class);
                                        AppManager.getAppManager().currentActivity().startActivity(intent);
                                    }
                                }
                            });
                        } else if (chkStatus.getStatus().equals("9")) {
                            gotoTopActivity();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:"+error.getMessage());
            }
        });
        request.setTag("status_chk");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("status_chk");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);

    }

    static void gotoTopActivity() {
        // Config data and theme info are cleared before TopActivity starts, so the new screen
        // begins with no stored member or theme.
        ThanksApplication.getConfigInfo().clearData();
        ThanksApplication.getThemeTool().clearThemeInfo(AppManager.getAppManager().currentActivity());
        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), TopActivity.class);
        AppManager.getAppManager().currentActivity().startActivity(intent);
    }

    /**
     * 最終ログイン更新通知API
     */
    public static void uptFinalLogin() {

        // Reports the member, shop, device type and launch type. The model and OS version are
        // added only when non-null and non-empty. The reply is only logged, and errors are
        // ignored.
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "upt_final_login");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));

        builder.put("active_type", "2");//アクティブ種別 2：起動

        builder.put("device_type", "2"); //device_type 2:Android

        String model = SystemUtil.getSystemModel();
        if (model != null && !model.equals("")) {
            builder.put("model_number", model);

        }
        String version = SystemUtil.getSystemVersion();
        if (version != null && !version.equals("")) {
            builder.put("os_version", version);

        }
        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {
            @Override
            public void onResponse(RegMailResponse response) {
                try {
                    KLog.i("error:" + response.getResult().getError()+" response="+response.toString());

                    "0".equals(response.getResult().getError());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag("upt_final_login");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("upt_final_login");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);
    }

    /**
     * The "os" parameter is fixed to "2". When the reply has no error and maintenance_type is "1",
     * the maintenance dialog is shown with the reply's title and message.
     */
    public static void maintenance_chk() {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "common");
        builder.put("a", "maintenance_chk");
        builder.put("os", "2");


        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest<MaintenanceResponse> request = new GsonRequest<MaintenanceResponse>(url, MaintenanceResponse.class, null, new Response.Listener<MaintenanceResponse>() {
            @Override
            public void onResponse(MaintenanceResponse response) {
                try {

                    if ("0".equals(response.getResult().getError())) {
                        MaintenanceInfo info = response.getResult().getMsg();
                        if (info.getMaintenance_type().equals("1")) {
                            MaintenanceDialog(AppManager.getAppManager().currentActivity(), response.getResult().getMsg());

                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:"+error.getMessage());
            }
        });
        request.setTag("maintenance_chk");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("maintenance_chk");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);

    }

    public static void MaintenanceDialog(Context mContext, MaintenanceInfo info) {

        // Both outside touch and cancel are turned off, and nothing in this method dismisses the
        // dialog, so it stays on screen once shown.
        final CustomDialog dialog = new CustomDialog(mContext, R.style.DialogStyle);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v;
        v = inflater.inflate(R.layout.dialog_maintenance_layout, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView title = (TextView) v.findViewById(R.id.dialog_title);
        TextView msg = (TextView) v.findViewById(R.id.dialog_msg);

        title.setText(info.getTitle());
        msg.setText(info.getMessage());

        dialog.setCancelable(false);
    }

}
