/*
 * Lets the user enter a shop code and submit it to join a team. BaseActivity.onCreate builds the
 * screen by calling onCreateHeader and then onCreateContent. One click listener sends the back
 * button to AppManager and the submit button to changeTeamHandler. That method builds a query URL
 * from the stored member id and the typed code and sends it through the shared Volley queue. The
 * reply then either calls AppManager's finishActivity, opens AddTeamRecognizedActivity, or shows
 * the server's message. OtherPartTheme tints the submit button when BaseActivity.refreshTheme runs
 * from onResume.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class AddTeamActivity extends BaseActivity{

    Button nextBtn;
    EditText shopEt;

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent because BaseActivity.onCreate clears the content
        // container and adds the returned view itself.
        View contentView = inflater.inflate(R.layout.activity_changeteam_layout, null);
        shopEt = (EditText) contentView.findViewById(R.id.et_register_shopid);
        nextBtn = (Button) contentView.findViewById(R.id.btn_regisiter_layout);
        // This one listener serves both the header back button and this button, and tells them
        // apart by view id.
        nextBtn.setOnClickListener(mOnClickListener);
        return contentView;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because BaseActivity.onCreate adds the header to its container
        // after removeAllViews.
        View headerView = inflater.inflate(R.layout.header_back_text, container, false);
        // leftBtn is BaseActivity's field, so setting it here lets leftnavBarBack restyle it
        // during refreshTheme.
        leftBtn = (ImageButton) headerView.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);

        TextView titleView = (TextView) headerView.findViewById(R.id.title);
        titleView.setText(R.string.team_login_title);

        return headerView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.btn_regisiter_layout:
                    //接口，跳转到验证页面
                    changeTeamHandler();
                    break;
            }
        }
    };

    /**
     * The code is sent exactly as typed, so an empty field still sends a request and the server
     * decides the outcome. The loading dialog stays up until one of the two listeners dismisses
     * it.
     */
    void changeTeamHandler() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c","team");
        urlBuilder.put("a","add_team");
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("shop_auth_code", shopEt.getText().toString());
        String changeTeamUrl = urlBuilder.build();

        KLog.i("url:" + changeTeamUrl);
        GsonRequest changeTeamRequest = new GsonRequest<>(
                changeTeamUrl,
                RegMailResponse.class,
                null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse results) {
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        try {
                            // The constant comes first, so a null error code falls through to the
                            // message toast. A null result or getResult() throws inside the try
                            // and shows request_error instead.
                            if("0".equals(results.getResult().getError())){
                                //认证成功
                                AppManager.getAppManager().finishActivity( );
                            }else if("2".equals(results.getResult().getError())){
                                //需要认证
                                Intent intent = new Intent(AddTeamActivity.this, AddTeamRecognizedActivity.class);
                                startActivity(intent);
                            }else {
                                toast(results.getResult().getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this on network or parse failures, and nothing is read from
                        // the response body.
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // BaseActivity.toast does nothing once isDestroy is set, so a reply that
                        // arrives after the screen is destroyed shows no toast.
                        toast(ThanksApplication.getConfigInfo().request_failed);
                    }
                });
        changeTeamRequest.setTag("add_team");
        // Pending requests with the same tag are cancelled before the new one is queued, so
        // repeated taps leave only the newest add_team request live.
        mVolleyRequest.getRequestQueue().cancelAll("add_team");
        mVolleyRequest.addToRequestQueue(changeTeamRequest);
    }


    @Override
    public void OtherPartTheme() {
        // A null or empty theme colour falls back to green_btn_color. Any other value goes to
        // Color.parseColor and must be in a form it accepts, such as "#33AA55".
        if(mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")){
            nextBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }else{
            nextBtn.setBackgroundColor(getResources().getColor(R.color.green_btn_color));
        }
    }

}
