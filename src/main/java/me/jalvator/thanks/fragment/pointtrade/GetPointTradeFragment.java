/*
 * Fetches one member's earned-point records page by page and lists them with pull-to-refresh,
 * auto-load and an empty-state footer. onCreateView builds the list and requests the first page.
 * Each gesture listener sets its flag and calls initData. The reply handler replaces or extends
 * the list and then posts REFRESH. The handler shows or hides the empty footer, moves curPage on
 * after a success, finishes the gesture animation and resets both flags. curPage, totalPage, the
 * flags and the list reference are shared by all these steps.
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
import me.jalvator.thanks.adapter.GetPointTradeAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.PointTrade;
import me.jalvator.thanks.entity.PointTradeResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.volley.VolleyRequest;

/** 用户获得积分 */
public class GetPointTradeFragment extends Fragment {
    private VolleyRequest mVolleyRequest; // 数据请求
    private ConfigInfo mConfigInfo; // 系统配置信息

    /**
     * Taken from the activity intent in onCreate and sent as member_id; it stays null if the
     * intent has no such extra.
     */
    String user_id;
    /**
     * Replaced by the server's list when page 1 arrives and extended for later pages; the adapter
     * is given the reference again after every success.
     */
    ArrayList<PointTrade> mPointTradeList; // 我的积分获得列表
    private LayoutInflater mInflater;
    AutoLoadRecyclerView mRecyclerView;
    GetPointTradeAdapter mMyAdapter;

    TextView nodataTv;
    LinearLayout nodataLayout;
    ImageView nodataIv;

    /**
     * curPage always names the page the next request fetches; the handler advances it after each
     * successful reply while it is below totalPage.
     */
    int curPage = 1;//当前页初始化为1
    /**
     * Refreshed from each successful reply and compared with curPage to decide whether more pages
     * may be loaded.
     */
    int totalPage = 1;//总页数初始化为1

    /**
     * Set by the refresh and load listeners, which refuse to start while either is true; the
     * handler resets both once the pending request finishes.
     */
    boolean isPullDown = false;
    boolean isPullUp = false;
    public final int REFRESH = 0;
    /**
     * Created with the fragment, on that thread, and fed one message per request outcome. Example
     * with totalPage 2: after page 1 succeeds, curPage becomes 2 and loading stays enabled; after
     * page 2, 2 is not below 2, so setNoMore(true) ends auto-load.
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
                    // The visibility test keeps the footer from being added or removed more than
                    // once as the list flips between empty and filled.
                    if (mPointTradeList == null || mPointTradeList.size() == 0)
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

                    // After a failure, curPage is not advanced, so a retry by pull-up requests the
                    // same page.
                    if (curPage < totalPage)
                    {
                        // arg2 is 1 only when the reply succeeded.
                        if (msg.arg2 == 1)
                            curPage++;
                        mRecyclerView.setNoMore(false);
                    }
                    else
                        mRecyclerView.setNoMore(true);

                    // arg1 is the count of rows just added and goes to completeLoad; when no
                    // gesture is active, as on the first load, the adapter is simply told to
                    // redraw.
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
        // The shared queue and config come from the application. The list exists before the view
        // so the adapter can wrap it right away.
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        mConfigInfo = ThanksApplication.getConfigInfo();
        mPointTradeList = new ArrayList<PointTrade>();
        user_id = getActivity().getIntent().getStringExtra("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
        Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_diary_more_layout,null);

        // Inflated against the container only for layout params; the list attaches it as a footer.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout,container,false);
        TextView tv = nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv = tv;
        tv.setText(getString(R.string.exchange_point_data));
        ImageView iv = nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv = iv;
        iv.setVisibility(View.GONE);

        mInflater = inflater;
        mRecyclerView = (AutoLoadRecyclerView)v.findViewById(R.id.lv_shoplist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        GetPointTradeAdapter myAdapter = new GetPointTradeAdapter(getActivity(), mPointTradeList);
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
        // Fires on the first draw once the root has been measured, sizing the empty footer to the
        // root height minus twice the margin: for example, 800 px − 2 × 20 px = 760 px.
        // Unregistering first makes it run only once; returning true keeps the draw.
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

        // When the view is recreated with rows already loaded, no request is made; only an empty
        // list starts the first load.
        if(mPointTradeList != null  && mPointTradeList.size() != 0){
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
                // Skipped while a request is pending; curPage returns to 1 so the reply replaces
                // the list.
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
                // Asks for curPage, already advanced by the handler past the last page that
                // arrived.
                if (!isPullDown && !isPullUp) {
                    isPullUp = true;
                    initData();
                }
            }
        });

        return v;
    }

    /**
     * Requests page curPage and queues it. Both the success and error paths post REFRESH, so the
     * flags are always cleared afterwards.
     */
    void initData(){
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "point");
        builder.put("a", "get_point_trade_list");

        builder.put("member_id", user_id);
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("page", curPage + "");

        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<PointTradeResponse> request = new GsonRequest<PointTradeResponse>(
                url,
                PointTradeResponse.class, null,
                new Response.Listener<PointTradeResponse>() {
                    @Override
                    public void onResponse(PointTradeResponse pointTradeResponse) {
                        // count holds the row count before this reply; subtracting it from the
                        // size after merging gives the rows added, e.g. 15 before and 20 after
                        // gives 5.
                        int count = 0;
                        boolean ok = false;
                        if (mPointTradeList != null) {
                            count = mPointTradeList.size();
                        }
                        try {
                            // Success requires an error value of exactly "0"; otherwise the
                            // server's msg is toasted and ok stays false. An exception while
                            // reading result or list is caught, toasted and also leaves ok false.
                            if ("0".equals(pointTradeResponse.getResult().getError())) {
                                // For page 1, count is reset so arg1 becomes the whole new size.
                                // The list reference changes here, so the adapter is handed the
                                // new one below.
                                if (curPage == 1) {
                                    count = 0;
                                    if (mPointTradeList != null) {
                                        mPointTradeList.clear();
                                    }

                                    mPointTradeList = pointTradeResponse.getResult().getList().getPoint_trade_list();
                                }else {
                                    mPointTradeList.addAll(pointTradeResponse.getResult().getList().getPoint_trade_list());
                                }

                                totalPage = pointTradeResponse.getResult().getList().getTotal_page();

                                if (mMyAdapter != null) {
                                    mMyAdapter.setmPointTradeList(mPointTradeList);
                                }

                                count = mPointTradeList.size() - count; //刷新条数
                                ok = true;

                            } else {
                                toast(pointTradeResponse.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }

                        Message msg = handler.obtainMessage();
                        // On failure, both args are 0, so the handler neither advances curPage nor
                        // reports added rows.
                        msg.arg1 = ok ? count : 0;
                        msg.arg2 = ok ? 1 : 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);

                        // arg2 is not set here and keeps the zero from the obtained message, so
                        // the handler treats this as a failure and leaves curPage alone.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                });

        //设置请求的tag标签
        request.setTag("get_point_trade_list");
        //取消同一tag的未完成请求
        mVolleyRequest.getRequestQueue().cancelAll("get_point_trade_list");
        //添加请求
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * Looks up the resource text through the application context rather than the activity.
     */
    public void toast(int msgId) {
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(msgId));
    }
    /**
     * Shows server-supplied text using the hosting activity as context.
     */
    public void toast(String msg) {
        Utils.toast(getActivity(), msg);
    }
}
