/*
 * Shows a member's points summary (points held, total received, exchange limit and a server
 * message) in a header block, under a nav bar with back and help buttons, and paints that bar and
 * block from the app theme. onCreate reads the point_info and user_id extras. Each onResume
 * fetches fresh point info over Volley and rebuilds the theme receiver. A successful response
 * replaces mPointInfo and calls setHeadView, which writes the numbers on the main thread.
 * Subclasses inflate their own content and must pass the header view to initHeadView before
 * setHeadView or the theme code touches those fields.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.PointInfo;
import me.jalvator.thanks.entity.PointInfoResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.DigestUtils;
import me.jalvator.thanks.volley.UrlBuilder;

public class ThanksPointActivity extends BaseFragmageNavActivity {
    TextView title;
    ImageButton leftBtn, rightBtn;
    RelativeLayout pointLayout;
    TextView pointNewTv, pointTotalTv, pointDetailTv, maxTv, msgTv;
    String user_id;
    PointInfo mPointInfo;
    ThemeInfoReceiver mThemeInfoReceiver;
    public ThemeTool mThemeTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call and
        // the extra reads run ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        // Null when the caller passes no point_info; setHeadView then does nothing until a network
        // response fills it.
        mPointInfo = (PointInfo) getIntent().getSerializableExtra("point_info");
        // Sent as member_id in initPointsData, and passed on to item screens by the subclass.
        user_id =getIntent().getStringExtra("user_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateContent(inflater,container, savedInstanceState);
    }

    /**
     * The passed view must contain all of these ids. Only the detail text gets a click listener
     * here; it routes to changePointDetailHandle.
     */
    void initHeadView(View view){
        pointNewTv = (TextView) view.findViewById(R.id.tv_thanks_point_new);
        pointTotalTv = (TextView) view.findViewById(R.id.tv_thanks_point_total);
        maxTv = (TextView) view.findViewById(R.id.tv_max_points);
        msgTv = (TextView) view.findViewById(R.id.tv_msg);

        pointLayout = (RelativeLayout) view.findViewById(R.id.point_layout);

        pointDetailTv = (TextView) view.findViewById(R.id.tv_thanks_point_detail);
        pointDetailTv.setOnClickListener(mOnClickListener);
    }
    void setHeadView(){
        if(mPointInfo == null) {
            return;
        }
        // Posting to a main-looper Handler lets setHeadView be called from any thread. The
        // Runnable reads mPointInfo when it runs, so the latest assigned value is the one shown.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Concatenating with "" turns whatever formatString returns into a String for
                // setText.
                pointNewTv.setText("" + DigestUtils.formatString(mPointInfo.getHolding_points()));
                pointTotalTv.setText("" + DigestUtils.formatString(mPointInfo.getTotal_receive_points()));
                // A limit of 0 gets its own fixed string; any other value, such as 5000, is
                // formatted and inserted into the max_linit template.
                if(mPointInfo.getPoint_exchange_limit() == 0){
                    maxTv.setText(getString(R.string.max_linit_0));
                }else {
                    maxTv.setText(getString(R.string.max_linit, DigestUtils.formatString(mPointInfo.getPoint_exchange_limit())));
                }
                setRedMsg();
            }
        });
    }
    /**
     * Reads mPointInfo without a null check, so it relies on being called from setHeadView after
     * its guard.
     */
    void setRedMsg(){
        msgTv.setText(mPointInfo.getReached_exchange_limit_msg());
        msgTv.setVisibility(View.VISIBLE);
    }
    /**
     * Left empty here; ThanksPointChangeActivity overrides it to load the paged item list.
     */
    void initData() {
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every return to the foreground, so the summary is refetched each time, and
        // initTheme swaps in a fresh receiver.
        initPointsData();

        initTheme();
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; the caller attaches the returned header view.
        View headView =inflater.inflate(R.layout.header_nav_text,container,false);
        leftBtn = (ImageButton)headView.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);
        rightBtn = (ImageButton)headView.findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(mOnClickListener);

        ((ImageButton)headView.findViewById(R.id.right_btn)).setImageResource(R.drawable.navbar_barbtn_help);
        ((ImageButton)headView.findViewById(R.id.left_btn)).setImageResource(R.drawable.navbar_barbtn_back);

        title = (TextView) headView.findViewById(R.id.title);
        setTitle();
        return headView;
    }
    /**
     * One listener serves the nav buttons and the detail text and dispatches on view id. The trade
     * and change ids route to hooks that have empty bodies in this class.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.right_btn:
                    // The help page opens in WebFragmentActivity, which receives its address and
                    // title through the url and title extras.
                    Intent intent = new Intent(ThanksPointActivity.this, WebFragmentActivity.class);
                    intent.putExtra("url", "https://points-host.example/admin/user/point");
                    intent.putExtra("title",getString(R.string.help_title));
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_changepoint:
                    changePointHandle();
                    break;
                case R.id.tv_get_point_trade:
                    getPointTradeHandle();
                    break;
                case R.id.tv_change_point_trade:
                    changePointTradeHandle();
                    break;
                case R.id.tv_thanks_point_detail:
                    changePointDetailHandle();
                    break;
                default:
                    break;
            }
        }
    };
    void setTitle(){
        title.setText(R.string.thanks_change_title);
    }
    void getPointTradeHandle(){

    }
    void changePointTradeHandle(){

    }
    void changePointHandle(){

    }
    /**
     * The detail screen gets the member id from the stored config key key_member_id, not from the
     * user_id extra.
     */
    void changePointDetailHandle(){
        Intent intent = new Intent(this, ThanksPointDetailActivity.class);
        intent.putExtra("user_id",ThanksApplication.getConfigInfo().getString("key_member_id"));
        startActivity(intent);
    }
    /**
     * The query names the point controller and its get_point_info action for this member and the
     * configured shop.
     */
    void initPointsData() {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "point");
        builder.put("a", "get_point_info");
        builder.put("member_id", user_id);
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i( "url:" + url);
        GsonRequest<PointInfoResponse> request = new GsonRequest<PointInfoResponse>(url, PointInfoResponse.class, null
                , new Response.Listener<PointInfoResponse>() {

            @Override
            public void onResponse(PointInfoResponse response) {
                try {
                    // An error field of "0" counts as success; any other value shows the server's
                    // msg. Any exception in parsing the result, such as a null result, falls back
                    // to the generic request_error toast.
                    if ("0".equals(response.getResult().getError())) {
                        mPointInfo = response.getResult().getList();
                        setHeadView();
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
                KLog.i( "onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        request.setTag("get_point_info");
        // Cancelling queued requests with the same tag before adding this one keeps at most one
        // get_point_info request pending, so quick repeated resumes drop the older call.
        mVolleyRequest.getRequestQueue().cancelAll("get_point_info");
        mVolleyRequest.addToRequestQueue(request);
    }
    /**
     * The old receiver is unregistered first so repeated onResume calls do not stack receivers.
     * With no cached theme a fetch is started and the receiver's callback applies it later;
     * otherwise the theme is applied at once.
     */
    void initTheme() {
        unregisterThemeReceiver();
        mThemeInfoReceiver = new ThemeInfoReceiver(this, new ThemeInfoRefreshHandle() {
            @Override
            public void dataRefreshHandle() {
                refreshTheme();
            }
        });

        mThemeTool = ThanksApplication.getThemeTool();
        if (mThemeTool.getThemeInfo() == null) {
            ThemeTool.getThemeInfoData();
        } else {
            refreshTheme();
        }
    }
    void unregisterThemeReceiver() {
        if (mThemeInfoReceiver != null) {
            mThemeInfoReceiver.unregister();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver from the last initTheme call.
        unregisterThemeReceiver();
    }
    /**
     * Needs leftBtn, rightBtn and pointLayout already assigned and getThemeInfo non-null.
     */
    public void refreshTheme() {

        leftThemeRefresh();
        rightNavBarTheme();
        OtherPartTheme();
    }
    public void rightNavBarTheme() {
        // The same help drawable is given for both fallback arguments.
        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_about_img_url(), rightBtn, R.drawable.navbar_barbtn_help, R.drawable.navbar_barbtn_help);
    }
    public void OtherPartTheme() {
        // A non-empty code such as "#FF8800" is parsed with Color.parseColor, which throws
        // IllegalArgumentException on a malformed value; an empty or null code falls back to
        // green_btn_color. Both branches cast the background, so pointLayout's background must be
        // a GradientDrawable.
        if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
            GradientDrawable drawable1 = (GradientDrawable) pointLayout.getBackground();
            drawable1.setColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        } else {
            GradientDrawable drawable1 = (GradientDrawable) pointLayout.getBackground();
            drawable1.setColor(getResources().getColor(R.color.green_btn_color));
        }
    }
    public void leftThemeRefresh() {

        leftnavBarBack();
    }
    public void leftnavBarBack() {
        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_back_btn_img_url(), leftBtn, R.drawable.navbar_barbtn_back, R.drawable.navbar_barbtn_back);
    }
}
