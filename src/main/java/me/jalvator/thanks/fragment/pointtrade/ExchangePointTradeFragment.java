/*
 * Loads one member's point exchange records from the server a page at a time and shows them in a
 * list that supports pull-to-refresh and auto-load, with a "no data" footer whenever the list is
 * empty. onCreateView builds the list and sends the first request. The refresh and load listeners
 * set a gesture flag and call initData. The Volley reply either replaces the list (page 1) or
 * appends to it, then posts a REFRESH message. The handler switches the empty footer, advances
 * curPage, ends the refresh or load animation and clears the flags. All of these steps share
 * curPage, totalPage, the two flags and the list reference.
 */
package me.jalvator.thanks.fragment.pointtrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;

import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.PointExchangeAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.PointExchange;
import me.jalvator.thanks.entity.PointExchangeResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.volley.VolleyRequest;

/** 用户积分兑换 */
public class ExchangePointTradeFragment extends Fragment {
    private VolleyRequest mVolleyRequest; // 数据请求
    private ConfigInfo mConfigInfo; // 系统配置信息

    /**
     * Read from the hosting activity's intent in onCreate and sent as member_id on every request;
     * it is null when the extra is absent.
     */
    String user_id;
    /**
     * Swapped for the server's list on a page-1 reply and appended to on later pages, so the
     * adapter is handed the current reference after each success.
     */
    ArrayList<PointExchange> mPointExchangeList; // 我的积分兑换列表
    private LayoutInflater mInflater;
    AutoLoadRecyclerView mRecyclerView;
    PointExchangeAdapter mMyAdapter;

    TextView nodataTv;
    LinearLayout nodataLayout;
    ImageView nodataIv;

    /**
     * curPage is the page the next request asks for; the handler moves it forward after each
     * successful reply until it reaches totalPage.
     */
    int curPage = 1;//当前页初始化为1
    /**
     * Updated from every successful reply; while curPage is below it, auto-load stays enabled.
     */
    int totalPage = 1;//总页数初始化为1

    /**
     * These mark which gesture started the pending request. Neither listener starts a new one
     * while either flag is set, and the handler clears both after every outcome.
     */
    boolean isPullDown = false;
    boolean isPullUp = false;
    public final int REFRESH = 0;
    /**
     * Bound to the thread that creates the fragment, and it receives a message after every
     * request, successful or not, so view and paging changes happen in one place. Example with
     * totalPage 3: a successful page-1 reply moves curPage to 2 and keeps loading enabled. After
     * page 3, curPage is no longer below totalPage, so setNoMore(true) stops auto-load.
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == REFRESH)
            {
                if (mRecyclerView != null)
                {
                    // The footer is shown only while the list is null or empty; the visibility
                    // checks stop it being added or removed twice.
                    if (mPointExchangeList == null || mPointExchangeList.size() == 0)
                    {
                        if (nodataLayout.getVisibility() == View.GONE)
                        {
                            mRecyclerView.addFooterView(nodataLayout);
                            nodataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (nodataLayout.getVisibility() == View.VISIBLE)
                        {
                            mRecyclerView.removeFooterView(nodataLayout);
                            nodataLayout.setVisibility(View.GONE);
                        }
                    }
                    // A failed reply has arg2 0 and leaves curPage unchanged, so the next pull-up
                    // asks for the same page again.
                    if (curPage < totalPage)
                    {
                        if (msg.arg2 == 1)
                            curPage++;
                        mRecyclerView.setNoMore(false);
                    }
                    else
                        mRecyclerView.setNoMore(true);

                    // completeLoad receives arg1, the number of rows this reply added. The first
                    // load, with neither flag set, only redraws the adapter.
                    if (isPullDown)
                        mRecyclerView.completeRefresh();
                    if (isPullUp)
                        mRecyclerView.completeLoad(msg.arg1);

                    if (!isPullUp && !isPullDown)
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                }

                isPullDown = false;
                isPullUp = false;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request queue and config are shared through the application object. The empty list
        // is created here so the adapter can be built on it before any reply arrives.
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        mConfigInfo = ThanksApplication.getConfigInfo();
        mPointExchangeList = new ArrayList<PointExchange>();
        user_id = getActivity().getIntent().getStringExtra("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_diary_more_layout,null);

        // Inflated against the container for its layout params but not attached, because it goes
        // into the list as a footer.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout,container,false);
        TextView tv = nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv = tv;
        tv.setText(getString(R.string.exchange_point_data));
        ImageView iv = nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv = iv;
        iv.setVisibility(View.GONE);

        mRecyclerView = (AutoLoadRecyclerView)v.findViewById(R.id.lv_shoplist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        PointExchangeAdapter myAdapter = new PointExchangeAdapter(getActivity(), mPointExchangeList);
        mMyAdapter = myAdapter;
        mRecyclerView.setAdapter(myAdapter);
        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.left_padding), (int) getResources().getDimension(R.dimen.list_padding)));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        // Runs once, on the first draw after layout, when the root view has a height. It stretches
        // the empty footer to the root height less twice the margin: for example, 1000 px minus 2
        // × 16 px gives 968 px. It removes itself first so later draws don't resize again, and
        // returning true lets this draw proceed.
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                v.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams vl = nodataLayout.getLayoutParams();
                vl.height = v.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)*2;
                nodataLayout.setLayoutParams(vl);
                return true;
            }
        });

        mInflater = inflater;
        // A recreated view can find rows already held; then no request is sent, and only an empty
        // list triggers the first load.
        if(mPointExchangeList != null  && mPointExchangeList.size() != 0){
            if(nodataLayout.getVisibility() == View.VISIBLE){
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }else{//列表为空时首次加载数据
            if(nodataLayout.getVisibility() == View.GONE){
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            initData();
        }

        //监听下拉刷新和上拉加载事件
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                // Ignored while any request is pending. Resetting curPage to 1 makes the reply
                // replace the list instead of appending to it.
                if (!isPullDown && !isPullUp) {
                    isPullDown = true;
                    curPage = 1;
                    initData();
                }
            }
        });

        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int preTotalItemCount) {
                // Requests curPage, which the handler has already moved past the last page
                // received.
                if (!isPullDown && !isPullUp) {
                    isPullUp = true;
                    initData();
                }
            }
        });

        return v;
    }

    /**
     * Builds the query for curPage and queues it. Both listeners end by posting REFRESH, so the
     * handler always runs and clears the gesture flags.
     */
    void initData(){
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "point");
        builder.put("a", "get_point_exchange_list");

