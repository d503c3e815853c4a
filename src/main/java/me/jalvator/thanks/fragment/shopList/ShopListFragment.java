/*
 * Shows a shop's staff in a list that refreshes on pull-down and loads more rows when scrolled to
 * the end. Two server requests feed one adapter: a single topic-staff list kept in mStaffInfo, and
 * a paged all-staff list that builds up in mStaffInfo1. initData resets paging and sends both
 * requests; a pull-down reruns it, and reaching the end fetches the next all-staff page. All-staff
 * results finish through a REFRESH message to handler, which moves paging on and stops the list
 * animations, while the topic result updates the view itself. A "no data" footer is attached while
 * both lists are empty.
 */
package me.jalvator.thanks.fragment.shopList;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.RankingListActivity;
import me.jalvator.thanks.activity.SearchActivity;
import me.jalvator.thanks.activity.SettingActivity;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.adapter.StaffRAdapter;
import me.jalvator.thanks.entity.StaffInfo;
import me.jalvator.thanks.entity.StaffListResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;
import me.jalvator.thanks.widget.TeamSpinnerView;

public class ShopListFragment extends BaseFragment {

    AutoLoadRecyclerView mRecyclerView;

    private LayoutInflater mInflater;

    StaffRAdapter mStaffRAdapter;

    /**
     * Topic staff from get_topic_staff_list. A response replaces this reference, so it has to be
     * handed to the adapter again through setmStaffInfo.
     */
    public ArrayList<StaffInfo> mStaffInfo;

    /**
     * All-staff rows built up page by page. Page 1 replaces the list, and later pages are merged
     * in by addStaffInfo.
     */
    public ArrayList<StaffInfo> mStaffInfo1;

    /**
     * Page number put into the next get_all_staff_list URL. initData resets it to 1, and handler
     * moves it forward.
     */
    int curPage = 1;

    /**
     * Copied from the last successful all-staff response. Starting at 1 means nothing more is
     * loaded until the server reports more pages.
     */
    int totalPage = 1;

    /**
     * Set by the pull-down listener and cleared by handler. While either isPullDown or isPullUp is
     * set, new pull-down or load gestures are ignored, so only one cycle runs at a time.
     */
    boolean isPullDown = false;

    boolean isPullUp = false;

    LoadingDialog mLoadingDialog;

    TeamSpinnerView mTeamSpinnerView;

    LinearLayout headLayout;

    LinearLayout teamSpinnerLayout;

    TextView nodataTv;

    ImageView nodataIv;

    LinearLayout nodataLayout;

    ImageButton searchBtn;

    ImageView titleIV;

    public final int REFRESH = 0;

