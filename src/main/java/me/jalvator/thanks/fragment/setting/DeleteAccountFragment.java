/*
 * Lets a member delete their account. Tapping the delete button opens a yes/no AlertDialog, and
 * only the yes branch calls initDeleteAccount. That method sends a Volley request whose URL
 * UrlBuilder builds from c=members, a=delete_account and the stored member id. A LoadingDialog is
 * shown while the request runs, and each callback dismisses it. A result error of "0" clears the
 * stored config data and the saved theme and starts TopActivity; any other code shows the server's
 * message. The header's back button and the content's delete button share one click listener that
 * branches on view id.
 */
package me.jalvator.thanks.fragment.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import me.jalvator.thanks.activity.TopActivity;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

/**
 * 退会
 */
public class DeleteAccountFragment extends BaseFragment{

    /**
     * Set only in onCreateContent and kept as a field so OtherPartTheme can recolor it.
     */
    Button deleteBtn;

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_layout, container, false);
        deleteBtn = (Button) view.findViewById(R.id.btn_delete_layout);
        deleteBtn.setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.delete_account);
        return view;
    }

    /**
     * The back button and the delete button both use this listener, so the view id picks the
     * action; any other id does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                AppManager.getAppManager().finishActivity();
            } else if (id == R.id.btn_delete_layout) {
                deleteHandler();
            }
        }
    };

    /**
     * Nothing is sent from here; the request starts only from the positive button, and the
     * negative button just closes the dialog.
     */
    void deleteHandler() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is two string resources joined with no separator between them.
        builder.setMessage(getString(R.string.delete_account_btn) + getString(R.string.delete_account_btn1));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The confirmation is dismissed before the request starts, so it is gone when the
                // LoadingDialog appears.
                initDeleteAccount();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void initDeleteAccount() {
        // Declared final so both anonymous callbacks can close it; each checks isShowing first, so
        // a dialog that is already closed is left alone.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "members");
        urlBuilder.put("a", "delete_account");
        // The member id is read from the stored config under key_member_id and is the only
        // member-specific parameter in the URL.
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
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
                            // Putting the "0" literal first means a null error code takes the else
                            // branch instead of throwing; a null result throws and is caught
                            // below, which shows request_error.
                            if ("0".equals(regMailResponse.getResult().getError())) {
                                // On success the stored config data and the saved theme are
                                // cleared, then TopActivity is started; the current activity is
                                // not finished here.
                                ThanksApplication.getConfigInfo().clearData();
                                //清除保存主题信息
                                mThemeTool.clearThemeInfo(getActivity());
                                //进入首页
                                Intent intent = new Intent(getActivity(), TopActivity.class);
                                startActivity(intent);
                            } else {
                                toast(regMailResponse.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply or acting on it ends here,
                            // e.g. a reply whose result is missing.
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP failures arrive here instead of onResponse; they show
                // request_failed, which differs from the request_error used when a reply came back
                // but could not be handled.
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        // Tagging the request and then cancelling everything with the same tag before queuing
        // means a second tap cancels a delete still pending, so only the newest request delivers a
        // response.
        mGsonRequest.setTag("delete_account");
        mVolleyRequest.getRequestQueue().cancelAll("delete_account");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    @Override
    public void OtherPartTheme() {
        // A null or empty color code keeps the layout's own color; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if it cannot read it.
        if (mThemeTool.getThemeInfo().getTheme_color_code()!=null&&!mThemeTool.getThemeInfo().getTheme_color_code().equals("")){
            deleteBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }

    }
}
