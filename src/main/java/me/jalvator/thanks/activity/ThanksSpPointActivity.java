/*
 * Shows a paged history of SP point entries for the member id passed in the launching intent, in a
 * list that supports pull-to-refresh and auto-load, and fetches each page over Volley.
 * onCreateContent builds the list and its listeners, then calls initData for the first page. Each
 * response updates the shared list, adapter, page total and message text, then posts a REFRESH
 * message. The handler shows or hides the empty-state footer, moves curPage forward or marks the
 * end, ends the pull gesture and clears both pull flags. Theme changes come through a receiver
 * registered on each resume, which restyles the back button.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.SPPointItemAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.SPPointItem;
import me.jalvator.thanks.entity.SPPointItemResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.DigestUtils;
import me.jalvator.thanks.volley.UrlBuilder;

public class ThanksSpPointActivity extends BaseFragmageNavActivity {

    /**
     * Next page to request. A pull-down refresh resets it to 1, and the handler increments it only
     * after a successful response while it is still below totalPage.
     */
    int curPage =1 ;
    int totalPage = 1;
    /**
     * These flags record which gesture started the request in flight. While either is set, new
     * refresh and load gestures are ignored, and the handler clears both when the response is
     * handled.
     */
    boolean isPullDown  = false;
    boolean isPullUp = false;

    AutoLoadRecyclerView mRecyclerView;
    private LayoutInflater mInflater;
    ImageButton leftBtn;
    ImageButton rightBtn;
    TextView title;
    /**
     * Stays null until the first successful page-1 response, which replaces it with the response
     * list; later pages are appended to it.
     */
    ArrayList<SPPointItem> mPointItemList;
    SPPointItemAdapter mMyAdapter;
    LinearLayout nodataLayout;
    ImageView nodataIv;
    TextView nodataTv;
    String user_id;
    TextView tv_thanks_spoint_new;
    TextView tv_msg;
    ThemeInfoReceiver mThemeInfoReceiver;
    public ThemeTool mThemeTool;
    RelativeLayout pointLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        user_id = getIntent().getStringExtra("user_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View headerView = inflater.inflate(R.layout.header_nav_text, container, false);
        leftBtn = (ImageButton)headerView.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);
        rightBtn = (ImageButton)headerView.findViewById(R.id.right_btn);
        // Only the back button is used in this header.
        rightBtn.setVisibility(View.GONE);
        return headerView;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.left_btn) {
                AppManager.getAppManager().finishActivity();
            }
        }
    };

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_thanks_sp_layout, container, false);
        tv_thanks_spoint_new = (TextView)view.findViewById(R.id.tv_thanks_spoint_new);
        // Shows the point total stored in the config under "key_sspoint", passed through
        // DigestUtils.formatString.
        tv_thanks_spoint_new.setText(DigestUtils.formatString(ThanksApplication.getConfigInfo().getInt("key_sspoint")));
        tv_msg = (TextView)view.findViewById(R.id.tv_msg);
        pointLayout = (RelativeLayout)view.findViewById(R.id.point_layout);

        // Empty-state footer, inflated with blank text and no image. The code treats its
        // visibility as the record of whether it is attached to the list.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText("");
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageBitmap(null);

        mInflater = inflater;
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.lv_shoplist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mMyAdapter =  new SPPointItemAdapter(this, mPointItemList);
        mRecyclerView.setAdapter(mMyAdapter);
        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.list_padding),
                (int) getResources().getDimension(R.dimen.list_padding)));
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);
        // Size the empty-state footer to fill the space below the point header once laid out
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the sizing run on the first draw only.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams layoutParams = nodataLayout.getLayoutParams();
                // The footer fills the rest of the screen. For example, a 1000 px view with a 16
                // px margin and a 200 px point header gives 1000 - 32 - 200 = 768 px.
                layoutParams.height = view.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)*2 - pointLayout.getHeight();
                nodataLayout.setLayoutParams(layoutParams);
                return true;
            }
        });
        // No items are loaded yet, so the footer is shown and the first page is requested. The
        // visibility checks stop the footer from being added twice.
        if (mPointItemList == null || mPointItemList.size() == 0) {
            if(nodataLayout.getVisibility() == View.GONE){
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            initData();
        } else {
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onStartRefreshing() {
                // Ignore the gesture while another request is still running.
                if (isPullDown || isPullUp) {
                    return;
                }
                isPullDown = true;
                // Going back to page 1 makes the response replace the list instead of appending to
                // it.
                curPage = 1;
                initData();
            }
        });

        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int loadCount) {
                if (isPullDown || isPullUp) {
                    return;
                }
                // Loads curPage, which the handler has already moved past the last page received.
                isPullUp = true;
                initData();
            }
        });

        return  view;
    }

    void initData(){
        // The query names the point history action, the member, the shop from config and the
        // current page.
        UrlBuilder builder = new UrlBuilder();
        builder.put( "c", "point");
        builder.put("a", "get_sp_point_history_list");
        builder.put("member_id",user_id);
        builder.put("shop_id",ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("page",curPage+"");
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest<SPPointItemResponse>(url, SPPointItemResponse.class, null, new Response.Listener<SPPointItemResponse>() {
            @Override
            public void onResponse(SPPointItemResponse volleyResponse) {

                // totalCount becomes the number of items added, measured from the old size. For
                // example, 20 items plus a page of 10 gives 30 - 20 = 10. On page 1 it is the new
                // list's size.
                int oldCount = mPointItemList == null ? 0 : mPointItemList.size();
                int totalCount = 0;
                int succeeded = 0;
                try {
                    // An error value of "0" is the only case treated as success; any other value
                    // shows the server's message.
                    if ("0".equals(volleyResponse.getResult().getError())) {
                        KLog.e( "sss" + volleyResponse.getResult().toString());
                        // Page 1 sets oldCount to 0, so totalCount becomes the full size of the
                        // new list.
                        if (curPage == 1) {
                            oldCount = 0;
                            if (mPointItemList != null) {
                                mPointItemList.clear();
                            }
                            mPointItemList = volleyResponse.getResult().getList().getSp_point_trade_list();
                        } else {
                            mPointItemList.addAll(volleyResponse.getResult().getList().getSp_point_trade_list());
                        }

                        if (mPointItemList != null) {
                            totalCount = mPointItemList.size() - oldCount;
                            mMyAdapter.setmPointItemList(mPointItemList);
                        }

                        // Stored so the handler can decide whether another page exists.
                        totalPage = volleyResponse.getResult().getList().getTotal_page();
                        tv_msg.setText(volleyResponse.getResult().getList().getPoint_sp_reset_point());
                        // Only this flag lets the handler advance curPage. After a failure the
                        // page number stays the same, so the next gesture asks for that page
                        // again.
                        succeeded = 1;
                    } else{
                        toast(volleyResponse.getResult().getMsg());
                    }

                } catch (Exception e) {
                    // Exceptions, such as missing fields in the response, still fall through to
                    // the REFRESH message so the pull flags get cleared.
                    e.printStackTrace();
                    toast(R.string.request_error);
                }

                Message message = handler.obtainMessage();
                // arg1 carries the number of items added and arg2 the success flag.
                message.arg1 = totalCount;
                message.arg2 = succeeded;
                message.what = REFRESH;
                handler.sendMessage(message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(R.string.request_failed);
                Message message = handler.obtainMessage();
                // arg2 keeps the 0 that obtainMessage gives it, so the handler does not advance
                // the page after a network error.
                message.arg1 = 0;
                message.what = REFRESH;
                handler.sendMessage(message);
            }
        });

        request.setTag("get_sp_point_history_list");
        // Cancelling any pending request with the same tag means only the latest page's response
        // reaches the listener.
        mVolleyRequest.getRequestQueue().cancelAll("get_sp_point_history_list");
        mVolleyRequest.addToRequestQueue(request);
    }

    public final int REFRESH = 0;
    /**
     * Built without a Looper, so it binds to the thread that creates the activity field, the main
     * thread. List and view updates therefore run there.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == REFRESH) {
                if (mRecyclerView != null) {
                    if (mPointItemList == null || mPointItemList.size() == 0) {
                        if(nodataLayout.getVisibility() == View.GONE){
                            mRecyclerView.addFooterView(nodataLayout);
                            nodataLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if(nodataLayout.getVisibility() == View.VISIBLE){
                            mRecyclerView.removeFooterView(nodataLayout);
                            nodataLayout.setVisibility(View.GONE);
                        }
                    }

                    // For example, with curPage 1 and totalPage 3, curPage becomes 2 and loading
                    // stays enabled. Once curPage reaches totalPage, the list is marked as having
                    // no more pages.
                    if (msg.arg2 == 1 && curPage < totalPage) {
                        curPage++;
                        mRecyclerView.setNoMore(false);
                    } else if (msg.arg2 == 1) {
                        // 数据全部加载完毕
                        mRecyclerView.setNoMore(true);
                    }
                    if (isPullDown) {
                        mRecyclerView.completeRefresh();
                    }
                    if (isPullUp) {
                        // 在加载完毕后, 若返回的item数为0, 则隐藏加载更多
                        mRecyclerView.completeLoad(msg.arg1);
                    }
                    // The first load comes from no gesture, so the adapter is redrawn in full
                    // here.
                    if (!isPullDown && !isPullUp) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }

                // Cleared in every case, so the next gesture is accepted even after a failure.
                isPullDown = false;
                isPullUp = false;
            }

        }
    };

    public void leftThemeRefresh(){
        leftnavBarBack();
    }

    public void leftnavBarBack(){
        // Uses the theme's back-icon URL and falls back to the bundled back drawable.
        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_back_btn_img_url(),
                leftBtn,
                R.drawable.navbar_barbtn_back,
                R.drawable.navbar_barbtn_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTheme();
    }

    void initTheme(){
        // Dropping the old receiver first means each resume leaves just one registered.
        unregisterThemeReceiver();
        mThemeInfoReceiver = new ThemeInfoReceiver(this, new ThemeInfoRefreshHandle() {
            @Override
            public void dataRefreshHandle() {
                refreshTheme();
            }
        });

        mThemeTool = ThanksApplication.getThemeTool();

        if(mThemeTool.getThemeInfo() == null){
            // When no theme info is loaded yet, a fetch is started and the receiver's callback
            // restyles the button later.
            ThemeTool.getThemeInfoData();
        }else{
            refreshTheme();
        }

    }

    void unregisterThemeReceiver() {
        if(mThemeInfoReceiver != null){
            mThemeInfoReceiver.unregister();
        }
    }

    public void refreshTheme() {
        leftThemeRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here as well, so the last receiver registered on resume does not outlive
        // the activity.
        unregisterThemeReceiver();
    }
}
