/*
 * Shows the paged list of thanks the member has sent, fetched from the server with Volley into a
 * pull-to-refresh, auto-loading RecyclerView. Every load goes through initData: first view
 * creation, pull down, scroll-to-load, Resume, a refresh broadcast and resetView. Whether the
 * request succeeds or fails, its callback posts a REFRESH message, and the handler pushes the list
 * into the adapter, toggles the no-data footer, advances curPage, sets the no-more state and
 * finishes any pending gesture. Callers set curPage to 1 before initData so the response replaces
 * the list, and only the handler moves curPage forward.
 */
package me.jalvator.thanks.fragment.thankslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import me.jalvator.thanks.adapter.SendThanksRecycle;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.ReceiveThanksInfo;
import me.jalvator.thanks.entity.SendThanksResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.LoadingDialog;

public class SendThanksRFragment extends Fragment{
    private LayoutInflater mInflater;


    /**
     * Broadcast action that RefreshReceiver listens for; sending it makes this fragment reload
     * from page 1.
     */
    public final static String ACTION_NEED_REFRESH = SendThanksRFragment.class.getSimpleName()+ ".action.ACTION>NEED_REFRESH";
    ArrayList<ReceiveThanksInfo> mReceiveThanksInfo;
    /**
     * Next page to request; when it is 1, a successful response replaces the list instead of
     * appending to it.
     */
    int curPage = 1;
    /**
     * Page count from the last successful response, compared with curPage by the handler to decide
     * the no-more state.
     */
    int totalPage = 1;
    AutoLoadRecyclerView mRecyclerView;
    private VolleyRequest mVolleyRequest;
    private ConfigInfo mConfigInfo;
    public final int REFRESH = 0x00;
    /**
     * True while a pull-down gesture waits for a response; the handler completes the refresh and
     * clears it.
     */
    boolean isPullDown = false;
    boolean isPullUp = false;
    /**
     * Stops the first onCreateView with an empty list from loading more than once; onDestroy
     * clears it.
     */
    boolean isCreateView = false;
    LoadingDialog mLoadingDialog;
    /**
     * Lets Resume start only one reload per visible period; Pause clears it.
     */
    boolean isShowing = false;
    ImageView nodataIv;
    TextView nodataTv;