    /**
     * Bound to the Looper of the thread that builds the fragment. Both all-staff listeners end
     * here with REFRESH, where arg1 is the number of rows added and arg2 is 1 on success.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                if (mRecyclerView != null) {
                    nodatalayoutShow();

                    // curPage always names the next page to request. Each successful all-staff
                    // response moves it forward until it reaches totalPage; after that the list is
                    // told there is nothing more to auto-load.
                    if (curPage < totalPage) {
                        // Only a successful response moves the page forward, so after a failure
                        // the same page is requested again. With totalPage 3: the page 1 reply
                        // gives curPage 2, the page 2 reply gives 3, and then 3 < 3 is false, so
                        // setNoMore(true).
                        if (msg.arg2 == 1) {
                            curPage++;
                        }
                        mRecyclerView.setNoMore(false);
                    } else {
                        mRecyclerView.setNoMore(true);
                    }
                    // Whichever gesture started the cycle gets its animation ended; completeLoad
                    // receives the number of rows added. With neither flag set, the data came from
                    // initData called at view creation or on resume, so the adapter is simply
                    // notified.
                    if (isPullDown) {
                        mRecyclerView.completeRefresh();
                    }
                    if (isPullUp) {
                        mRecyclerView.completeLoad(msg.arg1);
                    }
                    if (!isPullUp && !isPullDown) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                // Cleared even when the list view is gone, so later gestures are not blocked for
                // good.
                isPullDown = false;
                isPullUp = false;
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so onCreateContent can check their sizes and
        // reuse data kept from an earlier view.
        mStaffInfo = new ArrayList<>();
        mStaffInfo1 = new ArrayList<>();
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_layout, container, false);
        // 建立FooterView
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.shop_nodata));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_staff);
        mInflater = inflater;
        // The footer height can only be set once the root view has been measured, so the work is
        // deferred.
        setNodataLayoutSize(view);

        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.lv_noticelist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mStaffRAdapter = new StaffRAdapter(mStaffInfo, mStaffInfo1, getActivity());
        mRecyclerView.setAdapter(mStaffRAdapter);
        // footer放在setadapter之後
        mRecyclerView.addFooterView(nodataLayout);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, (int) getResources().getDimension(R.dimen.list_padding1)));
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());

        // 1st initData
        if (mStaffInfo.size() == 0 && mStaffInfo1.size() == 0) {
            // Footer visibility stands for whether it is attached. A GONE footer is added again
            // before it is shown, and a VISIBLE one is removed before it is hidden, so it is never
            // added twice.
            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            initData();
        } else {
            // The lists still hold data from an earlier view, so no request is sent and the footer
            // is dropped.
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                // A pull-down during a running refresh or load is ignored. Otherwise paging
                // restarts from page 1.
                if (!isPullDown && !isPullUp) {
                    isPullDown = true;
                    initData();
                }
            }
        });

        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int itemCount) {
                KLog.e("onStartLoading");
                // Loads the page named by curPage without resetting it, so rows from earlier pages
                // are kept.
                if (!isPullDown && !isPullUp) {
                    isPullUp = true;
                    initAllStaffData();
                }
            }
        });

        initTeamSpinner(view);

        return view;
    }

    /**
     * Runs once, on the first pre-draw after layout, when view.getHeight() is known; the listener
     * removes itself straight away. The footer height is the view height minus two horizontal
     * margins and the action bar height, e.g. 1600 - 2*32 - 112 = 1424 px. Returning true lets the
     * frame draw.
     */
    public void setNodataLayoutSize(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams layoutParams = nodataLayout.getLayoutParams();
                        layoutParams.height = view.getHeight() -
                                2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) -
                                getResources().getDimensionPixelSize(R.dimen.height_actionbar);
                        nodataLayout.setLayoutParams(layoutParams);
                        return true;
                    }
                });
    }

    /**
     * Builds the team spinner inside spinner_layout, registers this fragment to hear team changes,
     * and then loads the team info.
     */
    public void initTeamSpinner(View view) {
        teamSpinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
        mTeamSpinnerView = new TeamSpinnerView(getActivity(), teamSpinnerLayout);
        mTeamSpinnerView.setmChangeTeamHandler(this);
        mTeamSpinnerView.refreshTeamInfo();
    }

    @Override
    public void refreshSpinnerTeam() {
        // teamSpinnerLayout and mTeamSpinnerView are both set in initTeamSpinner, so a null layout
        // means the view has not been built yet and there is nothing to refresh.
        if (teamSpinnerLayout != null) {
            mTeamSpinnerView.refreshTeamInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeData();
        ThanksApplication.sendScreenName("member_list");
    }

    @Override
    public void ResumeData() {
        if (isChangeShop()) {
            refreshTheme();
            mStaffInfo.clear();
            mStaffInfo1.clear();
            mStaffRAdapter.setmStaffInfo(mStaffInfo);
            mStaffRAdapter.setmStaffInfo1(mStaffInfo1);
            mRecyclerView.getAdapter().notifyDataSetChanged();

            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            initData();
        }
    }

    public void initData() {
        // Has to be reset before initAllStaffData, because the URL reads curPage when it is built.
        // The two requests then run side by side and finish in either order.
        curPage = 1;
        initAllStaffData();
        initTopicStaffData();
    }

    /**
     * 初回 先讀取重要展示的資料
     */
    public void initTopicStaffData() {
        // The shop and member in the query come from stored config, so the results follow
        // whichever shop is current when the call is made.
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_topic_staff_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));

        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<StaffListResponse> request = new GsonRequest<StaffListResponse>(
                url, StaffListResponse.class, null,
                new Response.Listener<StaffListResponse>() {
                    @Override
                    public void onResponse(StaffListResponse response) {
                        try {
                            KLog.i("ShopListFragment response=" + response.toString());
                            // An error field of "0" means success. Any other value shows the
                            // server's message and leaves the list as it was.
                            if ("0".equals(response.getResult().getError())) {
                                // If the reply has no staff_list, the cleared old list is kept, so
                                // the topic section becomes empty.
                                mStaffInfo.clear();
                                if (response.getResult().getList().getStaff_list() != null) {
                                    mStaffInfo = response.getResult().getList().getStaff_list();
                                }
                                mStaffRAdapter.setmStaffInfo(mStaffInfo);
                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }
                        // Ends a pull-down animation straight away. The isPullDown flag is cleared
                        // only by handler, when the all-staff reply arrives.
                        if (mRecyclerView != null) {
                            mRecyclerView.completeRefresh();
                        }
                        if ((mStaffInfo == null || mStaffInfo.size() == 0) && (mStaffInfo1 == null || mStaffInfo1.size() == 0)) {
                            if (nodataLayout.getVisibility() == View.GONE) {
                                mRecyclerView.addFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (nodataLayout.getVisibility() == View.VISIBLE) {
                                mRecyclerView.removeFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);
                        if (mRecyclerView == null) {
                            return;
                        }
                        mRecyclerView.completeRefresh();
                        if ((mStaffInfo == null || mStaffInfo.size() == 0) && (mStaffInfo1 == null || mStaffInfo1.size() == 0)) {
                            if (nodataLayout.getVisibility() == View.GONE) {
                                mRecyclerView.addFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (nodataLayout.getVisibility() == View.VISIBLE) {
                                mRecyclerView.removeFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        // Any request with this tag that is still pending is cancelled first, so only the newest
        // topic request can deliver its reply.
        request.setTag("get_topic_staff_list");
        mVolleyRequest.getRequestQueue().cancelAll("get_topic_staff_list");
        mVolleyRequest.addToRequestQueue(request);
    }

    public void initAllStaffData() {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_all_staff_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        // curPage is read at build time. A later change does not affect a request already sent.
        builder.put("page", "" + curPage);

        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<StaffListResponse> request = new GsonRequest<StaffListResponse>(
                url, StaffListResponse.class, null,
                new Response.Listener<StaffListResponse>() {
                    @Override
                    public void onResponse(StaffListResponse response) {
                        int itemCount = 0;
                        // Taken before the reply changes the list, so the rows added can be found
                        // afterwards.
                        int oldCount = 0;
                        boolean succeeded = false;
                        if (mStaffInfo1 != null) {
                            oldCount = mStaffInfo1.size();
                        }
                        try {
                            KLog.i("ShopListFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                // Page 1 means a fresh load, so the list is replaced and the
                                // baseline count is 0. Any later page is merged.
                                if (curPage == 1) {
                                    oldCount = 0;
                                    mStaffInfo1.clear();
                                    if (response.getResult().getList().getStaff_list() != null) {
                                        mStaffInfo1 = response.getResult().getList().getStaff_list();
                                    }
                                } else {
                                    addStaffInfo(response.getResult().getList().getStaff_list());
                                }

                                // Number of rows this response added, passed to completeLoad
                                // through msg.arg1. On page 1 the baseline is 0, so it is the
                                // whole new list. Otherwise it is the growth, e.g. 20 rows before
                                // and 35 after gives 15. If the server reports an error or parsing
                                // fails, it stays 0.
                                itemCount = mStaffInfo1.size() - oldCount;

                                // Stored before handler compares it with curPage to decide whether
                                // more pages exist.
                                totalPage = response.getResult().getList().getTotal_page();
                                KLog.i("ShopListFragment totalPage=" + totalPage);

                                mStaffRAdapter.setmStaffInfo1(mStaffInfo1);
                                succeeded = true;

                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }

                        Message msg = handler.obtainMessage();
                        msg.arg1 = itemCount;
                        // Read by handler: only 1 moves curPage forward, so a server error or a
                        // parse failure keeps the same page.
                        msg.arg2 = succeeded ? 1 : 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);
                        // A failure still ends the cycle through handler with 0 rows and no
                        // success, so the animations stop, the flags clear, the dialog closes and
                        // curPage stays. The footer is then also updated directly.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.arg2 = 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                        if (mRecyclerView == null) {
                            return;
                        }
                        mRecyclerView.completeRefresh();
                        if ((mStaffInfo == null || mStaffInfo.size() == 0) && (mStaffInfo1 == null || mStaffInfo1.size() == 0)) {
                            if (nodataLayout.getVisibility() == View.GONE) {
                                mRecyclerView.addFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (nodataLayout.getVisibility() == View.VISIBLE) {
                                mRecyclerView.removeFooterView(nodataLayout);
                                nodataLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        // As with the topic request, a pending all-staff request is cancelled first, so an older
        // page reply cannot arrive after a newer one.
        request.setTag("get_all_staff_list");
        mVolleyRequest.getRequestQueue().cancelAll("get_all_staff_list");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * The footer rule used throughout: show it only when both lists are null or empty, otherwise
     * remove it, using visibility as the attached flag.
     */
    public void nodatalayoutShow() {
        if ((mStaffInfo == null || mStaffInfo.size() == 0) && (mStaffInfo1 == null || mStaffInfo1.size() == 0)) {
            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Orders staff by member name with String.compareTo, which is case-sensitive and follows
     * UTF-16 code units. Names must be non-null.
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            StaffInfo s1 = (StaffInfo) o1;
            StaffInfo s2 = (StaffInfo) o2;
            return s1.getMember_name().compareTo(s2.getMember_name());
        }
    }

    /**
     * If the list is empty, the incoming page object itself is adopted. Otherwise a row is
     * appended only when contains finds no equal entry. Sorting by name happens only when every
     * row has a non-zero icon_flg: flags 1,1,0 leave arrival order. A null page here throws inside
     * the loop, and onResponse's catch turns that into an error toast.
     */
    void addStaffInfo(ArrayList<StaffInfo> currentList) {
        if (mStaffInfo1 == null || mStaffInfo1.size() == 0) {
            mStaffInfo1 = currentList;
        } else {
            for (StaffInfo staffInfo : currentList) {
                if (!mStaffInfo1.contains(staffInfo)) {
                    mStaffInfo1.add(staffInfo);
                }
            }
            for (StaffInfo staffInfo : mStaffInfo1) {
                if (staffInfo.getIcon_flg() == 0) {
                    return;
                }
            }
            Collections.sort(mStaffInfo1, new SortComparator()); // sort
        }
    }

    @Override
    protected View onCreateHeader(LayoutInflater mInflater, ViewGroup container) {
        // The left and right button fields are inherited. OtherTeamUnread is reached through a
        // cast, so this fragment has to be hosted by MainActivity.
        View rootView = mInflater.inflate(R.layout.header_nav_image, container, false);

        leftBtn = (ImageButton) rootView.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);

        ((MainActivity) getActivity()).OtherTeamUnread();

        rightIBtn = (ImageButton) rootView.findViewById(R.id.right_btn1);
        rightIBtn.setOnClickListener(mOnClickListener);

        searchBtn = (ImageButton) rootView.findViewById(R.id.right_btn);
        searchBtn.setOnClickListener(mOnClickListener);
        searchBtn.setImageResource(R.drawable.search_button);

        titleIV = (ImageView) rootView.findViewById(R.id.iv_title);

        return rootView;
    }

    @Override
    public void releaseView() {
        // Later code tests these lists for null, so releasing them here leaves the empty-footer
        // checks working.
        if (mStaffInfo != null) {
            mStaffInfo.clear();
            mStaffInfo = null;
        }
        if (mStaffInfo1 != null) {
            mStaffInfo1.clear();
            mStaffInfo1 = null;
        }
    }

    /**
     * Sends each of the three header buttons to its screen. Search opens with the extra "page" set
     * to 1.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn: {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                    break;
                }

                case R.id.right_btn: {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                    break;
                }

                case R.id.right_btn1: {
                    Intent intent = new Intent(getActivity(), RankingListActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    public void rightNavBarTheme() {
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_rankings_img_url(), rightIBtn,
                    R.drawable.navbar_barbtn_rank, R.drawable.navbar_barbtn_rank);
        } else {
            rightIBtn.setImageDrawable(null);
        }

        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                searchBtn.setColorFilter(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()), PorterDuff.Mode.SRC_IN);
            } else {
                searchBtn.setColorFilter(getResources().getColor(R.color.green_btn_color), PorterDuff.Mode.SRC_IN);
            }
        } else {
            searchBtn.setColorFilter(getResources().getColor(R.color.green_btn_color), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void leftThemeRefresh() {
        leftIsSettingNotice();
    }

    @Override
    public void OtherPartTheme() {
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getThanks_logo_img_url(), titleIV,
                    R.drawable.navbar_bartitle_logo, R.drawable.navbar_bartitle_logo);
            if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                teamSpinnerLayout.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            } else {
                teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.green_btn_color));
            }
        } else {
            titleIV.setImageDrawable(null);
            teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.spinner_background));
        }
        refreshAdapter();
    }

    void refreshAdapter() {
        // Posting to the main Looper runs notifyDataSetChanged on the UI thread, whichever thread
        // calls this. The null check sits inside run because the view may be gone by the time it
        // runs.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
}
