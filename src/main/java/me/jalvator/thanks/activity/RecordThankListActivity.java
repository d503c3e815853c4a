/*
 * Shows a paged history of thanks for the member whose id and name arrive as intent extras, loaded
 * from the server with Volley into an auto-loading, pull-to-refresh list. initData requests page
 * curPage, and its response listener replaces or merges mReceiveThanksInfo, then posts a REFRESH
 * message to handler. The handler toggles the empty-state footer, advances curPage and completes
 * whichever gesture started the load. The isPullDown and isPullUp flags keep refresh and load-more
 * from overlapping, and the handler clears them. acceptSpPoint is called back by the adapter
 * through ThanksAcceptSpPoint; on success it reloads page 1 and shows a result dialog.
 */
package me.jalvator.thanks.activity;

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
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.HistoryAdapter;
import me.jalvator.thanks.adapter.SortComparator;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.adapter.ThanksAcceptSpPoint;
import me.jalvator.thanks.entity.HistoryThanksResponse;
import me.jalvator.thanks.entity.ReceiveThanksInfo;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.ExchangeResultDialog;

public class RecordThankListActivity extends BaseActivity implements ThanksAcceptSpPoint {

    /**
     * Sent as target_id in every history request; member_name below becomes the header title.
     */
    private String member_id;
    private String member_name;

    AutoLoadRecyclerView mRecyclerView;
    HistoryAdapter mMyAdapter;
    /**
     * Page number the next initData call requests; the handler raises it after each successful
     * page, and refresh or a point acceptance resets it to 1.
     */
    int curPage = 1;
    /**
     * Page count reported by the last successful response; the handler compares curPage against it
     * to decide whether more pages exist.
     */
    int totalPage = 1;

    ImageView nodataIv;
    TextView nodataTv;
    LinearLayout nodataLayout;