    /**
     * Single place where request results reach the view: both response and error callbacks post
     * REFRESH here.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == REFRESH){
                if(mMyAdapter != null){
                    // The page-1 branch of a response swaps mReceiveThanksInfo for a new list
                    // object, so the adapter is handed the current reference each time.
                    mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                }
                if(mRecyclerView != null){
                    nodatalayoutShow();
                    // Runs on every REFRESH message, error ones included, but only a successful one
                    // (arg2 1) advances curPage. Example: with totalPage 3, the first two successful
                    // messages move curPage to 2 and then 3; the third sets no-more.
                    if(curPage<totalPage){
                        if(msg.arg2 == 1) curPage++;
                        mRecyclerView.setNoMore(false);
                    }else{
                        mRecyclerView.setNoMore(true);
                    }
                    if(isPullDown == true) {
                        mRecyclerView.completeRefresh();
                    }
                    if(isPullUp == true) {
                        // arg1 is the addNum value computed in onResponse, and 0 for errors.
                        mRecyclerView.completeLoad(msg.arg1);
                    }
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                isPullDown = false;
                isPullUp = false;

                // Closes the loading dialog that SendThanksSearchFrament opens for a new search
                // term.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        }
    };
    SendThanksRecycle mMyAdapter;
    LinearLayout nodataLayout;//when list=0 ,and add footer to show

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVolleyRequest = ThanksApplication.getVolleyRequest();
        mReceiveThanksInfo = new ArrayList<ReceiveThanksInfo>();
        mConfigInfo = ThanksApplication.getConfigInfo();

        // Registered once per fragment instance and unregistered in onDestroy.
        if (mRefreshReceiver == null) {
            mRefreshReceiver = new RefreshReceiver();
            mRefreshReceiver.register();
        }
    }
    /**
     * Requests page curPage of the sent-thanks list; results arrive only through the handler.
     */
    public void initData(){
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "thanks");
        urlBuilder.put("a", "get_send_thanks_list");
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        urlBuilder.put("page", curPage+"");
        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<SendThanksResponse> request = new GsonRequest<SendThanksResponse>(url,
                SendThanksResponse.class, null,
                new Response.Listener<SendThanksResponse>() {

                    @Override
                    public void onResponse(SendThanksResponse response) {
                        int addNum = 0;
                        int success = 0;
                        try {
                            KLog.i("sendThanksFragment response="+ response.toString());
                            // An error value of "0" means success; any other value shows the
                            // server's message, leaves success at 0 and leaves the list unchanged.
                            if ("0".equals(response.getResult().getError())) {
                                if(curPage == 1) {
                                    if (mReceiveThanksInfo != null) mReceiveThanksInfo.clear();
                                    mReceiveThanksInfo = response.getResult().getList().getSend_thanks_list();
                                }else{
                                    mReceiveThanksInfo.addAll(response.getResult().getList().getSend_thanks_list());
                                }
                                // Count held before this page: with 20 items held and a 10-item
                                // page appended, 30 - 10 = 20. On page 1 the list is the new page
                                // itself, so it is 0.
                                if(response.getResult().getList().getSend_thanks_list() !=null)
                                    addNum = mReceiveThanksInfo.size()-response.getResult().getList().getSend_thanks_list().size();
                                totalPage = response.getResult().getList().getTotal_page();
                                success = 1;
                            } else {
                                toast(response.getResult().getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                        // Posted in every outcome, exceptions included, so pending gestures and
                        // the dialog are always finished.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = addNum;
                        msg.arg2 = success;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" +error.getMessage());
                        // Without a view there is nothing to update, so no message is posted; arg2
                        // stays 0 otherwise, which keeps curPage where it is.
                        if(mRecyclerView ==null )return;
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                });
        request.setTag("get_send_thanks_list");
        // Cancelling earlier requests with this tag first means only the latest request delivers a
        // result, so an old page cannot land after a new one.
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("get_send_thanks_list");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);
    }
    /**
     * The footer's visibility records whether it is attached, so it is added only when GONE and
     * removed only when VISIBLE, never twice.
     */
    public void nodatalayoutShow(){
        //show a layout to tell users here is no data
        if(mReceiveThanksInfo == null || mReceiveThanksInfo.size()==0){
            if(nodataLayout.getVisibility() == View.GONE){
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        }else{
            if(nodataLayout.getVisibility() == View.VISIBLE){
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_sendthanks_r_layout, null);
        //init nodataLayout
        nodataLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.sendthanks_nodata));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_thanks);

        //end nodataLayout

        this.mInflater = inflater;
        //set recycler view
        mRecyclerView = (AutoLoadRecyclerView)layout.findViewById(R.id.list);

        this.mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mMyAdapter = new SendThanksRecycle(mReceiveThanksInfo,getActivity());
        mRecyclerView.setAdapter(mMyAdapter);

        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int)getResources().getDimension(R.dimen.list_padding)
                ,(int)getResources().getDimension(R.dimen.list_padding)));
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        this.mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);
        // The no-data footer is sized after the first layout pass, when the root height is known.
        setNodataLayoutSize(layout);
        //if there is no data, show footer view

        if(mReceiveThanksInfo == null || mReceiveThanksInfo.size()==0){
            if(nodataLayout.getVisibility() == View.GONE){
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            KLog.e("SendThanksFragment onCreateView0");

            // The first creation with an empty list triggers a load; later recreations with an
            // empty list do not until onDestroy resets the flag.
            if (isCreateView == false){
                initData();
                isCreateView = true;
            }
        }else{
            if(nodataLayout.getVisibility() == View.VISIBLE){
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        }
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                // A pull during a pending load starts no request; it is finished when that load
                // returns. Resetting to page 1 makes the response replace the list.
                if(isPullDown==false && isPullUp==false){
                    isPullDown = true;
                    curPage = 1;
                    initData();
                }else{
                    isPullDown = true;
                }
            }
        });

        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int page) {
                // The library's page argument is not used; curPage from the handler decides which
                // page is requested. A load during a pending refresh is finished when it returns.
                if(isPullDown==false && isPullUp==false){
                    isPullUp = true;
                    initData();
                }else{
                    isPullUp = true;
                }
            }
        });
        return layout;
    }
    /**
     * One-shot pre-draw listener that removes itself and sets the footer height to the root height
     * minus two margins, e.g. 1000 px with a 16 px margin gives 968 px.
     */
    public void setNodataLayoutSize(final View layout){
        layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        layout.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams parm = nodataLayout.getLayoutParams();
                        parm.height = layout.getHeight()
                                - 2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)  ;
                        nodataLayout.setLayoutParams(parm);
                        return true;
                    }
                });
    }

    public void toast(int id) {
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(id));
    }

    public void toast(String str) {
        Utils.toast(ThanksApplication.getContext(), str);
    }

    /**
     * Shows "field + not-null hint" when isError is true and returns isError unchanged, so it can
     * be used directly in a condition.
     */
    public boolean checkXX(boolean isError, String field) {
        if (isError) {
            // mandatory empty
            toast(field + getString(R.string.hint_xx_not_null));
        }
        return isError;
    }

    /**
     * Unregisters the receiver and drops the list; resetting isCreateView lets a new view trigger
     * its initial load again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRefreshReceiver != null) {
            mRefreshReceiver.unregister();
            mRefreshReceiver = null;
        }
        if(mReceiveThanksInfo != null){
            mReceiveThanksInfo.clear();
            mReceiveThanksInfo = null;
        }
        isCreateView = false;

    }
    /**
     * Reloads from page 1 on the first call after Pause; repeated calls while showing only report
     * the screen name.
     */
    public void Resume(){

        if(isShowing == false) {
            isShowing = true;
            KLog.e("SendThanksFragment Resume");

            //reset all get_send_thanks_list begin from page=1
            curPage = 1;
            initData();
        }
        ThanksApplication.sendScreenName("send_thanks_list");


    }
    public void Pause(){
        isShowing = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        Pause();
    }
    /**
     * Empties the list, shows the no-data footer, clears pending gesture flags and reloads from
     * page 1.
     */
    public void resetView(){
        if(nodataLayout.getVisibility() == View.GONE){
            mRecyclerView.addFooterView(nodataLayout);
            nodataLayout.setVisibility(View.VISIBLE);
        }
        if(mReceiveThanksInfo != null)mReceiveThanksInfo.clear();
        mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
        mRecyclerView.getAdapter().notifyDataSetChanged();

        isPullDown = false;
        isPullUp = false;
        curPage = 1;
        initData();

    }
    RefreshReceiver mRefreshReceiver;

    /**
     * Reloads page 1 whenever an ACTION_NEED_REFRESH broadcast reaches the activity this fragment
     * is attached to.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        private void unregister() {
            getActivity().unregisterReceiver(this);
        }

        private void register() {
            getActivity().registerReceiver(this, new IntentFilter(
                    ACTION_NEED_REFRESH));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            curPage = 1;
            initData();
        }
    }

}
