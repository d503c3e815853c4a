/*
 * Extends the points summary screen with a paged list of point items in an AutoLoadRecyclerView,
 * with pull-to-refresh, auto-load of the next page and an empty-state footer. initData requests
 * page curPage. Its response replaces the list on page 1 or appends to it on later pages, hands it
 * to the adapter and posts a REFRESH message. handleMessage then shows or hides the footer,
 * advances curPage, sets the no-more state and finishes the pull gesture. The isPullDown and
 * isPullUp flags keep a refresh and a load from overlapping and are cleared after each REFRESH.
 * Tapping an item opens ThanksPointItemActivity for that item.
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
import me.jalvator.thanks.adapter.PointItemAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.PointItem;
import me.jalvator.thanks.entity.PointItemResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.volley.UrlBuilder;

public class ThanksPointChangeActivity extends ThanksPointActivity {
    LinearLayout nodataLayout;
    TextView nodataTv;
    ImageView nodataIv;
    private LayoutInflater mLayoutInflater;

    /**
     * 1-based page number sent on the next request; it moves forward only in handleMessage, after
     * a successful load that leaves pages remaining.
     */
    int curPage = 1;
    /**
     * Replaced from the server's total_page on each successful response.
     */
    int totalPage = 1;
    /**
     * At most one of these flags is true: both listeners set a flag only when both are false.
     */
    boolean isPullDown = false;
    boolean isPullUp = false;
    public final int REFRESH = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * REFRESH work runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 carries the number of items just added and arg2 is 1 only on a successful
                // load.
                case REFRESH:
                    if(mRecyclerView != null) {
                        // The visibility checks make sure the footer is added or removed only once
                        // when the list flips between empty and non-empty.
                        if (mPointItemList == null || (mPointItemList != null && mPointItemList.size() == 0)) {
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


                        // Example: with totalPage 3, a successful page 1 load moves curPage to 2
                        // and auto-load stays enabled; after page 3 loads, 3 < 3 fails and
                        // setNoMore(true) stops further loads. A failed load leaves curPage
                        // unchanged, so the next attempt asks for the same page.
                        if (curPage < totalPage) {
                            if (msg.arg2 == 1) {
                                curPage++;
                            }
                            mRecyclerView.setNoMore(false);
                        } else {
                            mRecyclerView.setNoMore(true);
                        }
                        if (isPullDown) {
                            mRecyclerView.completeRefresh();
                        }

                        if (isPullUp) {
                            // Passes the added-item count to the recycler's load completion.
                            mRecyclerView.completeLoad(msg.arg1);
                        }
                        if (!isPullDown && !isPullUp) {
                            // A load started by neither gesture, such as the first fetch, just
                            // refreshes the adapter.
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    // Cleared even when mRecyclerView is null, so a later gesture is not blocked.
                    isPullDown = false;
                    isPullUp = false;
                    break;
            }
        }
    };
    PointItemAdapter mMyAdapter;
    /**
     * Null until the first successful response; the same reference is handed to the adapter each
     * time.
     */
    ArrayList<PointItem> mPointItemList;


    AutoLoadRecyclerView mRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_thankspoint_change_layout,container,false);
        // The layout embeds the parent's points header, so the inherited fields and the theme code
        // work on this screen.
        initHeadView(view.findViewById(R.id.thankspoint_head_layout));
        pointDetailTv.setVisibility(View.VISIBLE);
        // Inflated on its own so it can be added to and removed from the recycler as a footer.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout,container,false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText("");
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageBitmap(null);
        mLayoutInflater = inflater;

        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.lv_shoplist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mMyAdapter = new PointItemAdapter(this, mPointItemList);
        mRecyclerView.setAdapter(mMyAdapter);
        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int)getResources().getDimension(R.dimen.list_padding), (int)getResources().getDimension(R.dimen.list_padding)));
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        // Disabling the item animator removes change animations on refresh and append.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);
        // Size the empty-state footer to fill the space below the points header
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the footer is sized once on the first
                        // draw. Its height becomes the root height minus two horizontal margins
                        // minus the points block; for example 1800 − 2×32 − 600 = 1136 px.
                        // Returning true lets that draw go ahead.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams params = nodataLayout.getLayoutParams();
                        params.height = view.getHeight() - 2*getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) - pointLayout.getHeight();
                        nodataLayout.setLayoutParams(params);
                        return true;
                    }
                });
        // With no items yet, the empty footer is shown and the first page is requested with
        // neither pull flag set.
        if(mPointItemList == null || (mPointItemList != null && mPointItemList.size() == 0)){
            if(nodataLayout.getVisibility() == View.GONE){
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            initData();
        }else {
            if(nodataLayout.getVisibility() == View.VISIBLE){
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                // Ignored while any load is in flight. Resetting curPage to 1 makes the response
                // replace the list instead of appending.
                if (!isPullDown && !isPullUp) {
                    isPullDown = true;
                    curPage = 1;
                    initData();
                }

            }
        });
        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int loader) {
                // Requests the current curPage, which handleMessage has already moved past the
                // last loaded page.
                if (!isPullDown && !isPullUp) {
                    isPullUp = true;
                    initData();
                }

            }
        });
        mRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                Intent intent = new Intent(ThanksPointChangeActivity.this, ThanksPointItemActivity.class);
                PointItem pointItem = (PointItem) mMyAdapter.getItem(position);
                // The detail screen gets the item id, its type code and this member's id.
                intent.putExtra("item_id",pointItem.getItem_id());
                intent.putExtra("type_code",pointItem.getType_code());
                intent.putExtra("user_id",user_id);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    void initData() {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "point");
        builder.put("a", "get_point_item_list");
        builder.put("member_id", user_id);
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("page", curPage + "");
        String url = builder.build();
        KLog.i( "url:" + url);
        GsonRequest<PointItemResponse> request = new GsonRequest<PointItemResponse>(url, PointItemResponse.class, null
                , new Response.Listener<PointItemResponse>() {

            @Override
            public void onResponse(PointItemResponse response) {
                // cn starts as the old size and becomes the new size minus the old size. For
                // example, 10 existing plus a 10-item page gives 20 − 10 = 10. On page 1 it is
                // reset to 0, so arg1 equals the whole new list size.
                int cn = mPointItemList == null?0:mPointItemList.size();
                int ok = 0;
                try {
                    if ("0".equals(response.getResult().getError())) {
                        if (curPage == 1) {
                            cn = 0;
                            if (mPointItemList != null) {
                                mPointItemList.clear();
                            }
                            // The list reference becomes the response's own list, and later pages
                            // are appended into it.
                            mPointItemList = response.getResult().getList().getPoint_item_list();
                        } else {
                            mPointItemList.addAll(response.getResult().getList().getPoint_item_list());
                        }
                        cn = mPointItemList.size() - cn;
                        totalPage = response.getResult().getList().getTotal_page();
                        mMyAdapter.setmPointItemList(mPointItemList);
                        // Set only on success, so handleMessage advances curPage only after a page
                        // really arrived.
                        ok = 1;
                    } else {
                        toast(response.getResult().getMsg());
                        cn = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                    cn = 0;
                }
                // Every outcome posts REFRESH, so the pull flags are always cleared and the
                // gesture indicators finish.
                Message message = handler.obtainMessage();
                message.arg1 = cn;
                message.arg2 = ok;
                message.what = REFRESH;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i( "onErrorResponse, error:" + error.getMessage());
                toast(R.string.request_failed);
                // arg2 stays at the obtained message's default of 0, so a network failure never
                // advances curPage.
                Message message = handler.obtainMessage();
                message.arg1 = 0;
                message.what = REFRESH;
                handler.sendMessage(message);
            }
        });
        request.setTag("get_point_item_list");
        // As in the parent's request, cancelling queued requests with this tag keeps only the
        // newest list request pending.
        mVolleyRequest.getRequestQueue().cancelAll("get_point_item_list");
        mVolleyRequest.addToRequestQueue(request);
    }
}
