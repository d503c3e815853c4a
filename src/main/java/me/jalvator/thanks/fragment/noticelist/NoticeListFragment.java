/*
 * Shows the current team's notices as a paged list. initData restarts at page 1, and
 * initNoticeData sends one notice/get_notice_list request. That request's answer or failure
 * replaces or extends mNoticeInfoList, then posts a REFRESH message. The handler advances curPage,
 * stops auto-load at the last page, ends any pull indicator and shows or hides the empty footer.
 * isPullDown and isPullUp together act as a busy flag, so a pull to refresh and an auto-load never
 * start while either is pending. Resuming after a team change clears the list, retints the header
 * and reloads.
 */
package me.jalvator.thanks.fragment.noticelist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.jimi_wu.ptlrecyclerview.HeaderAndFooter.OnItemClickListener;
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;

import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.DiaryListActivity;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.SettingActivity;
import me.jalvator.thanks.adapter.NoticeAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.NoticeInfo;
import me.jalvator.thanks.entity.NoticeInfoResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.TeamSpinnerView;

/**
 * Notice tab (tab 4): the current team's notices from notice/get_notice_list, page by page, with
 * pull to refresh, auto-load and the team spinner. It reloads from page 1 when the team changes.
 */
public class NoticeListFragment extends BaseFragment {

    AutoLoadRecyclerView mRecyclerView;

    /**
     * The adapter's backing list: created once in onCreate and only cleared or filled, never
     * replaced, so the adapter always sees the current rows.
     */
    ArrayList<NoticeInfo> mNoticeInfoList;

    /**
     * Reset to 1 by initData, and read when each request URL is built.
     */
    int curPage = 1;

    /**
     * Page count from the last successful answer; a failed answer leaves it at its old value.
     */
    int totalPage = 1;

    /**
     * Set by a pull to refresh until its REFRESH message is handled.
     */
    boolean isPullDown = false;

    /**
     * Set by an auto-load until its REFRESH message is handled; while either flag is set, new
     * pulls are ignored.
     */
    boolean isPullUp = false;

    TeamSpinnerView mTeamSpinnerView;

    LinearLayout teamSpinnerLayout;

    LinearLayout nodataLayout;

    ImageView titleIV;

    /**
     * The only message code the handler acts on.
     */
    public final int REFRESH = 0;

