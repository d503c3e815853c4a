/*
 * Shows another member's profile page and their diary list. The member's id and name are read from
 * the hosting activity's intent in onCreate, and both network requests are keyed on them. initData
 * fetches the profile into mAssistant, and initView then fills the header views that headViewInit
 * bound. initDiaryData loads the diary list into mDiaryInfoList and the adapter. onCreateContent
 * expects rightImgBtn to have been set already by onCreateHeader. All button and row clicks go
 * through the single mOnClickListener, which dispatches on the view id.
 */
package me.jalvator.thanks.fragment.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MoreDiaryListActivity;
import me.jalvator.thanks.activity.PostDiaryActivity;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.activity.ThanksPointDetailActivity;
import me.jalvator.thanks.adapter.DiaryAdapter;
import me.jalvator.thanks.adapter.DiaryListClickHanderNoEdit;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryInfoResponse;
import me.jalvator.thanks.entity.ProfileResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.ListViewForScrollView;
import me.jalvator.thanks.widget.LoadingDialog;
import me.jalvator.thanks.widget.ReportingComplaintsDialog;

/**
 * Reuses the views and fields of PersonalFragment, but binds them to another member's layout and
 * data instead of the logged-in user's.
 */
public class OtherPersonalFragment extends PersonalFragment{
    ImageButton rightImgBtn;
    ImageButton sendThanksBtn;
    TextView title;
    ImageView ivTag;
    /**
     * Display name passed in the intent; when present it is the title, and initView leaves the
     * title alone.
     */
    String name;
    /**
     * Id of the member being shown; sent as member_id in both requests and compared with the
     * stored key_member_id to tell whether the page is the user's own.
     */
    String user_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be missing, in which case the field stays null.
        Intent aIntent = getActivity().getIntent();
        if (aIntent != null) {
            name = aIntent.getStringExtra("user_name");
            user_id = aIntent.getStringExtra("user_id");
        }
        // Created here so that onCreateContent can hand the same list to the DiaryAdapter.
        mDiaryInfoList = new ArrayList<DiaryInfo>();

    }
    @Override
    public void initData(){
        // Shown until either the success or the error listener dismisses it.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        UrlBuilder aBuilder = new UrlBuilder();
        aBuilder.put("c", "members");
        aBuilder.put("a", "profile");
        aBuilder.put("member_id", user_id);
        aBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String aUrl = aBuilder.build();
        KLog.i("url:" + aUrl);
        GsonRequest aRequest = new GsonRequest<>(
                aUrl,
                ProfileResponse.class,
                null,
                new Response.Listener<ProfileResponse>() {
                    @Override
                    public void onResponse(ProfileResponse aResponse) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // An error code of "0" means success; any other code shows the
                            // server's msg as a toast.
                            if ("0".equals(aResponse.getResult().getError())) {
                                // The profile is kept in mAssistant, which sendThanksHandler and
                                // the add-diary click also check before acting.
                                mAssistant = aResponse.getResult().getList();
                                initView();

                            } else {
                                toast(aResponse.getResult().getMsg());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if (!isDestroy)
                                toast(ThanksApplication.getConfigInfo().request_error);
                            return;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                KLog.i("onErrorResponse, error:" + volleyError.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
     /* 设置请求tag, 取消网络请求时使用。 */
        aRequest.setTag("profile");
        // Cancelling by the same tag before adding keeps only the newest profile request alive, so
        // repeated calls do not render twice.
        mVolleyRequest.getRequestQueue().cancelAll("profile");
        mVolleyRequest.addToRequestQueue(aRequest);
    }

    @Override
    void initView()
    {
        // With no profile loaded nothing is rendered, and the header keeps its layout defaults.
        if(mAssistant==null){
        }else{
            if (mAssistant.getProfile_img_url() != null && !mAssistant.getProfile_img_url().equals("")) {
                // The server returns a relative path, which is appended to the image host. The
                // placeholder drawable covers both loading and failure.
                String url = "https://images.example/" + mAssistant.getProfile_img_url();
                ImageLoader mImageLoader = mVolleyRequest.getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(headIcon,
                        R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail);
                mImageLoader.get(url, listener);
            }else{
                headIcon.setImageResource(R.drawable.ic_user_thumnail);
            }
            // The title falls back to the member name only when no name came with the intent.
            if(name==null)
                title.setText(mAssistant.getMember_name());
            nametv.setText(mAssistant.getMember_name());
            if(mAssistant.getFinal_login_time()==null||mAssistant.getFinal_login_time().equals("")){
                lastLoginTimeTv.setText("");
            }else{
                // The same login-time string is parsed twice by Utils, once for a format and once
                // for a time, and both results feed getStandardDate. An empty or null value blanks
                // the field instead.
                lastLoginTimeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(mAssistant.getFinal_login_time()),Utils.getTime(mAssistant.getFinal_login_time())));
            }
            if(mAssistant.getService_start_day()==null||mAssistant.getService_start_day().equals("")){
                workStartTimetv.setText("");
            }else{
                workStartTimetv.setText(Utils.getTimeFormat(mAssistant.getService_start_day()));
            }
            getThanksNumTv.setText(mAssistant.getReceive_thanks_cnt());
            sendThanksNumTv.setText(mAssistant.getSend_thanks_cnt());
            workStartDaysTv.setText(mAssistant.getService_days());
            if(mAssistant.getBirthday()==null||mAssistant.getBirthday().equals("")){
                birthdayTv.setText("");
            }else{
                birthdayTv.setText(Utils.getTimeFormatBirthday(mAssistant.getBirthday()));
            }
            selfIntroductionTv.setText(mAssistant.getSelf_introduction());
            hobbyTv.setText(mAssistant.getInterest());
            // The badge maps icon_flg 2 to labor, 3 to birthday and 1 to new; any other value
            // hides it. Nothing in this method makes the badge visible again after it is hidden.
            if (mAssistant.getIcon_flg() == 2) {
                ivTag.setImageResource(R.drawable.ic_badge_labor);
            } else if (mAssistant.getIcon_flg() == 3) {
                ivTag.setImageResource(R.drawable.ic_badge_birthday);
            } else if (mAssistant.getIcon_flg() == 1) {
                ivTag.setImageResource(R.drawable.ic_badge_new);
            } else {

                ivTag.setVisibility(View.GONE);
            }

            initThanksLevelView();
        }
    }

    @Override
    void initThanksLevelView(){
        super.initThanksLevelView();
        // The point sections stay visible only on the user's own page. For example, with
        // key_member_id "5" and user_id "7", both point sections are hidden.
        if (!user_id.equals(ThanksApplication.getConfigInfo().getString("key_member_id"))) {
            pointsRL.setVisibility(View.GONE);
            rl_thanks_spoints.setVisibility(View.GONE);

        }
    }
    @Override
    void headViewInit(){
        // Builds the list header from the other-person layout and binds every field that initView
        // and the base class's level view write to.
        View headView = View.inflate(getActivity(), R.layout.item_otherperson_layout, null);
        headIcon = (CircularImageView) headView.findViewById(R.id.iv_icon);
        nametv = (TextView) headView.findViewById(R.id.tv_name);
        lastLoginTimeTv = (TextView) headView.findViewById(R.id.tv_last_logintime);
        workStartTimetv = (TextView) headView.findViewById(R.id.tv_work_start_time);
        getThanksNumTv = (TextView) headView.findViewById(R.id.tv_get_thanks_num);
        sendThanksNumTv = (TextView) headView.findViewById(R.id.tv_send_thanks_num);
        workStartDaysTv = (TextView) headView.findViewById(R.id.tv_work_days);
        birthdayTv = (TextView) headView.findViewById(R.id.tv_birthday);
        selfIntroductionTv = (TextView) headView.findViewById(R.id.tv_self_introduction);
        hobbyTv = (TextView) headView.findViewById(R.id.tv_hobby);
        ivTag = (ImageView) headView.findViewById(R.id.iv_tag);
        addDiaryIBtn = (ImageButton) headView.findViewById(R.id.add_diary_ibtn);
        nodataLayout = (LinearLayout) headView.findViewById(R.id.ll_nodata);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.diary_no_data));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_diary);
        mListView.addHeaderView(headView);

        pointsRL = (RelativeLayout)headView.findViewById(R.id.rl_thanks_points);
        pointBg = (ImageView) headView.findViewById(R.id.iv_thanks_points);
        arrowBtn=(ImageButton)headView.findViewById(R.id.arrowBtn);
        levelTv = (TextView) headView.findViewById(R.id.tv_thanks_level);
        levelPB=(ProgressBar)headView.findViewById(R.id.pbSmall);
        pointsTV=(TextView)headView.findViewById(R.id.tv_thanks_point) ;
        rl_thanks_spoints=(RelativeLayout)headView.findViewById(R.id.rl_thanks_spoints);
        tv_thanks_spoint=(TextView)headView.findViewById(R.id.tv_thanks_spoint) ;
        // Both point areas route their clicks to mOnClickListener, which maps each id to
        // pointsDetail or spointHandler.
        pointsRL.setOnClickListener(mOnClickListener);
        rl_thanks_spoints.setOnClickListener(mOnClickListener);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. The footer and adapter are set up first, then headViewInit binds
        // addDiaryIBtn, which is used further down.
        View S_view = inflater.inflate(R.layout.fragment_other_personal_layout, container, false);
        sendThanksBtn = (ImageButton) S_view.findViewById(R.id.btn_send_thanks_layout);
        sendThanksBtn.setOnClickListener(mOnClickListener);
        mListView=(ListViewForScrollView) S_view.findViewById(R.id.listView);
        footerViewInit();
        mDiaryAdapter = new DiaryAdapter(mDiaryInfoList, getActivity(), mVolleyRequest,0);
        mListView.setAdapter(mDiaryAdapter);
        headViewInit();
        // Per-row actions. Thanking from a diary opens SendThanksActivity with request code 2, and
        // the point tap is passed to the base class's initAcceptSpPoint.
        mDiaryAdapter.setmOnClickHander(new DiaryListClickHanderNoEdit() {
            @Override
            public void sendDiaryMsg(Context aContext, String aMemberId,
                                     String aMemberName, String aProfileImgUrl, int aThanksFlg, String aDiaryId) {
                ThanksApplication.setTrackerSend("diary_list_thanks_btn", "member_info");
                Intent aIntent = new Intent(getActivity(), SendThanksActivity.class);
                aIntent.putExtra("member_id", aMemberId);
                aIntent.putExtra("member_name", aMemberName);
                aIntent.putExtra("profile_img_url", aProfileImgUrl);
                aIntent.putExtra("type", aThanksFlg);
                aIntent.putExtra("diary_id", aDiaryId);
                startActivityForResult(aIntent,2);
            }

            // 积分点击事件
            @Override
            public void acceptSpPoint(DiaryInfo info) {
                initAcceptSpPoint(info);
            }
        });
        addDiaryIBtn.setOnClickListener(mOnClickListener);
        // On the user's own page the send-thanks and report buttons are hidden. rightImgBtn must
        // already have been bound by onCreateHeader.
        if(ThanksApplication.getConfigInfo().getString("key_member_id").equals(user_id)){
            sendThanksBtn.setVisibility(View.GONE);
            rightImgBtn.setVisibility(View.GONE);
        }
        // Both fetches start only while no profile is held.
        if(mAssistant==null) {
            initData();
            initDiaryData();
        }
        return S_view;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View H_view = inflater.inflate(R.layout.header_back_other_text, container, false);
        leftBtn = (ImageButton) H_view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        title = (TextView) H_view.findViewById(R.id.title);
        // Default title, replaced by the intent's name when one was given.
        title.setText(R.string.personal);
        if(name!=null){
            title.setText(name);
        }
        rightImgBtn = (ImageButton) H_view.findViewById(R.id.item_ib);
        rightImgBtn.setOnClickListener(mOnClickListener);
        return H_view;
    }

    /**
     * The report button in the title bar opens the complaint dialog.
     */
    void reportingComplaints(){
        ReportingComplaintsDialog.CreateReportingDialog(getActivity());
    }

    @Override
    void pointsDetail(){
        // Point details open for the viewed member, not for the logged-in one.
        Intent aIntent = new Intent(getActivity(), ThanksPointDetailActivity.class);
        aIntent.putExtra("user_id", user_id);
        startActivity(aIntent);
    }
    @Override
    void moreHandler(){
        Intent aIntent = new Intent(getActivity(), MoreDiaryListActivity.class);
        aIntent.putExtra("user_id", user_id);
        // isSelf false tells the full diary list that these diaries belong to someone else.
        aIntent.putExtra("isSelf",false);
        startActivity(aIntent);
    }
    /**
     * This does nothing until the profile has loaded, because the intent extras come from
     * mAssistant. The result comes back under request code 3.
     */
    void sendThanksHandler(){
        if (mAssistant == null) {
            return;
        }
        ThanksApplication.setTrackerSend("member_info_thanks_btn", "member_info");
        Intent aIntent = new Intent(getActivity(), SendThanksActivity.class);
        aIntent.putExtra("member_id", mAssistant.getMember_id());
        aIntent.putExtra("member_name", mAssistant.getMember_name());
        aIntent.putExtra("profile_img_url", mAssistant.getProfile_img_url());
        aIntent.putExtra("type", SendThanksActivity.SENDMSG);
        startActivityForResult(aIntent,3);
    }
    @Override
    public void initDiaryData() {

        UrlBuilder aBuilder = new UrlBuilder();
        aBuilder.put("c", "diary");
        aBuilder.put("a", "get_diary_list");
        // The request carries both the logged-in member and the viewed member (member_id), plus
        // the shop id from config.
        aBuilder.put("login_member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        aBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        aBuilder.put("get_flg", "2");
        aBuilder.put("member_id",user_id);
        String aUrl = aBuilder.build();
        KLog.i("url:" + aUrl);
        GsonRequest mRequest = new GsonRequest<DiaryInfoResponse>(
                aUrl,
                DiaryInfoResponse.class,
                null,
                new Response.Listener<DiaryInfoResponse>() {
                    @Override
                    public void onResponse(DiaryInfoResponse aResponse) {
                        try {
                            KLog.i("OtherPersonalFragment response="+aResponse.toString());
                            if ("0".equals(aResponse.getResult().getError())) {
                                // The list is cleared first. If the server sends a null
                                // diary_list, the cleared list stays in place and the empty state
                                // is shown. Otherwise the field is replaced by the server's list
                                // and handed to the adapter.
                                mDiaryInfoList.clear();
                                if (aResponse.getResult().getList().getDiary_list() != null) {
                                    mDiaryInfoList = aResponse.getResult().getList().getDiary_list();
                                }
                                // The held SP points from this response are stored in config under
                                // key_sspoint for other screens to read.
                                ThanksApplication.getConfigInfo().putInt("key_sspoint",aResponse.getResult().getList().getHolding_sp_points());
                                mDiaryAdapter.setmDiaryInfo(mDiaryInfoList);
                            } else {
                                toast(aResponse.getResult().getMsg());
                            }
                            // The empty-state view in the header follows the current list,
                            // including after a non-zero error code.
                            if (mDiaryInfoList == null || mDiaryInfoList.size() == 0) {
                                nodataLayout.setVisibility(View.VISIBLE);
                            } else {
                                nodataLayout.setVisibility(View.GONE);
                            }
                            // The footer's visibility follows more_flg. An exception here, such as
                            // a missing list on an error response, is caught below and shown as
                            // request_error.
                            footerViewGone(aResponse.getResult().getList().getMore_flg());
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.mThanksApplication.getString(R.string.request_error));
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        KLog.i("onErrorResponse, error:" + volleyError.getMessage());
                        // On a network failure the previous list is kept, and only the empty-state
                        // view is updated.
                        if (mDiaryInfoList == null || mDiaryInfoList.size() == 0) {
                            nodataLayout.setVisibility(View.VISIBLE);
                        } else {
                            nodataLayout.setVisibility(View.GONE);
                        }
                    }
                }
        );
        mRequest.setTag("get_diary_list");
        // The tag cancel matters because onResume calls this again right after creation. For
        // example, if the request from onCreateContent is still pending, it is dropped in favour
        // of the one from onResume.
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(mRequest);

    }
    @Override
    public void onResume() {
        super.onResume();
        // The diary list reloads each time the fragment resumes, for example after returning from
        // SendThanksActivity or PostDiaryActivity, but the profile does not.
        initDiaryData();
        ThanksApplication.sendScreenName("member_info");
    }

    @Override
    public void rightNavBarTheme() {

    }

    @Override
    public void leftThemeRefresh() {
        leftnavBarBack();
    }

    @Override
    public void ResumeData() {

    }

    @Override
    public void OtherPartTheme() {
        numTheme();
        levelPointTheme();
    }
    /**
     * One listener serves the title bar, the header, the footer's more button and the send button,
     * and tells them apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View aView) {
            switch (aView.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.item_ib:
                    reportingComplaints();
                    break;
                case R.id.rl_thanks_points:
                    pointsDetail();
                    break;
                case R.id.btn_more_layout:
                    moreHandler();
                    break;
                case R.id.btn_send_thanks_layout:
                    sendThanksHandler();
                    break;
                case R.id.add_diary_ibtn:
                    // Posting a diary needs the profile loaded, because point_sp_flg comes from
                    // mAssistant.
                    if (mAssistant == null) {
                        break;
                    }
                    Intent aIntent = new Intent(getActivity(), PostDiaryActivity.class);
                    aIntent.putExtra("point_sp_flg", mAssistant.getPoint_sp_flg());
                    startActivity(aIntent);

                    break;
                case R.id.rl_thanks_spoints:
                    spointHandler();
                    break;
                default:
                    break;
            }
        }
    };
}
