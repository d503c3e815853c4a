/*
 * Shows the shop's diary feed, or a single diary when the host activity's intent carries a
 * diary_id. The page, refresh and item-reload calls all request the get_diary_list action under
 * one Volley tag and cancel any queued request with that tag first, so only the newest is left. In
 * list mode, initData's response goes through the REFRESH handler, which moves curPage, ends the
 * pull-down or pull-up gesture and clears the isPullDown/isPullUp guards. Responses replace or
 * merge into mDiaryInfoList and pass it to the adapter. Whether nodataLayout is VISIBLE tracks
 * whether it is attached as the list footer, which shows the empty-state placeholder.
 */
package me.jalvator.thanks.fragment.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.PostDiaryActivity;
import me.jalvator.thanks.activity.SaveListActivity;
import me.jalvator.thanks.activity.SearchActivity;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.activity.SettingActivity;
import me.jalvator.thanks.activity.ThanksPointDetailActivity;
import me.jalvator.thanks.activity.UpdateDiaryActivity;
import me.jalvator.thanks.adapter.DiaryListClickHanderNoEdit;
import me.jalvator.thanks.adapter.DiaryRAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryInfoResponse;
import me.jalvator.thanks.fragment.personal.DiaryBaseFragment;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;
import me.jalvator.thanks.widget.TeamSpinnerView;

public class DiaryListFragment extends DiaryBaseFragment {
    LinearLayout nodataLayout;
    /**
     * Backing list for the adapter; responses often reassign it rather than mutate it, so every
     * change is followed by myAdapter.setmDiaryInfo with the current reference.
     */
    ArrayList<DiaryInfo> mDiaryInfoList;
    AutoLoadRecyclerView mRecyclerView;
    DiaryRAdapter myAdapter;
    /**
     * Read from the host intent in initCreate; empty selects list mode, any other value selects
     * single-diary mode for most of the branching below.
     */
    String diary_id = "";
    /**
     * Diary last acted on (thanks sent, like list opened); while set, resume or a refresh
     * broadcast reloads just that diary instead of page 1, and initDiaryItemRefresh clears it.
     */
    String operateDiaryId;
    /**
     * Next page to request; the REFRESH handler advances it only after a successful load when
     * pages remain.
     */
    int curPage = 1;
    int totalPage = 1;
    /**
     * Set while a pull-down or pull-up request is outstanding so a second gesture does not start
     * an overlapping load; both are cleared by the REFRESH handler.
     */
    boolean isPullDown = false;
    boolean isPullUp = false;

    ImageButton arrowBtn;
    RelativeLayout pointsRL;
    TextView pointsTV;

    FloatingActionButton postDiaryBtn;
    /**
     * Static, so the value from the latest response is shared by every instance; 1 enables the
     * post button, any other value greys and disables it.
     */
    public static int add_note_flg = 1;
    public static int video_flg = 1;

    TeamSpinnerView mTeamSpinnerView;
    LinearLayout teamSpinnerLayout;

    ImageView nodataIv, titleIV;
    TextView nodataTv;
    LoadingDialog mLoadingDialog;
    RefreshReceiver mRefreshReceiver;

    int themeColor;