    /**
     * Rows shared with the adapter; null until the first successful response, replaced by each
     * page 1 response and extended by later pages.
     */
    ArrayList<ReceiveThanksInfo> mReceiveThanksInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        member_id = getIntent().getStringExtra("user_id");
        member_name = getIntent().getStringExtra("user_name");
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                AppManager.getAppManager().finishActivity();
            }
        }

    };

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_diary_more_layout, null);

        // The empty-state view is attached to the list as a footer; the code reads its visibility
        // as whether it is currently attached, so VISIBLE means remove and hide, GONE means add
        // and show.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.getthanks_nodata));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_thanks);

        mRecyclerView = (AutoLoadRecyclerView) layout.findViewById(R.id.lv_shoplist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mMyAdapter = new HistoryAdapter(this, mVolleyRequest, mReceiveThanksInfo);
        mMyAdapter.setmThanksAcceptSpPoint(this);
        mRecyclerView.setAdapter(mMyAdapter);
        mRecyclerView.addFooterView(nodataLayout);

        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.list_padding), (int) getResources().getDimension(R.dimen.list_padding)));
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);

        // Once the first layout pass has run, the empty-state footer is given the list's height
        // minus two margins, for example 1000 px minus 2 × 16 px gives 968 px. The listener
        // removes itself so the resize happens only once, and returning true lets that draw go
        // ahead.
        layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                layout.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams layoutParams = nodataLayout.getLayoutParams();
                layoutParams.height = layout.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
                nodataLayout.setLayoutParams(layoutParams);
                return true;
            }
        });

        // With rows already present the empty view is detached; otherwise it is shown and page 1
        // is fetched, which is the path taken while the list is still null.
        if (mReceiveThanksInfo != null && mReceiveThanksInfo.size() != 0) {
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        } else {
            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            curPage = 1;
            initData();
        }

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                // Only one load runs at a time. A pull made while either flag is set is completed
                // at once without loading, and the handler clears both flags after each response.
                if (!isPullDown && !isPullUp) {
                    isPullDown = true;
                    curPage = 1;
                    initData();
                } else {
                    mRecyclerView.completeRefresh();
                }
            }
        });

        // The page number supplied by the view is not used; initData requests curPage, which the
        // handler has already advanced past the last loaded page.
        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int currentPage) {
                if (!isPullDown && !isPullUp) {
                    isPullUp = true;
                    initData();
                } else {
                    mRecyclerView.completeLoad(0);
                }
            }
        });

        return layout;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.header_back_text, container, false);
        this.leftBtn = (ImageButton) layout.findViewById(R.id.back);
        this.leftBtn.setOnClickListener(this.mOnClickListener);
        TextView tv = (TextView) layout.findViewById(R.id.title);
        tv.setText(member_name);
        return layout;
    }

    boolean isPullDown = false;
    boolean isPullUp = false;
    /**
     * The what value of every message posted to handler by the two request listeners.
     */
    public final int REFRESH = 0;

    public void initData() {

        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_history_thanks_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("target_id", member_id);
        builder.put("page", "" + curPage);
        String url = builder.build();
        KLog.i("GetThanksFragment url:" + url);

        // Records the list size before merging, so the number of rows this page added can be
        // reported to completeLoad.
        GsonRequest<HistoryThanksResponse> stringRequest = new GsonRequest<HistoryThanksResponse>(url, HistoryThanksResponse.class, null, new Response.Listener<HistoryThanksResponse>() {

            @Override
            public void onResponse(HistoryThanksResponse response) {

                int olditemSize = 0;
                boolean loaded = false;
                if (mReceiveThanksInfo != null) {
                    olditemSize = mReceiveThanksInfo.size();
                }
                try {
                    KLog.i("GetThanksFragment response=" + response.toString());
                    if ("0".equals(response.getResult().getError())) {
                        // Page 1 replaces the list outright and its whole size counts as new;
                        // later pages are merged without duplicates and re-sorted.
                        if (curPage == 1) {
                            olditemSize = 0;
                            if (mReceiveThanksInfo != null) {
                                mReceiveThanksInfo.clear();
                            }
                            mReceiveThanksInfo = response.getResult().getList().getHistory_thanks_list();
                        } else {
                            addReceiveThanksInfo(response.getResult().getList().getHistory_thanks_list());
                        }
                        totalPage = response.getResult().getList().getTotal_page();
                        // olditemSize now holds the count of rows added. Example: 10 rows before,
                        // page 2 brings 8 of which 1 is already present, so the count is 17 − 10 =
                        // 7.
                        olditemSize = mReceiveThanksInfo.size() - olditemSize;
                        loaded = true;

                        if (mMyAdapter != null) {
                            mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                        }
                    } else {
                        toast(response.getResult().getMsg());
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    toast(R.string.request_error);
                }
                Message message = handler.obtainMessage();
                // arg1 carries the added-row count for completeLoad and arg2 is 1 when the request
                // did not succeed, which keeps curPage unchanged for a retry.
                message.arg1 = loaded ? olditemSize : 0;
                message.arg2 = loaded ? 0 : 1;
                message.what = REFRESH;
                handler.sendMessage(message);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                KLog.i("onErrorResponse, error:" + error.getMessage());

                toast(ThanksApplication.getConfigInfo().request_failed);
                // The message is not posted when the list view does not exist yet, since the
                // handler has nothing to update.
                if (mRecyclerView == null) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.arg1 = 0;
                message.arg2 = 1;
                message.what = REFRESH;
                handler.sendMessage(message);

            }
        });

        // Cancelling earlier requests with the same tag means Volley delivers no response for
        // them, so only the latest history request reaches the listener.
        stringRequest.setTag("get_history_thanks_list");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("get_history_thanks_list");
        ThanksApplication.getVolleyRequest().addToRequestQueue(stringRequest);

    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled on the main thread, where the views may be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {

                // The footer check repeats the one in onCreateContent so the empty view follows
                // the list after every response.
                if (mRecyclerView != null) {
                    if (mReceiveThanksInfo != null && mReceiveThanksInfo.size() != 0) {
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


                    // Paging advances after every successful response. Example: with totalPage 3,
                    // responses for pages 1 and 2 move curPage to 2 and then 3, and the page 3
                    // response sets no-more. A failed response keeps curPage for a retry.
                    if (msg.arg2 != 0) {
                        mRecyclerView.setNoMore(false);
                    } else if (curPage < totalPage) {
                        curPage++;
                        mRecyclerView.setNoMore(false);
                    } else {
                        mRecyclerView.setNoMore(true);
                    }

                    // A pull-down finishes with completeRefresh and a load-more with completeLoad
                    // and the added-row count; loads started by onCreateContent or acceptSpPoint
                    // set neither flag and fall through to a full notifyDataSetChanged.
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

                // Both flags are cleared even when the list view is null, so the next gesture can
                // start a load.
                isPullDown = false;
                isPullUp = false;

            }
        }
    };

    /**
     * Merges a later page into the list. An empty or null list simply adopts the incoming list.
     * Otherwise each incoming item absent by equals is appended, and the whole list is re-sorted
     * with SortComparator. Example: A, B plus incoming B, C gives A, B, C before sorting.
     */
    void addReceiveThanksInfo(ArrayList<ReceiveThanksInfo> receiveThanksInfos) {
        if (mReceiveThanksInfo == null || mReceiveThanksInfo.size() == 0) {
            mReceiveThanksInfo = receiveThanksInfos;
            return;
        }
        for (ReceiveThanksInfo receiveThanksInfo : receiveThanksInfos) {
            if (!mReceiveThanksInfo.contains(receiveThanksInfo)) {
                mReceiveThanksInfo.add(receiveThanksInfo);
            }
        }
        Collections.sort(mReceiveThanksInfo, new SortComparator());

    }

    /**
     * The parameter shadows the field of the same name, so the listener below reads the accepted
     * row, not the list. The thanks id goes out as origin_id.
     */
    @Override
    public void acceptSpPoint(final ReceiveThanksInfo mReceiveThanksInfo) {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "accept_sp_point");
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("origin_id", mReceiveThanksInfo.getThanks_id());
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("origin_flg", "3");
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> stringRequest = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {

            @Override
            public void onResponse(RegMailResponse response) {
                try {
                    KLog.e("response.getResult()=" + response.getResult().toString());
                    if ("0".equals(response.getResult().getError())) {
                        // After acceptance the history is reloaded from page 1 with neither pull
                        // flag set, so the handler redraws with notifyDataSetChanged; the dialog
                        // then shows the sender's image, name and points.
                        curPage = 1;
                        initData();
                        ExchangeResultDialog.showRecevieSPointDialog(RecordThankListActivity.this, mReceiveThanksInfo.getProfile_img_url(), mReceiveThanksInfo.getMember_name(), mReceiveThanksInfo.getSend_sp_point());
                    } else {
                        toast(response.getResult().getMsg());
                        KLog.e("deleteDiaryHandler=" + response.getResult().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                    KLog.e("deleteDiaryHandler catch=" + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                KLog.i("onErrorResponse, error:" + error.getMessage());

                toast(ThanksApplication.getConfigInfo().request_failed);
            }

        });

        // An earlier pending acceptance is cancelled so only the latest one delivers a response.
        stringRequest.setTag("accept_sp_point");
        mVolleyRequest.getRequestQueue().cancelAll("accept_sp_point");
        mVolleyRequest.addToRequestQueue(stringRequest);

    }

}
