/*
 * Shows a paged diary list fetched from the server with get_flg 5, inside a pull-to-refresh,
 * auto-loading recycler view with a placeholder footer for the empty case. Each load goes through
 * initData, which builds the request for curPage; the reply either replaces the list (page 1) or
 * merges into it, then posts a REFRESH message. The handler then toggles the placeholder, advances
 * curPage, ends the pull gesture and clears the isPullDown/isPullUp flags. Those two flags allow
 * only one gesture-driven load at a time, and onResume reloads from page 1 on every return to the
 * screen.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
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
import java.util.Collections;
import java.util.Comparator;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.DraftDiaryAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryInfoResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class SaveListActivity extends BaseActivity {

    /**
     * The back button is the only id handled; any other view id is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the title bar; the back button gets mOnClickListener, so pressing it finishes this
     * screen through AppManager.
     */
    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        final TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(R.string.diary_draft_title);
        return view;
    }

    @Override
    public void leftThemeRefresh() {
        super.leftnavBarClose();
    }


    /**
     * Views and adapter are created in onCreateContent and used by the handler and listeners
     * afterwards.
     */
    AutoLoadRecyclerView mRecyclerView;
    LinearLayout nodataLayout;
    ImageView nodataIv;
    TextView nodataTv;
    DraftDiaryAdapter myAdapter;
    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_more_layout, null);
        // Inflated against container with attachToRoot false so it has layout params;
        // setNodataLayoutSize later edits those params.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container,false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.diary_no_data));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_diary);
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.lv_shoplist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // The adapter is built here, before initViewData creates the list, so the request reply
        // hands it the data through setmDiaryInfo.
        initAdapterHandler();
        setNodataLayoutSize(view);
        // Added up front so the placeholder shows until the first reply arrives; nodatalayoutShow
        // removes it once rows exist.
        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int)getResources().getDimension(R.dimen.list_padding),
                (int)getResources().getDimension(R.dimen.list_padding)));

        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());

        // No animator, no focus and fixed size keep whole-list refreshes from animating or
        // scrolling the view.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);
        // Auto-load starts off; the handler turns it on only when the reply reports more pages
        // than curPage.
        mRecyclerView.setNoMore(true);
        initViewData();
        listViewRefreshHandler();
        return view;
    }

    /**
     * Starts the first load when the list is empty, resetting to page 1; otherwise it only hides
     * the placeholder.
     */
    void initViewData() {
        if (mDiaryInfoList == null || mDiaryInfoList.size() == 0) {
            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }

            mDiaryInfoList = new ArrayList<>();
            curPage = 1;
            initData();
        } else {
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }
    }
    void listViewRefreshHandler() {
        // Each gesture is accepted only when no other pull is running; a second gesture during a
        // load is dropped and its flag is cleared later by the handler.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                if (!isPullDown && !isPullUp) {
                    isPullDown = true;
                    // Pull-down always restarts at page 1, so the reply replaces the list.
                    curPage = 1;
                    initData();
                }
            }
        });
        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(final int count) {
                if (!isPullDown && !isPullUp) {
                    // Pull-up keeps curPage, which the handler already moved to the next page
                    // after the last successful reply.
                    isPullUp = true;
                    initData();
                }
            }
        });
        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                Intent intent = new Intent(SaveListActivity.this,SaveDiaryActivity.class);
                // This compiles only because DiaryInfo is Serializable or Parcelable;
                // SaveDiaryActivity reads it back under the key "data".
                intent.putExtra("data", (DiaryInfo)myAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }
    void initAdapterHandler() {
        myAdapter = new DraftDiaryAdapter(mDiaryInfoList,this,
                mVolleyRequest);
        mRecyclerView.setAdapter(myAdapter);
    }
    /**
     * Sizes the placeholder once, on the first pre-draw after layout, when the content view's
     * height is known.
     */
    public void setNodataLayoutSize(final View viewGroup) {
        viewGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run only once instead of on every frame.
                viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                android.view.ViewGroup.LayoutParams param = nodataLayout.getLayoutParams();
                // For example, a 1000 px content view with a 32 px margin and a 112 px action bar
                // gives 1000 - 64 - 112 = 824 px.
                param.height = viewGroup.getHeight()
                        - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)*2
                        - getResources().getDimensionPixelSize(R.dimen.height_actionbar);
                nodataLayout.setLayoutParams(param);
                // Returning true lets this frame draw with the new height.
                return true;
            }
        });
    }
    /**
     * 下拉刷新，上滑加载
     */
    public final int REFRESH = 0;
    ArrayList<DiaryInfo> mDiaryInfoList;
    /**
     * The page the next request asks for; totalPage is the count reported by the last successful
     * reply.
     */
    int curPage = 1;
    int totalPage = 1;
    /**
     * Set by the refresh and load listeners, and cleared only in the handler after a reply or an
     * error.
     */
    boolean isPullDown = false;
    boolean isPullUp = false;
    LoadingDialog mLoadingDialog;
    /**
     * Builds the list URL for curPage, both member fields taken from the stored member id, and
     * queues one request.
     */
    void initData() {
        UrlBuilder mUrlBuilder = new UrlBuilder();
        mUrlBuilder.put("c", "diary");
        mUrlBuilder.put("a", "get_diary_list");
        mUrlBuilder.put("login_member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        mUrlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        mUrlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        mUrlBuilder.put("get_flg", "5");
        mUrlBuilder.put("page", curPage + "");
        String getUrl = mUrlBuilder.build();
        KLog.i("url:" + getUrl);
        GsonRequest<DiaryInfoResponse> mGsonRequest = new GsonRequest<DiaryInfoResponse>(getUrl, DiaryInfoResponse.class,
                null,
                new Response.Listener<DiaryInfoResponse>() {
                    @Override
                    public void onResponse(DiaryInfoResponse response) {
                        // newPullCount starts as the row count before the reply so the count of
                        // new rows can be derived after merging.
                        int newPullCount = 0;
                        boolean loaded = false;
                        if (mDiaryInfoList != null) {
                            newPullCount = mDiaryInfoList.size();
                        }
                        try {
                            KLog.i("DiaryListFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                // Page 1 resets the count and replaces the list; if the reply's
                                // list is null, the cleared list stays empty.
                                if (curPage == 1) {
                                    //如果是第一页，则清除数据
                                    newPullCount = 0;
                                    mDiaryInfoList.clear();
                                    if (response.getResult().getList().getDiary_list() != null) {
                                        mDiaryInfoList = response.getResult().getList().getDiary_list();
                                    }
                                } else {
                                    addDiaryInfo(response.getResult().getList().getDiary_list());
                                }
                                ThanksApplication.getConfigInfo().putInt("key_sspoint", response.getResult().getList().getHolding_sp_points());//给出所有可消费sp
                                totalPage = response.getResult().getList().getTotal_page();
                                // For example, 10 rows with a page-2 reply of 10 of which 2
                                // already exist gives 18 rows and 18 - 10 = 8 new rows.
                                if (mDiaryInfoList != null
                                        && mDiaryInfoList.size() != 0) {
                                    newPullCount = mDiaryInfoList.size() - newPullCount;
                                }
                                myAdapter.setmDiaryInfo(mDiaryInfoList);
                                loaded = true;
                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }

                        // arg1 carries the new-row count for completeLoad; arg2 = 1 marks success,
                        // the only case in which the handler advances curPage.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = loaded ? newPullCount : 0;
                        msg.arg2 = loaded ? 1 : 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(R.string.request_failed);
                // After an error, nothing is posted once the view is gone; arg2 stays 0, so
                // curPage is not advanced and the same page is asked for again.
                if (mRecyclerView == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.arg1 = 0;
                msg.what = REFRESH;
                handler.sendMessage(msg);
            }
        });

        // Cancelling by tag before queuing keeps a single list request in flight, so an older
        // reply, for instance from onResume overlapping a pull-down, cannot overwrite a newer one.
        mGsonRequest.setTag("get_diary_list");
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }
    /**
     * Created on the main thread, so every REFRESH message is handled there, after the request
     * callback returns.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                if (mRecyclerView != null) {
                    nodatalayoutShow();
                    // curPage always names the next page to ask for. With totalPage 3, the successful
                    // replies to pages 1 and 2 advance it to 2 and 3, and the reply to page 3 turns
                    // loading off instead.
                    if(curPage < totalPage){
                        if (msg.arg2 == 1) {
                            curPage ++;
                        }
                        mRecyclerView.setNoMore(false);
                    }
                    else{
                        mRecyclerView.setNoMore(true);
                    }
                    // Only the gesture that started the load is completed; loads from onResume or
                    // initViewData set neither flag and redraw the whole list instead.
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
                // Flags are cleared even when the view is gone, so a later gesture is never
                // blocked.
                isPullDown = false;
                isPullUp = false;
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Adds the placeholder footer when the list is null or empty and removes it when rows exist;
     * the visibility check keeps it from being added or removed twice.
     */
    public void nodatalayoutShow() {
        if (mDiaryInfoList == null || mDiaryInfoList.size() == 0) {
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
     * 添加日记列表数据
     * @param diaryInfoList
     */
    void addDiaryInfo(ArrayList<DiaryInfo> diaryInfoList) {
        // An empty current list is replaced outright; otherwise new entries are appended unless
        // contains finds an equal DiaryInfo, and the merged list is re-sorted.
        if (mDiaryInfoList == null
                || mDiaryInfoList.size() == 0) {
            mDiaryInfoList = diaryInfoList;
        } else {
            for (DiaryInfo e : diaryInfoList) {
                if (!mDiaryInfoList.contains(e)) {
                    mDiaryInfoList.add(e);
                }
            }
            // 数据重新排序
            Collections.sort(mDiaryInfoList, new SortComparator());
        }
    }
    /**
     * Orders diaries by the value Utils.getTime gives for their insert time; comparing e2 to e1
     * reverses the natural order, so the latest come first.
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            DiaryInfo e1 = (DiaryInfo) lhs;
            DiaryInfo e2 = (DiaryInfo) rhs;
            return Utils.getTime(e2.getInsert_time()).compareTo(Utils.getTime(e1.getInsert_time()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen always reloads from page 1, replacing the list with fresh data.
        curPage = 1;
        initData();
    }
}
