/*
 * Drives a team selector made of a text view and an arrow icon inside a parent view. Tapping the
 * text opens a popup list of teams, and picking a team not flagged "1" sends an active_team
 * request to the server. On success the code stores the new shop id in the app config, clears
 * staff and theme data, reloads the theme and profile, broadcasts a shop-change intent, shows the
 * new team name and calls an optional handler. The list is supplied by refreshTeamInfo or
 * initData. The arrow icon shows whether the popup is open.
 */
package me.jalvator.thanks.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.adapter.ChangeTeamHandler;
import me.jalvator.thanks.adapter.TeamAdpater;
import me.jalvator.thanks.entity.ProfileResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.entity.TeamInfo;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;

public class TeamSpinnerView {

    Activity mActivity;


    ImageView arrowIv;
    TextView mSpinner;
    SpinerPopWindow mSpinerPopWindow;
    TeamAdpater mTeamAdpater;
    View parentView;
    ChangeTeamHandler mChangeTeamHandler;
    /**
     * Optional; when it is null, a successful team switch simply skips the ResumeData callback.
     */
    public void setmChangeTeamHandler(ChangeTeamHandler mChangeTeamHandler) {
        this.mChangeTeamHandler = mChangeTeamHandler;
    }

    /**
     * Views are looked up here, so the passed view must already contain the spinner and iv_arrow
     * ids.
     */
    public TeamSpinnerView(Activity activity,View view){

        mActivity = activity;
        parentView = view;
        initview();
    }

    /**
     * Restores the down arrow whenever the popup closes, whether from an item pick or an outside
     * tap.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setTextImage(R.drawable.down_arrow);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.spinner){

                // Sizes the popup to the spinner text's current width so the list lines up
                // directly beneath it.
                mSpinerPopWindow.setWidth(mSpinner.getWidth());
                mSpinerPopWindow.showAsDropDown(mSpinner);
                setTextImage(R.drawable.up_arrow);
            }
        }
    };

    void initview(){
        mSpinner = (TextView)(parentView.findViewById(R.id.spinner));
        arrowIv = (ImageView)(parentView.findViewById(R.id.iv_arrow));
        // The adapter starts with no list; initData or refreshTeamInfo fills it later.
        mTeamAdpater = new TeamAdpater(null,mActivity);
        mSpinner.setOnClickListener(clickListener);

        // itemClickListener is a field initializer, so it is already assigned before the
        // constructor calls this method.
        mSpinerPopWindow = new SpinerPopWindow(mActivity,itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);
        mSpinerPopWindow.setmAdapter(mTeamAdpater);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {

            mSpinerPopWindow.dismiss();
            TeamInfo mTeamInfo = (TeamInfo) arg0.getItemAtPosition(position);
            // Only the exact string "1" counts as already active; any other flag value triggers an
            // activation request.
            if(mTeamInfo.getActive_flg().equals("1")){
                // already the active team, nothing to do
            }else {
                activeTeam(mTeamInfo);
            }

        }
    };

    private void setTextImage(int resId) {
        arrowIv.setImageResource(resId);
    }



    /**
     * Shows a loading dialog and sends the stored member id with the chosen team's shop id; the
     * dialog is dismissed on both the success and error paths.
     */
    void activeTeam(final TeamInfo mTeamInfo){

        final LoadingDialog dialog = new LoadingDialog(mActivity);

        dialog.show();

        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "team");
        builder.put("a", "active_team");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", mTeamInfo.getShop_id());
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> gsonRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {

            @Override
            public void onResponse(RegMailResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // An error code of "0" means success; any other code shows the server's
                    // message, and an exception such as a missing result shows the generic request
                    // error.
                    if("0".equals(response.getResult().getError())) {

                        //更新紐付け中のチーム
                        ThanksApplication.getConfigInfo().putString("key_shop_id", mTeamInfo.getShop_id());
                        //更新紐付け中のstaff情報を削除
                        ThanksApplication.getConfigInfo().clearStaffInfo();

                        ThemeTool.getInstance(mActivity).clearThemeInfo(mActivity);
                        // The new shop id was stored above, and getProfileData, called next, reads
                        // key_shop_id from config, so it requests the new shop's profile.
                        ThemeTool.getThemeInfoData();
                        //更新profileのデータ
                        getProfileData();

                        mActivity.sendBroadcast(new Intent(MainActivity.ACTION_ChANGE_SHOP));

                        // Posting to the main looper makes the text update run on the UI thread.
                        Handler handler = new Handler(mActivity.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSpinner.setText(mTeamInfo.getTeam_name());
                            }
                        });


                        if(mChangeTeamHandler != null){
                            mChangeTeamHandler.ResumeData();
                        }

                    }else{
                        Utils.toast(mActivity, response.getResult().getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Utils.toast(mActivity, mActivity.getString(R.string.request_error));
                }
            } }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.toast(mActivity, mActivity.getString(R.string.request_failed));
            } });
        // Cancelling earlier requests with the same tag leaves only the latest selection queued,
        // so a quick second pick replaces the first request.
        gsonRequest.setTag("active_team");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("active_team");
        ThanksApplication.getVolleyRequest().addToRequestQueue(gsonRequest);
    }

    /**
     * Replaces the adapter's list and makes the widget visible, but leaves the spinner text
     * unchanged.
     */
    public void initData(ArrayList<TeamInfo> mTeamInfoList) {


        mTeamAdpater.setmTeamInfoList(mTeamInfoList);
        parentView.setVisibility(View.VISIBLE);

    }

    public void refreshTeamInfo(){




        // Reads the shared list held in the app config; an empty list hides the whole widget.
        ArrayList<TeamInfo> mTeamInfoList = ThanksApplication.getConfigInfo().mTeamInfoList;
        if(mTeamInfoList.size() == 0){
            parentView.setVisibility(View.GONE);
        }else{
            initData(mTeamInfoList);
            // Shows the name of the first team flagged "1"; if no team has that flag, the previous
            // text stays.
            for (int i = 0; i < mTeamInfoList.size(); i++) {
                TeamInfo mTeamInfo = mTeamInfoList.get(i);
                if(mTeamInfo.getActive_flg().equals("1")){

                    mSpinner.setText( mTeamInfo.getTeam_name());
                    break;
                }
            }

        }

    }

    /**
     * Requests the profile for the member and shop ids stored in config, and on an error code of
     * "0" saves the returned list into that config.
     */
    public void getProfileData() {


        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "members");
        builder.put("a", "profile");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));

        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<ProfileResponse> gsonRequest = new GsonRequest<ProfileResponse>(url, ProfileResponse.class, null, new Response.Listener<ProfileResponse>() {


            @Override
            public void onResponse(ProfileResponse response) {
                try {
                    if ("0".equals(response.getResult().getError())) {

                        response.getResult().getList().Save(ThanksApplication.getConfigInfo());

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            } });
        gsonRequest.setTag("profile");
        // Cancels any earlier profile request still queued, so only the most recent shop's profile
        // is saved.
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("profile");
        ThanksApplication.getVolleyRequest().addToRequestQueue(gsonRequest);
    }
}