        builder.put("member_id", user_id);
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("page", curPage + "");

        String url = builder.build();
        KLog.i("url=" + url);
        GsonRequest<PointExchangeResponse> request = new GsonRequest<PointExchangeResponse>(
                url,
                PointExchangeResponse.class, null,
                new Response.Listener<PointExchangeResponse>() {
                    @Override
                    public void onResponse(PointExchangeResponse pointExchangeResponse) {
                        // count starts as the row count before the reply, so after merging, the
                        // difference is what this page added. For example, 10 rows plus a page of
                        // 10 gives 20 − 10 = 10.
                        int count = 0;
                        if (mPointExchangeList != null) {
                            count = mPointExchangeList.size();
                        }
                        int ok = 0;
                        try {
                            // Only an error value of "0" counts as success; any other value toasts
                            // the server's msg and sends ok 0. An exception while reading the
                            // reply, such as a null result or list, is caught and also ends with
                            // ok 0.
                            if ("0".equals(pointExchangeResponse.getResult().getError())) {
                                // On page 1, count is zeroed so arg1 equals the new list's size.
                                // The list reference is replaced here, which is why the adapter is
                                // given it again below.
                                if (curPage == 1) {
                                    count = 0;
                                    if (mPointExchangeList != null) {
                                        mPointExchangeList.clear();
                                    }

                                    mPointExchangeList = pointExchangeResponse.getResult().getList().getPoint_exchange_list();
                                }else {
                                    mPointExchangeList.addAll(pointExchangeResponse.getResult().getList().getPoint_exchange_list());
                                }

                                totalPage = pointExchangeResponse.getResult().getList().getTotal_page();

                                if (mMyAdapter != null) {
                                    mMyAdapter.setmPointExchangeList(mPointExchangeList);
                                }

                                count = mPointExchangeList.size() - count; //刷新条数
                                ok = 1;

                            } else {
                                toast(pointExchangeResponse.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }

                        Message msg = handler.obtainMessage();
                        // arg1 carries the added-row count only on success; arg2 is the success
                        // flag the handler needs before advancing curPage.
                        msg.arg1 = ok == 1 ? count : 0;
                        msg.arg2 = ok;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley failure posts the same REFRESH with zero counts, so the
                        // animation stops and curPage stays put.
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);

                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.arg2 = 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                });

        //设置请求的tag标签
        request.setTag("get_point_exchange_list");
        //取消同一tag的未完成请求
        mVolleyRequest.getRequestQueue().cancelAll("get_point_exchange_list");
        //添加请求
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * Resolves a string resource through the application context, so it does not go through the
     * fragment's activity.
     */
    public void toast(int msgId) {
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(msgId));
    }

    /**
     * Shows text from the server through the hosting activity.
     */
    public void toast(String msg) {
        Utils.toast(getActivity(), msg);
    }
}
