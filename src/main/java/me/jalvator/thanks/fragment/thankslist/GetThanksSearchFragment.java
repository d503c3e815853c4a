/*
 * Runs a keyword search over received thanks, reusing the list and handler of GetThanksRFragment.
 * The keyword is kept in sSearchStr and set through refreshSearchWord, which resets paging and
 * calls initData. With no keyword, initData clears the list locally. Otherwise it requests one
 * "search_receive" page through the application's shared Volley queue and merges the result into
 * mReceiveThanksInfo. The point sum is passed to showReceive, and the handler is sent REFRESH with
 * arg1 set to the rows added and arg2 set to 1 on failure and 0 on success. The no-data footer
 * shows only when a keyword is set and nothing matched.
 */
package me.jalvator.thanks.fragment.thankslist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.ReceiveThanksResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class GetThanksSearchFragment extends GetThanksRFragment {
    /**
     * Current search keyword; empty means no search is active.
     */
    String sSearchStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        // Replaces the parent's empty-state text and image with search ones; this depends on
        // super.onCreateView having created them.
        nodataTv.setText(R.string.search_no_data);
        nodataIv.setImageResource(R.drawable.search_darkgray_nodata);
        return mView;
    }

    @Override
    public void initData() {
        // An empty keyword clears the list and posts REFRESH with 0 rows, returning before any
        // request is built.
        if(sSearchStr.equals("")){
            if(mReceiveThanksInfo != null){
                mReceiveThanksInfo.clear();
            }
            curPage = 1;
            totalPage = 1;
            if(mMyAdapter != null){
                mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
            }
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.what = REFRESH;
            handler.sendMessage(msg);
            return;
        }

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "thanks");
        urlBuilder.put("a", "search_receive");
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        // The page number comes from curPage, which refreshSearchWord resets to 1 for each new
        // keyword.
        urlBuilder.put("page", curPage + "");
        urlBuilder.put("keywords", sSearchStr);

        String url = urlBuilder.build();
        KLog.i("GetThanksFragment url:"+url);

        GsonRequest<ReceiveThanksResponse> gsonRequest = new GsonRequest<ReceiveThanksResponse>(
                url,
                ReceiveThanksResponse.class,
                null,
                new Response.Listener<ReceiveThanksResponse>() {
                    @Override
                    public void onResponse(ReceiveThanksResponse receiveThanksResponse) {
                        int sumCount = 0;
                        // failed starts at 1 and is cleared only after a full successful parse, so
                        // a server error or an exception leaves arg2 = 1.
                        int failed = 1;

                        if(mReceiveThanksInfo != null){
                            sumCount = mReceiveThanksInfo.size();
                        }

                        try{
                            KLog.i("GetThanksFragment response=" + receiveThanksResponse.toString());
                            String error = receiveThanksResponse.getResult().getError();

                            if("0".equals(error)){

                                // Page 1 replaces the list and resets sumCount to 0; later pages
                                // append. For example, with 20 rows shown, appending 10 gives 30 -
                                // 20 = 10 new rows.
                                if(curPage == 1){
                                    sumCount = 0;
                                    if(mReceiveThanksInfo != null){
                                        mReceiveThanksInfo.clear();
                                    }
                                    mReceiveThanksInfo = receiveThanksResponse.getResult().getList().getReceive_thanks_list();
                                } else {
                                    addReceiveThanksInfo(receiveThanksResponse.getResult().getList().getReceive_thanks_list());
                                }

                                sumCount = mReceiveThanksInfo.size() - sumCount;

                                // The flag and point sum from the response list are passed to
                                // showReceive.
                                if(receiveThanksResponse.getResult().getList() != null) {
                                    showReceive(receiveThanksResponse.getResult().getList().getReceive_point_sum_show_flg(),
                                            receiveThanksResponse.getResult().getList().getReceive_point_sum());
                                }
                                totalPage = receiveThanksResponse.getResult().getList().getTotal_page();
                                if(mMyAdapter != null){
                                    mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                                }
                                failed = 0;
                            } else {
                                toast(receiveThanksResponse.getResult().getMsg());
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }


                        // This message is posted on every path through onResponse.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = sumCount;
                        msg.arg2 = failed;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        KLog.i("onErrorResponse, error:" + volleyError.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);
                        // If the list view is gone, the method returns without posting REFRESH;
                        // otherwise it posts 0 rows marked as failed.
                        if(mRecyclerView == null){
                            return;
                        }

                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.arg2 = 1;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                }
        );

        // Cancelling earlier requests with this tag keeps only the newest search active, so stale
        // results cannot overwrite newer ones.
        gsonRequest.setTag("search_receive");
        RequestQueue requestQueue = ThanksApplication.getVolleyRequest().getRequestQueue();
        requestQueue.cancelAll("search_receive");
        ThanksApplication.getVolleyRequest().addToRequestQueue(gsonRequest);
    }

    public void refreshSearchWord(String s, boolean isNeedRefresh) {

        KLog.e("refreshSearchWord");
        // Repeating the current keyword is ignored, and no dialog is shown for it.
        if(s.equals(sSearchStr)){
            return;
        }

        // The loading dialog is created once and reused, and shown only when the caller asks for a
        // visible refresh.
        if(isNeedRefresh) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(getActivity());
            }
            mLoadingDialog.setMsg(getString(R.string.search_loading));
            if(!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        sSearchStr = s;
        // Clearing the keyword cancels any pending search, resets paging and the adapter and posts
        // REFRESH with 0 rows, skipping the request.
        if(s.equals("")){
            ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("search_receive");
            isPullDown = false;
            isPullUp = false;
            curPage = 1;
            if(mReceiveThanksInfo != null){
                mReceiveThanksInfo.clear();
            }
            if(mMyAdapter != null){
                mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
            }
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.what = REFRESH;
            handler.sendMessage(msg);
            return;
        }

        // A new keyword always restarts at page 1 with the pull flags cleared.
        isPullDown = false;
        isPullUp = false;
        curPage = 1;
        initData();
    }

    @Override
    public void nodatalayoutShow() {
        // The footer stays hidden while results exist or while no keyword is set, and is added or
        // removed only on a change of visibility, never twice.
        if((mReceiveThanksInfo != null && mReceiveThanksInfo.size() != 0)||sSearchStr.equals("")){
            if(nodataLayout.getVisibility() == View.VISIBLE){
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        } else {
            if(nodataLayout.getVisibility() == View.GONE){
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setNodataLayoutSize(final View view){
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once: the listener removes itself on the first pre-draw, when the host
                // view's height is available.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams nodataLayoutParams = nodataLayout.getLayoutParams();
                // Height is the host height minus two horizontal margins minus the action bar
                // height; no top margin is set here. Returning true lets this draw go ahead.
                nodataLayoutParams.height = view.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)*2 - getResources().getDimensionPixelSize(R.dimen.height_actionbar);
                nodataLayout.setLayoutParams(nodataLayoutParams);
                return true;
            }
        });
    }

}