    /**
     * Runs after each request callback. arg1 carries the number of rows the answer added, and arg2
     * is 1 only for a successful answer.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                nodatalayoutShow();

                // curPage names the next page to request; once it reaches totalPage the list stops
                // auto-loading.
                if (curPage < totalPage) {
                    // Only a successful answer moves on. Example with totalPage 3: the answers for
                    // pages 1 and 2 raise curPage to 2 and 3, and the answer for page 3 finds
                    // curPage equal to totalPage and stops auto-load.
                    if (msg.arg2 == 1) {
                        curPage++;
                    }
                } else {
                    // With the starting totalPage of 1, a failed first load also lands here; the
                    // next initData clears the stop.
                    mRecyclerView.setNoMore(true);
                }
                if (isPullDown) {
                    mRecyclerView.completeRefresh();
                }
                if (isPullUp) {
                    // arg1 is 0 after any failure, so a failed auto-load reports no new rows.
                    mRecyclerView.completeLoad(msg.arg1);
                }
                // An initial or team-change load has no pull indicator to finish.
                if (!isPullUp && !isPullDown) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                // Clearing both flags here is what lets the next refresh or auto-load start.
                isPullDown = false;
                isPullUp = false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so the rows survive a view rebuild and the size
        // check below can skip reloading.
        mNoticeInfoList = new ArrayList<>();
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_layout, container, false);
        // Its height is set against the root view once that is laid out, in setNodataLayoutSize.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        TextView nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(R.string.notice_nodata);
        // The empty notice list shows its text only.
        nodataLayout.findViewById(R.id.nodata_iv).setVisibility(View.GONE);
        setNodataLayoutSize(view);

        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.lv_noticelist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new NoticeAdapter(mNoticeInfoList, getActivity()));
        // The footer goes after setAdapter. As in the other lists, VISIBLE means attached and
        // GONE means removed, and both always change together.
        mRecyclerView.addFooterView(nodataLayout);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, (int) getResources().getDimension(R.dimen.list_padding1)));
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());

        // A fresh fragment loads page 1; a rebuilt view that kept its rows only re-checks the
        // footer.
        if (mNoticeInfoList.size() == 0) {
            initData();
        } else {
            nodatalayoutShow();
        }

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                // Ignored while another pull is pending; isPullDown makes the handler call
                // completeRefresh afterwards.
                if (!isPullDown && !isPullUp) {
                    isPullDown = true;
                    initData();
                }
            }
        });

        // A notice about a diary opens that diary alone.
        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // position indexes mNoticeInfoList directly; rows whose diary id
                // Utils.isStringNULL flags do nothing on click.
                String diaryId = mNoticeInfoList.get(position).getDiary_id();
                if (!Utils.isStringNULL(diaryId)) {
                    Intent intent = new Intent(getActivity(), DiaryListActivity.class);
                    intent.putExtra("diary_id", diaryId);
                    startActivity(intent);
                }
            }
        });

        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int itemCount) {
                if (!isPullDown && !isPullUp) {
                    // Auto-load keeps curPage, so it requests the page the last successful answer
                    // moved to.
                    isPullUp = true;
                    initNoticeData();
                }
            }
        });

        initTeamSpinner(view);

        return view;
    }

    void setNodataLayoutSize(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Runs once, on the first frame, when the root height is known.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams layoutParams = nodataLayout.getLayoutParams();
                        // Example: a 1000 px root with a 16 px margin and a 56 px action bar gives
                        // a footer of 1000 - 2 x 16 - 56 = 912 px.
                        layoutParams.height = view.getHeight() -
                                2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) -
                                getResources().getDimensionPixelSize(R.dimen.height_actionbar);
                        nodataLayout.setLayoutParams(layoutParams);
                        // Returning true lets this frame go on drawing.
                        return true;
                    }
                });
    }

    void initTeamSpinner(View view) {
        teamSpinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
        mTeamSpinnerView = new TeamSpinnerView(getActivity(), teamSpinnerLayout);
        // This fragment receives the spinner's team changes.
        mTeamSpinnerView.setmChangeTeamHandler(this);
        mTeamSpinnerView.refreshTeamInfo();
    }

    @Override
    public void refreshSpinnerTeam() {
        // Null until the content view exists.
        if (teamSpinnerLayout != null) {
            mTeamSpinnerView.refreshTeamInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the selected team has changed since the last look.
        ResumeData();
    }

    @Override
    public void ResumeData() {
        // Nothing happens unless isChangeShop reports a new team or shop.
        if (isChangeShop()) {
            refreshTheme();
            // The previous team's notices are dropped before the new ones arrive.
            mNoticeInfoList.clear();
            // The adapter is told at once, so it never draws rows from the cleared list.
            mRecyclerView.getAdapter().notifyDataSetChanged();
            nodatalayoutShow();
            initData();
        }
    }

    public void initData() {
        // A full reload restarts at page 1, whose answer replaces the list, and lets the list
        // auto-load again.
        curPage = 1;
        // Lifts the stop set when the last page was reached, so auto-load works again after the
        // reload.
        mRecyclerView.setNoMore(false);
        initNoticeData();
    }

    void initNoticeData() {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "notice");
        builder.put("a", "get_notice_list");
        // member_id and shop_id come from the stored config, so a team switch shows up in the next
        // request.
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        // curPage is read now, so a handler increment only affects later requests.
        builder.put("page", "" + curPage);

        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<NoticeInfoResponse> request = new GsonRequest<NoticeInfoResponse>(
                url, NoticeInfoResponse.class, null,
                new Response.Listener<NoticeInfoResponse>() {
                    @Override
                    public void onResponse(NoticeInfoResponse response) {
                        // Example: the list holds 20 rows and page 2 adds 20, so itemCount ends as
                        // 40 - 20 = 20. For page 1 the count starts at 0 and the list is emptied
                        // first.
                        int itemCount = mNoticeInfoList.size();
                        int loaded = 0;
                        try {
                            if ("0".equals(response.getResult().getError())) {
                                ArrayList<NoticeInfo> list = response.getResult().getList().getReceive_notice_list();
                                // Page 1 replaces the rows, for the first load, a team change and
                                // a pull to refresh alike.
                                if (curPage == 1) {
                                    itemCount = 0;
                                    mNoticeInfoList.clear();
                                }
                                // A null page list still counts as success, with no rows added.
                                if (list != null) {
                                    mNoticeInfoList.addAll(list);
                                }
                                // Rows this answer added, for completeLoad.
                                itemCount = mNoticeInfoList.size() - itemCount;
                                // A missing result or list throws before this point. The catch
                                // then toasts request_error and loaded stays 0, so curPage does
                                // not move.
                                totalPage = response.getResult().getList().getTotal_page();
                                loaded = 1;
                            } else {
                                // A server error keeps the rows and page state and shows the
                                // server's msg.
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(ThanksApplication.getConfigInfo().request_error);
                        }

                        // Sent on every outcome so the pull state always ends.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = loaded == 1 ? itemCount : 0;
                        msg.arg2 = loaded;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);
                        Message msg = handler.obtainMessage();
                        // arg2 stays 0 from obtainMessage, so curPage does not advance.
                        msg.arg1 = 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                });
        // A cancelled Volley request delivers nothing, so only the newest request's REFRESH
        // message clears the pull flags.
        request.setTag("get_notice_list");
        // Only the newest notice request stays in flight.
        mVolleyRequest.getRequestQueue().cancelAll("get_notice_list");
        mVolleyRequest.addToRequestQueue(request);
    }

    void nodatalayoutShow() {
        // Attaches the footer only for an empty list and removes it otherwise; the visibility
        // check keeps it from being added or removed twice.
        if (mNoticeInfoList.size() == 0) {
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

    @Override
    protected View onCreateHeader(LayoutInflater mInflater, ViewGroup container) {
        View rootView = mInflater.inflate(R.layout.header_nav_image, container, false);

        // leftBtn comes from BaseFragment; on this tab it opens the settings screen.
        leftBtn = (ImageButton) rootView.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        ((MainActivity) getActivity()).OtherTeamUnread();

        // Notices have neither search nor ranking.
        rootView.findViewById(R.id.right_btn).setVisibility(View.GONE);
        rootView.findViewById(R.id.right_btn1).setVisibility(View.GONE);

        // Filled with the theme's logo in OtherPartTheme.
        titleIV = (ImageView) rootView.findViewById(R.id.iv_title);

        return rootView;
    }

    @Override
    public void leftThemeRefresh() {
        // The left button takes its look from leftIsSettingNotice.
        leftIsSettingNotice();
    }

    @Override
    public void OtherPartTheme() {
        // With a theme, the logo and spinner colour come from it; without one, the title is
        // emptied and the spinner takes spinner_background.
        if (mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getThanks_logo_img_url(), titleIV,
                    R.drawable.navbar_bartitle_logo, R.drawable.navbar_bartitle_logo);
            // A theme without a colour code uses the default green.
            if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                // Color.parseColor needs text such as "#336699", which gives the spinner bar that
                // colour.
                teamSpinnerLayout.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            } else {
                teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.green_btn_color));
            }
        } else {
            // With no theme at all, the title shows no image.
            titleIV.setImageDrawable(null);
            teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.spinner_background));
        }
    }
}