    /**
     * Click router shared by the header buttons, the floating post button and the points row.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.left_btn:
                    LeftHandler();
                    break;
                case R.id.postDialy:
                    // With no drafts the editor opens directly; with drafts a bottom sheet offers
                    // the saved-draft list as well.
                    if(draft_cnt==0){
                        Intent intent=new Intent(getActivity(), PostDiaryActivity.class);
                        intent.putExtra("point_sp_flg", point_sp_flg);
                        startActivity(intent);
                    }else {
                        postDialyHandler();
                    }
                    break;
                case R.id.right_btn:
                    Intent intent=new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("page",0);
                    startActivity(intent);
                    break;
                case R.id.rl_thanks_points:
                    pointsDetail();
                    break;
            }
        }
    };
    ImageButton searchBtn, rightIBtn1;
    /**
     * Draft count from the latest response.
     */
    int draft_cnt=0;
    //postDialy flg
    int point_sp_flg = ThanksApplication.getConfigInfo().getInt("key_point_sp_flg");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Default tint for the post button until rightNavBarTheme applies a theme color.
        themeColor = getResources().getColor(R.color.green_btn_color);
        super.onCreate(savedInstanceState);
        initCreate();
    }
    /**
     * Only list mode listens for refresh broadcasts; onDestroy unregisters only when the receiver
     * was created here.
     */
    void initCreate(){
        diary_id = getActivity().getIntent().getStringExtra("diary_id");
        if(diary_id == null || diary_id.equals("")) {
            mRefreshReceiver = new RefreshReceiver();
            mRefreshReceiver.register();
        }
    }

    @Override
    public void editDiaryHandler(DiaryInfo mDiaryInfo) {
        Intent intent = new Intent(getActivity(), UpdateDiaryActivity.class);
        intent.putExtra("data",mDiaryInfo);
        intent.putExtra("point_sp_flg", point_sp_flg);
        startActivity(intent);
    }

    @Override
    public void deleteAfter(DiaryInfo mDiaryInfo) {
        KLog.e("deleteAfter");
        if(mDiaryInfoList==null||mDiaryInfoList.size()==0){
            return;
        }
        for (DiaryInfo mDiaryInfo1 : mDiaryInfoList){
            if(mDiaryInfo.equals(mDiaryInfo1)){
                mDiaryInfoList.remove(mDiaryInfo1);
                // Leaving the loop right after removal is required, since continuing a for-each
                // over an ArrayList after removing from it throws ConcurrentModificationException.
                break;
            }
        }
        if(myAdapter!=null){
            myAdapter.setmDiaryInfo(mDiaryInfoList);
            refreshAdapter();
        }
        KLog.e("deleteAfter1");
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Builds the list, attaches the empty-state footer, then starts the first load and wires
        // gestures; the team spinner is only created in list mode.
        View view = inflater.inflate(R.layout.fragment_notice_layout, container, false);
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout,
                container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.diary_no_data));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_diary);
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.lv_noticelist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        initAdapterHandler();
        setNodataLayoutSize(view);
        postDiaryBtn = (FloatingActionButton) view .findViewById(R.id.postDialy);
        postDiaryBtn.setOnClickListener(mOnClickListener);
        postDiaryBtn.setVisibility(View.VISIBLE);
        // Footer starts attached and VISIBLE, matching the visibility-equals-attached rule the
        // toggling code relies on.
        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.list_padding), (int) getResources().getDimension(R.dimen.list_padding)));
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);
        // Must run after the adapter and footer exist, since it only switches off loading more in
        // single-diary mode.
        initListViewMode();
        initViewData();
        listViewRefreshHandler();
        if(diary_id==null||diary_id.equals("")) {
            initTeamSpinner(view);
        }
        return view;
    }
    public void setNodataLayoutSize(final View view) {
        // Sizes the placeholder once the real height is known; the listener removes itself so it
        // runs a single time.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams params = nodataLayout.getLayoutParams();
                // Placeholder fills the content height minus two horizontal margins and the action
                // bar; for example 1600 - 2*16 - 112 gives 1456 px.
                params.height = view.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2
                        - getResources().getDimensionPixelSize(R.dimen.height_actionbar);
                nodataLayout.setLayoutParams(params);
                return true;
            }
        });
    }
    /**
     * The spinner view reports team changes back through this fragment.
     */
    public void initTeamSpinner(View view){
        teamSpinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
        mTeamSpinnerView = new TeamSpinnerView(getActivity(),teamSpinnerLayout);
        mTeamSpinnerView.setmChangeTeamHandler(this);
        mTeamSpinnerView.refreshTeamInfo();
    }

    @Override
    public void refreshSpinnerTeam(){
        if (teamSpinnerLayout != null) {
            mTeamSpinnerView.refreshTeamInfo();
        }
    }

    void initThankPoint(View view){
        pointsRL = (RelativeLayout) view.findViewById(R.id.rl_thanks_points);
        arrowBtn = (ImageButton) view.findViewById(R.id.arrowBtn);
        pointsTV =(TextView) view.findViewById(R.id.tv_thanks_point);
        pointsRL .setOnClickListener(mOnClickListener);
    }

    void initListViewMode(){
        if(!Utils.isStringNULL(diary_id)){
            mRecyclerView.setNoMore(true);
        }
    }
    void initAdapterHandler(){
        // The list may still be null here on a first create; later responses hand the adapter the
        // real list through setmDiaryInfo.
        myAdapter = new DiaryRAdapter(mDiaryInfoList, getActivity(), mVolleyRequest, 1);
        mRecyclerView.setAdapter(myAdapter);
        myAdapter.setmOnClickHander(new DiaryListClickHanderNoEdit() {
            @Override
            public void sendDiaryMsg(Context context, String memberId, String memberName, String photoUrl, int memberType, String diaryId) {
                // Remembering the diary lets the result or the next resume reload only this item;
                // request code 2 is checked in onActivityResult.
                operateDiaryId = diaryId;
                ThanksApplication.setTrackerSend("diary_list_thanks_btn", "diary_list");
                Intent intent = new Intent(getActivity(), SendThanksActivity.class);
                intent.putExtra("member_id", memberId);
                intent.putExtra("member_name", memberName);
                intent.putExtra("profile_img_url", photoUrl);
                intent.putExtra("type", memberType);
                intent.putExtra("diary_id", diaryId);
                startActivityForResult(intent, 2);
            }
            @Override
            public void complain(DiaryInfo mDiaryInfo) {
                CreateDiaryDialog(mDiaryInfo, true);
            }
            @Override
            public void shareOther(DiaryInfo mDiaryInfo) {
                CreateDiaryDialog(mDiaryInfo, false);
            }

            @Override
            public void goLikeList(Activity activity, String photoUrl, String diaryId, int flg) {
                super.goLikeList(activity, photoUrl, diaryId, flg);
                operateDiaryId = diaryId;
            }

            @Override
            public void acceptSpPoint(DiaryInfo diaryInfo) {
                initAcceptSpPoint(diaryInfo);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed send (request 2 with SEND_RESULT_CODE) triggers a reload.
        super.onActivityResult(requestCode, resultCode, data);if (requestCode == 2 && resultCode == SendThanksActivity.SEND_RESULT_CODE) {
            refreshThanksafter();
        }
    }

    @Override
    public void acceptSpPointAfter() {
        refreshThanksafter();
    }
    void refreshThanksafter(){
        // List mode reloads one item when one was acted on, otherwise page 1; single-diary mode
        // reloads its diary.
        if(Utils.isStringNULL(diary_id)) {
            if (operateDiaryId != null && !operateDiaryId.equals("")) {
                initDiaryItemRefresh();
            } else {
                curPage = 1;
                initData();
            }
        }else{
            initDiaryData();
        }
    }

    void initViewData(){
        // First load: an empty list shows the placeholder and fetches; a populated list (kept
        // across view recreation) just hides it.
        if(mDiaryInfoList== null || mDiaryInfoList.size() == 0){
            // Re-attach only when GONE, so the footer is never added twice.
            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            mDiaryInfoList = new ArrayList<DiaryInfo>();
            if(Utils.isStringNULL(diary_id)) {
                curPage =1;
                initData();
            }else{
                initDiaryData();
            }
        }else{
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }
    }
    void listViewRefreshHandler(){
        // Pull gestures are wired differently per mode: list mode gets refresh and paging,
        // single-diary mode only refresh.
        if(Utils.isStringNULL(diary_id)) {
            mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onStartRefreshing() {
                    // Either flag set means a load is already in flight, so this gesture is
                    // ignored.
                    if (!isPullDown && !isPullUp) {
                        isPullDown = true;
                        // Pull-down always restarts from page 1.
                        curPage = 1;
                        initData();
                    }
                }
            });
            mRecyclerView.setOnLoadListener(new OnLoadListener() {
                @Override
                public void onStartLoading(int loadType) {
                    if (!isPullDown && !isPullUp) {
                        isPullUp = true;
                        // Pull-up requests curPage as is, because the REFRESH handler already
                        // advanced it after the last successful page.
                        initData();
                    }
                }
            });
        }else{
            // With no load listener here, single-diary mode never pages.
            mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onStartRefreshing() {
                    initDiaryData();
                }
            });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        ThanksApplication.sendScreenName("diary_list");
        // Runs on every resume, so the data is refetched each time the screen returns; duplicate
        // requests are dropped by the shared cancel tag.
        ResumeData();

    }
    @Override
    public void ResumeData() {
        // On a shop change the old diaries are cleared at once and the placeholder shown, so the
        // previous shop's entries are not displayed while the new ones load.
        if(isChangeShop()){
            refreshTheme();
            if(nodataLayout.getVisibility()== View.GONE){
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            if(mDiaryInfoList!=null) {
                mDiaryInfoList.clear();
            }
            myAdapter.setmDiaryInfo(mDiaryInfoList);
            mRecyclerView.getAdapter().notifyDataSetChanged();
            curPage = 1;
        }
        // Same three-way choice as refreshThanksafter.
        if(Utils.isStringNULL(diary_id)) {
            if (operateDiaryId != null && !operateDiaryId.equals("")) {
                initDiaryItemRefresh();
            } else {
                curPage = 1;
                initData();
            }
        }else{
            initDiaryData();
        }
    }
    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        // Theme data is loaded before the header views that will be tinted from it.
        ThemeTool.getThemeInfoData();
        View view = inflater.inflate(R.layout.header_nav_image, container, false);
        leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);
        searchBtn = (ImageButton) view.findViewById(R.id.right_btn);
        searchBtn.setOnClickListener(mOnClickListener);
        searchBtn.setImageResource(R.drawable.search_button);
        rightIBtn1 = (ImageButton) view .findViewById(R.id.right_btn1);
        rightIBtn1.setVisibility(View.GONE);
        titleIV = (ImageView)view.findViewById(R.id.iv_title);
        createHeader();
        return view;
    }
    void  createHeader(){
        if(Utils.isStringNULL(diary_id)) {
            // Class name is checked before the cast so hosting in any other activity skips the
            // unread call.
            if (getActivity().getClass().getSimpleName().contains("MainActivity")) {
                ((MainActivity) getActivity()).OtherTeamUnread();
            }
        }
        if(!Utils.isStringNULL(diary_id)){
            // INVISIBLE rather than GONE keeps the header layout's spacing in single-diary mode.
            searchBtn.setVisibility(View.INVISIBLE);
            rightIBtn1.setVisibility(View.INVISIBLE);
        }
    }

    void postDialyHandler(){
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before the custom layout is set, because AlertDialog installs its
        // own content during show and would otherwise replace it.
        dialog.show();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_post_diary_layout);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the bottom-aligned sheet to the full display width.
        lp.width = display.getWidth();
        window.setAttributes(lp);
        TextView  saveBtn = (TextView) window.findViewById(R.id.save_list_tv);
        TextView  postDiaryTv = (TextView) window.findViewById(R.id.post_diary_tv);
        TextView  cancelBtn = (TextView) window.findViewById(R.id.cancel_tv);
        View.OnClickListener dialoglisterner = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.save_list_tv:
                        Intent intent=new Intent(getActivity(), SaveListActivity.class);
                        intent.putExtra("point_sp_flg", point_sp_flg);
                        startActivity(intent);
                        break;
                    case R.id.post_diary_tv:
                        intent=new Intent(getActivity(), PostDiaryActivity.class);
                        intent.putExtra("point_sp_flg", point_sp_flg);
                        startActivity(intent);
                        break;
                }
                // Every option, including cancel which matches no case, closes the sheet.
                dialog.dismiss();
            }
        };
        saveBtn.setOnClickListener(dialoglisterner);
        cancelBtn.setOnClickListener(dialoglisterner);
        postDiaryTv.setOnClickListener(dialoglisterner);
    }
    void pointsDetail(){
        Intent intent = new Intent(getActivity(), ThanksPointDetailActivity.class);
        intent.putExtra("user_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        startActivity(intent);
    }
    void LeftHandler(){
        // Back button in single-diary mode closes the current activity; in list mode the same
        // button opens settings.
        if(!Utils.isStringNULL(diary_id)){
            AppManager.getAppManager().finishActivity();
        }else {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }
    @Override
    public void initDiaryData(){
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "get_diary_list");
        builder.put("login_member_id",  ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id",  ThanksApplication.getConfigInfo().getString("key_shop_id"));
        // get_flg 1 with diary_id selects the single-diary query; initData sends 0 with a page
        // number.
        builder.put("diary_id", diary_id);
        builder.put("get_flg","1");
        String do_url = builder.build();
        KLog.i("url:" + do_url);
        final GsonRequest<DiaryInfoResponse> myReq = new GsonRequest<>(do_url, DiaryInfoResponse.class, null,
                new Response.Listener<DiaryInfoResponse>() {
                    @Override
                    public void onResponse(DiaryInfoResponse response) {
                        try {
                            KLog.i("DiaryListFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                // Cleared first, so a success with a null diary list leaves the
                                // list empty and the placeholder appears.
                                mDiaryInfoList.clear();
                                if (response.getResult().getList().getDiary_list() != null) {
                                    mDiaryInfoList = response.getResult().getList().getDiary_list();
                                }
                                myAdapter.setmDiaryInfo(mDiaryInfoList);
                                video_flg = response.getResult().getList().getVideo_flg();
                                add_note_flg = response.getResult().getList().getAdd_note_flg();
                                draft_cnt = response.getResult().getList().getDraft_cnt();
                                // Persists the SP points held, for use elsewhere.
                                ThanksApplication.getConfigInfo().putInt("key_sspoint", response.getResult().getList().getHolding_sp_points());
                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                        // Runs after both success and parse failure, so the spinner always stops.
                        if(mRecyclerView!=null) {
                            mRecyclerView.completeRefresh();
                        }
                        if (mDiaryInfoList != null && mDiaryInfoList.size() != 0) {
                            if (nodataLayout.getVisibility() == View.VISIBLE) {
                                mRecyclerView.removeFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (nodataLayout.getVisibility() == View.GONE) {
                                mRecyclerView.addFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        if(postDiaryBtn!=null) {
                            // Same enable/tint rule as the REFRESH handler, applied here because
                            // this path skips that handler.
                            if (add_note_flg == 1) {
                                postDiaryBtn.setBackgroundTintList(getColorStateListTest(themeColor));
                                postDiaryBtn.setEnabled(true);
                            } else {
                                postDiaryBtn.setBackgroundTintList(getColorStateListTest(getResources().getColor(R.color.grey_1)));
                                postDiaryBtn.setEnabled(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network error the existing list is kept; only the spinner and placeholder are
                // updated.
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);
                if(mRecyclerView!=null) {
                    mRecyclerView.completeRefresh();
                }
                if (mDiaryInfoList != null && mDiaryInfoList.size() != 0) {
                    if (nodataLayout.getVisibility() == View.VISIBLE) {
                        mRecyclerView.removeFooterView(nodataLayout);
                        nodataLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (nodataLayout.getVisibility() == View.GONE) {
                        mRecyclerView.addFooterView(nodataLayout);
                        nodataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        myReq.setTag("get_diary_list");
        // Cancelling by tag first means a newer list, page or item request supersedes any queued
        // one.
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(myReq);
    }
    @Override
    public void initData(){
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "get_diary_list");
        builder.put("login_member_id",  ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id",  ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("get_flg","0");
        builder.put("page", curPage + "");
        String do_url = builder.build();
        KLog.i("url:" + do_url);
        final GsonRequest<DiaryInfoResponse> myReq = new GsonRequest<>(do_url, DiaryInfoResponse.class, null,
                new Response.Listener<DiaryInfoResponse>() {
                    @Override
                    public void onResponse(DiaryInfoResponse response) {
                        // Baseline size before merging, used to count how many entries this page
                        // added.
                        int srcsize =0;
                        if(mDiaryInfoList!=null){
                            srcsize = mDiaryInfoList.size();
                        }
                        try {
                            KLog.i("DiaryListFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                // Page 1 resets the baseline to 0 because the list is replaced
                                // wholesale.
                                if(curPage == 1){
                                    srcsize =0;
                                    mDiaryInfoList.clear();
                                    if (response.getResult().getList().getDiary_list() != null) {
                                        mDiaryInfoList = response.getResult().getList().getDiary_list();
                                    }
                                }else if (response.getResult().getList().getDiary_list() != null) {
                                    // Later pages merge through addDiaryInfo, which skips
                                    // duplicates and re-sorts.
                                    addDiaryInfo(response.getResult().getList().getDiary_list());
                                }
                                // New-entry count for completeLoad: for example 20 held, page 2
                                // returns 20 with 2 already present, so 38 - 20 = 18.
                                srcsize = mDiaryInfoList.size() - srcsize;
                                ThanksApplication.getConfigInfo().putInt("key_sspoint", response.getResult().getList().getHolding_sp_points());
                                video_flg = response.getResult().getList().getVideo_flg();
                                add_note_flg = response.getResult().getList().getAdd_note_flg();
                                draft_cnt = response.getResult().getList().getDraft_cnt();
                                point_sp_flg = response.getResult().getList().getPoint_sp_flg();
                                ThanksApplication.getConfigInfo().putInt("key_point_sp_flg", point_sp_flg);
                                rightNavBarTheme();
                                // Notifies other screens that the diary data changed.
                                getActivity().sendBroadcast(new Intent(PostDiaryActivity.ACTION_NEED_REFRESH));
                                // Stored for the REFRESH handler's decision whether more pages
                                // exist.
                                totalPage = response.getResult().getList().getTotal_page();
                                myAdapter.setmDiaryInfo(mDiaryInfoList);
                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                        // Sent even after an error response or parse failure, so the gesture flags
                        // are always reset; arg2 stays 0 on this path, which allows curPage to
                        // advance.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = srcsize;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(R.string.request_failed);
                if(mRecyclerView==null){
                    return;
                }
                Message msg = handler.obtainMessage();
                // arg2 = 1 marks a failure so the handler keeps curPage and the same page is
                // retried on the next pull-up.
                msg.arg1 = 0;
                msg.arg2 = 1;
                msg.what = REFRESH;
                handler.sendMessage(msg);
            }

        });
        myReq.setTag("get_diary_list");
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(myReq);
    }
    public final int REFRESH =  0;
    /**
     * Created on the thread that builds the fragment, so list updates from initData run on that
     * thread's looper.
     */
    public Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    if(mRecyclerView!=null) {
                        nodatalayoutShow();
                        // For example curPage 1 of totalPage 3 on success becomes 2 and loading
                        // stays on; at curPage 3 of 3 no-more is set and pull-up stops.
                        if (curPage < totalPage) {
                            if (msg.arg2 == 0) {
                                curPage++;
                            }
                            mRecyclerView.setNoMore(false);
                        } else {
                            mRecyclerView.setNoMore(true);
                        }
                        // Only the gesture that started the request is completed; completeLoad
                        // gets the new-entry count.
                        if (isPullDown) {
                            mRecyclerView.completeRefresh();
                        }
                        if (isPullUp) {
                            mRecyclerView.completeLoad(msg.arg1);
                        }
                        // Loads started by code rather than a gesture have no pending animation,
                        // so the adapter is just notified.
                        if (!isPullUp && !isPullDown) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    // Cleared after every response, freeing the guards in the pull listeners.
                    isPullDown = false;
                    isPullUp = false;
                    if(postDiaryBtn!=null) {
                        if (add_note_flg == 1) {
                            postDiaryBtn.setBackgroundTintList(getColorStateListTest(themeColor));
                            postDiaryBtn.setEnabled(true);
                        } else {
                            postDiaryBtn.setBackgroundTintList(getColorStateListTest(getResources().getColor(R.color.grey_1)));
                            postDiaryBtn.setEnabled(false);
                        }
                    }
                    // Dismisses the loading dialog if one is showing.
                    if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                        mLoadingDialog.dismiss();
                    }
                    break;
            }
        }

    };
    /**
     * Attaches the placeholder footer when the list is null or empty and detaches it otherwise,
     * keeping visibility equal to attachment.
     */
    public void nodatalayoutShow(){
        if (mDiaryInfoList != null && mDiaryInfoList.size() != 0) {
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        } else {
            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Refetches only operateDiaryId and swaps the matching entries in place, so scroll position
     * and other pages are kept.
     */
    void initDiaryItemRefresh(){
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "get_diary_list");
        builder.put("login_member_id",  ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id",  ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("diary_id", operateDiaryId);
        builder.put("get_flg", "1");
        String do_url = builder.build();
        // Cleared before sending so later resumes or broadcasts fall back to a full reload unless
        // a new diary is acted on.
        operateDiaryId=null;
        KLog.i("initDiaryItemRefresh url:" + do_url);
        final GsonRequest<DiaryInfoResponse> myReq = new GsonRequest<>(do_url, DiaryInfoResponse.class, null,
                new Response.Listener<DiaryInfoResponse>() {
                    @Override
                    public void onResponse(DiaryInfoResponse response) {
                        try {
                            KLog.i("DiaryListFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                ArrayList<DiaryInfo> tmpList =  new ArrayList<>();
                                tmpList = response.getResult().getList().getDiary_list();
                                // Merging leaves the list size unchanged; only matching entries
                                // are swapped.
                                refreshDiaryList(tmpList);
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                                ThanksApplication.getConfigInfo().putInt("key_sspoint", response.getResult().getList().getHolding_sp_points());

                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                        if(mRecyclerView!=null) {
                            mRecyclerView.completeRefresh();
                        }
                        if (mDiaryInfoList != null && mDiaryInfoList.size() != 0) {
                            if (nodataLayout.getVisibility() == View.VISIBLE) {
                                mRecyclerView.removeFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (nodataLayout.getVisibility() == View.GONE) {
                                mRecyclerView.addFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);
                if(mRecyclerView!=null) {
                    mRecyclerView.completeRefresh();
                }
                if (mDiaryInfoList != null && mDiaryInfoList.size() != 0) {
                    if (nodataLayout.getVisibility() == View.VISIBLE) {
                        mRecyclerView.removeFooterView(nodataLayout);
                        nodataLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (nodataLayout.getVisibility() == View.GONE) {
                        mRecyclerView.addFooterView(nodataLayout);
                        nodataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        myReq.setTag("get_diary_list");
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(myReq);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRefreshReceiver != null) {
            mRefreshReceiver.unregister();
        }
    }

    /**
     * Replaces each local entry whose diary_id matches a fetched one; a null or empty input or an
     * empty local list changes nothing.
     */
    void refreshDiaryList(ArrayList<DiaryInfo> tmpList){
        if(tmpList!=null&&tmpList.size()!=0) {
            if(mDiaryInfoList!=null&&mDiaryInfoList.size()!=0){
                for(int i = 0; i<tmpList.size(); i++){
                    DiaryInfo tmpInfo = tmpList.get(i);
                    for (int j = 0; j<mDiaryInfoList.size(); j++){
                        // Every matching position is replaced, not just the first, so duplicated
                        // ids all get the new data.
                        if(mDiaryInfoList.get(j).getDiary_id().equals(tmpInfo.getDiary_id())){
                            mDiaryInfoList.set(j,tmpInfo);
                        }
                    }
                }
            }
        }
    }
    /**
     * Appends entries not already present by equals and re-sorts newest first; an empty or null
     * local list instead adopts the received list as is.
     */
    void addDiaryInfo(ArrayList<DiaryInfo> tmpList){
        if(mDiaryInfoList!=null&&mDiaryInfoList.size()!=0) {
            for(DiaryInfo tmp:tmpList){
                if(!mDiaryInfoList.contains(tmp)) {
                    mDiaryInfoList.add(tmp);
                }
            }
            // Sorting after the merge keeps insert-time order even when paging overlaps with newly
            // posted diaries.
            Collections.sort(mDiaryInfoList, new SortComparator());
        }else{
            mDiaryInfoList = tmpList;
        }
    }

    // Orders diaries newest first by insert time
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return Utils.getTime(((DiaryInfo) arg1).getInsert_time()).compareTo(Utils.getTime(((DiaryInfo) arg0).getInsert_time()));
        }
    }
    @Override
    public void releaseView() {
        if(mDiaryInfoList!=null) {
            mDiaryInfoList.clear();
            mDiaryInfoList = null;
        }
    }

    @Override
    public void leftThemeRefresh() {
        if(!Utils.isStringNULL(diary_id)){
            leftnavBarBack();
        } else {
            leftIsSettingNotice();
        }
    }

    @Override
    public void rightNavBarTheme() {
        if(mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            if(mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                // Color.parseColor throws IllegalArgumentException for a code it cannot parse.
                searchBtn.setColorFilter(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()), PorterDuff.Mode.SRC_IN);
                themeColor = Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code());
            } else {
                searchBtn.setColorFilter(getResources().getColor(R.color.green_btn_color), PorterDuff.Mode.SRC_IN);
                themeColor = getResources().getColor(R.color.green_btn_color);
            }
        } else {
            searchBtn.setColorFilter(getResources().getColor(R.color.green_btn_color), PorterDuff.Mode.SRC_IN);
            themeColor = getResources().getColor(R.color.green_btn_color);
        }
        postDiaryBtn.setBackgroundTintList(getColorStateListTest(themeColor));
    }
    /**
     * Builds a tint that is the same color in every state; every state set either has
     * state_enabled or lacks it, so it always matches one of the first two entries.
     */
    private ColorStateList getColorStateListTest(int color){
        int[][] state=new int[4][1];
        state[0]=new int[]{android.R.attr.state_enabled};
        state[1]=new int[]{-android.R.attr.state_enabled};
        state[2]=new int[]{-android.R.attr.state_checked};
        state[3]=new int[]{android.R.attr.state_pressed};

        int[] colors=new int[]{color,color,color,color};

        return new ColorStateList(state, colors);
    }
    @Override
    public void OtherPartTheme() {
        super.OtherPartTheme();
        refreshAdapter();
        if(mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getThanks_logo_img_url(), titleIV, R.drawable.navbar_bartitle_logo, R.drawable.navbar_bartitle_logo);
        } else {
            titleIV.setImageDrawable(null);
        }

        if(teamSpinnerLayout != null) {
            // Without theme info the spinner uses spinner_background; theme info with an empty
            // code falls back to green instead.
            if(mThemeTool != null && mThemeTool.getThemeInfo() != null) {
                if(mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                    teamSpinnerLayout.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
                } else {
                    teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.green_btn_color));
                }
            } else {
                teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.spinner_background));
            }
        }
    }
    void refreshAdapter(){
        // Posting to the main looper runs the notify on the UI thread and after the current call
        // returns, so it can be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mRecyclerView!=null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Receives PersonalFragment.ACTION_NEED_REFRESH broadcasts; only created in list mode and tied
     * to the activity through register and unregister.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        private void unregister() {
            getActivity().unregisterReceiver(this);
        }

        private void register() {
            getActivity().registerReceiver(this, new IntentFilter(PersonalFragment.ACTION_NEED_REFRESH));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A pending operated diary is reloaded alone (or the single diary in single-diary
            // mode); otherwise the feed restarts from page 1.
            if(operateDiaryId != null && !operateDiaryId.equals("")) {
                if(!Utils.isStringNULL(diary_id)) {
                    initDiaryData();
                } else {
                    if(!Utils.isStringNULL(operateDiaryId)) {
                        initDiaryItemRefresh();
                    }
                }
            } else {
                curPage =1;
                initData();
            }
        }
    }
}
