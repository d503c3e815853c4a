/*
 * Turns the sent-thanks list into a keyword search: the same view, handler and paging, but
 * initData queries the search action with sSearchStr. refreshSearchWord is the entry point, and it
 * acts only when the term changes. A non-empty term resets paging and searches, optionally behind
 * a loading dialog that the inherited handler closes. An empty term clears the list and posts
 * REFRESH with no network call, and the overridden nodatalayoutShow then keeps the no-data footer
 * hidden, so an empty query shows a blank list rather than "no results".
 */
package me.jalvator.thanks.fragment.thankslist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.SendThanksResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class SendThanksSearchFrament extends SendThanksRFragment {
    /**
     * Current search term; empty means no search, and that is its value when the fragment is
     * created, so the inherited first load sends no request.
     */
    String sSearchStr ="";

    /**
     * Builds the inherited layout, then replaces the no-data text and image with search-specific
     * ones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container,savedInstanceState);
        nodataTv.setText(R.string.search_no_data);
        nodataIv.setImageResource(R.drawable.search_darkgray_nodata);
        return layout;
    }

    @Override
    public void initData() {
        // With no term, clears the list and paging and posts REFRESH directly so the handler still
        // ends any pending gesture.
        if(sSearchStr.equals("")){
            if(mReceiveThanksInfo != null)mReceiveThanksInfo.clear();
            curPage = 1;
            totalPage = 1;
            if(mMyAdapter != null) mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.what = REFRESH;
            handler.sendMessage(msg);
            return ;
        }
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "thanks");
        urlBuilder.put("a", "search_send");
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        urlBuilder.put("page", curPage+"");
        urlBuilder.put("keywords", sSearchStr);
        String url = urlBuilder.build();
        KLog.i("url:" + url);
        // Same handling as the parent's request, including addNum and success in the message, for
        // the search results.
        GsonRequest<SendThanksResponse> request = new GsonRequest<SendThanksResponse>(url,
                SendThanksResponse.class, null,
                new Response.Listener<SendThanksResponse>() {

                    @Override
                    public void onResponse(SendThanksResponse response) {
                        int addNum = 0;
                        int success = 0;
                        try {
                            KLog.i("sendThanksFragment response="+ response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                if(curPage == 1) {
                                    if (mReceiveThanksInfo != null) mReceiveThanksInfo.clear();
                                    mReceiveThanksInfo = response.getResult().getList().getSend_thanks_list();
                                }else{
                                    mReceiveThanksInfo.addAll(response.getResult().getList().getSend_thanks_list());
                                }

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
                        if(mRecyclerView ==null )return;
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                });
        // Uses its own tag, so pending search requests are cancelled here without touching the
        // list request's tag.
        request.setTag("search_send");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("search_send");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);
    }
    /**
     * Applies a new search term; isShowLoading opens a dialog that stays up until the handler
     * processes the resulting REFRESH.
     */
    public void refreshSearchWord(String str,boolean isShowLoading){
        KLog.e("refreshSearchWord");
        // Resubmitting the current term does nothing, not even the dialog.
        if(!str.equals(sSearchStr)) {
            //begin loding search dialog
            if (isShowLoading) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(getActivity());
                }
                mLoadingDialog.setMsg(getString(R.string.search_loading));
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }

            sSearchStr = str;
            // Clearing the term cancels any search still in flight so its result cannot repopulate
            // the emptied list.
            if (str.equals("")) {
                ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("search_send");
                isPullDown = false;
                isPullUp = false;
                curPage = 1;
                if (mReceiveThanksInfo != null) mReceiveThanksInfo.clear();
                if (mMyAdapter != null) mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                Message msg = handler.obtainMessage();
                msg.arg1 = 0;
                msg.what = REFRESH;
                handler.sendMessage(msg);
            } else {
                // Gesture flags are cleared so the handler does not complete a refresh or load
                // that belonged to the previous term.
                isPullDown = false;
                isPullUp = false;
                curPage = 1;
                initData();
            }
        }
    }
    /**
     * Unlike the parent, the no-data footer appears only when a non-empty term returned nothing.
     */
    @Override
    public void nodatalayoutShow(){
        //show a layout to tell users here is no data
        if((mReceiveThanksInfo == null || mReceiveThanksInfo.size()==0) && !sSearchStr.equals("")){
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
    /**
     * Sizes the footer as the parent does, but also subtracts the action bar height, e.g. 1000 -
     * 2*16 - 56 = 912 px.
     */
    @Override
    public void setNodataLayoutSize(final View layout){
        layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        layout.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams parm = nodataLayout.getLayoutParams();
                        parm.height = layout.getHeight()
                                - 2 * getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                                - getResources().getDimensionPixelSize(R.dimen.height_actionbar) ;
                        nodataLayout.setLayoutParams(parm);
                        return true;
                    }
                });
    }
}
