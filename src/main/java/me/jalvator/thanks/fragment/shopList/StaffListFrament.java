/*
 * Runs a keyword search over shop staff and shows the matches in the list inherited from
 * ShopListFragment. The current keyword lives in sSearchStr. refreshSearchWord is the entry point:
 * it resets paging and either clears the list or calls initData, which calls initAllStaffData. A
 * non-empty keyword sends a Volley GsonRequest tagged "search_staff" for the page in curPage and
 * merges the result into mStaffInfo1. The handler is then sent REFRESH, with arg1 set to the
 * number of rows added and arg2 set to 1 on success. The no-data footer appears only when a
 * keyword is set and both staff lists are empty; its height is fitted to the host view before the
 * first draw.
 */
package me.jalvator.thanks.fragment.shopList;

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
import me.jalvator.thanks.entity.StaffListResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class StaffListFrament extends ShopListFragment {

    /**
     * Current search keyword. Empty means no search is active; the value decides both whether a
     * request is sent and whether the no-data footer may appear.
     */
    String sSearchStr = "";

    @Override
    public void leftThemeRefresh() {
    }

    @Override
    public void OtherPartTheme() {
        // A theme change only re-renders the rows already loaded; no data is fetched again.
        refreshAdapter();
    }

    @Override
    public void rightNavBarTheme() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        // Swaps the parent's empty-state text and image for search ones; it must run after
        // super.onCreateView, which creates these views.
        nodataTv.setText(R.string.search_no_data);
        nodataIv.setImageResource(R.drawable.search_darkgray_nodata);

        return mView;
    }

    @Override
    public void ResumeData() {

    }

    @Override
    public void initTeamSpinner(View view) {
        //nothing to do
    }

    @Override
    public void initData() {
        // Each initData restarts at the first page, so the response replaces the list instead of
        // appending to it.
        curPage = 1;
        initAllStaffData();
    }

    @Override
    public void initAllStaffData(){
        // With no keyword the list is emptied locally and REFRESH is posted with 0 added rows,
        // without any network call.
        if(sSearchStr.equals("")){
            if(mStaffInfo1 != null){
                mStaffInfo1.clear();
            }
            curPage = 1;
            totalPage = 1;
            mStaffRAdapter.setmStaffInfo1(mStaffInfo1);
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.what = REFRESH;
            handler.sendMessage(msg);
        } else {

            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.put("c", "thanks");
            urlBuilder.put("a", "search_staff");
            urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
            urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
            // On page 1 the response replaces the list; later pages are appended to it.
            urlBuilder.put("page", curPage + "");
            urlBuilder.put("keywords", sSearchStr);
            String url = urlBuilder.build();
            KLog.i("url:" + url);

            GsonRequest<StaffListResponse> gsonRequest = new GsonRequest<StaffListResponse>(
                    url,
                    StaffListResponse.class,
                    null,
                    new Response.Listener<StaffListResponse>() {
                        @Override
                        public void onResponse(StaffListResponse staffListResponse) {
                            // sumCount first holds the row count before this response, so the
                            // number of newly added rows can be taken as a difference.
                            int sumCount = 0;
                            boolean succeeded = false;
                            if(mStaffInfo1 != null){
                                sumCount = mStaffInfo1.size();
                            }
                            try {
                                KLog.i("ShopListFragment response=" + staffListResponse.toString());
                                String error = staffListResponse.getResult().getError();
                                if("0".equals(error)) {

                                    // Example: with 20 rows shown, page 1 resets sumCount to 0, so
                                    // a 15-row result gives 15. On page 2, 20 existing rows plus
                                    // 10 appended gives 30 - 20 = 10.
                                    if(curPage == 1){
                                        sumCount = 0;
                                        mStaffInfo1.clear();
                                        // A null staff list on page 1 leaves the just-cleared list
                                        // in place, so the result is empty rather than null.
                                        if(staffListResponse.getResult().getList().getStaff_list() != null){
                                            mStaffInfo1 = staffListResponse.getResult().getList().getStaff_list();
                                        }
                                    } else {
                                        addStaffInfo(staffListResponse.getResult().getList().getStaff_list());
                                    }
                                    sumCount = mStaffInfo1.size() - sumCount;

                                    totalPage = staffListResponse.getResult().getList().getTotal_page();

                                    mStaffRAdapter.setmStaffInfo1(mStaffInfo1);
                                    succeeded = true;

                                } else {
                                    // For a server-reported error, or an exception thrown while
                                    // reading the response, REFRESH carries 0 added rows and arg2
                                    // = 0.
                                    sumCount = 0;
                                    toast(staffListResponse.getResult().getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                sumCount = 0;
                                toast(ThanksApplication.getConfigInfo().request_error);
                            }

                            // This message is posted on every path through onResponse, success or
                            // not.
                            Message msg = handler.obtainMessage();
                            msg.arg1 = sumCount;
                            msg.arg2 = succeeded ? 1 : 0;
                            msg.what = REFRESH;
                            handler.sendMessage(msg);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            KLog.i("onErrorResponse, error:" + volleyError.getMessage());
                            toast(ThanksApplication.getConfigInfo().request_failed);
                            // On a network error REFRESH is posted with arg1 and arg2 left at
                            // their default 0.
                            Message msg = handler.obtainMessage();
                            msg.what = REFRESH;
                            handler.sendMessage(msg);
                            if(mRecyclerView == null){
                                return;
                            }
                            mRecyclerView.completeRefresh();
                            // Same footer rule as nodatalayoutShow but without the empty-keyword
                            // case. Visibility is checked first, so the footer is added or removed
                            // at most once.
                            if((mStaffInfo != null && mStaffInfo.size() != 0)||(mStaffInfo1 != null && mStaffInfo1.size() != 0)){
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
                    }
            );

            // All requests with this tag are cancelled before queueing, so only the newest search
            // stays in flight and a late response for an older keyword cannot overwrite newer
            // results.
            gsonRequest.setTag("search_staff");
            RequestQueue requestQueue = mVolleyRequest.getRequestQueue();
            requestQueue.cancelAll("search_staff");
            mVolleyRequest.addToRequestQueue(gsonRequest);
        }
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void refreshSearchWord(String s, boolean isNeedRefresh) {

        KLog.e("refreshSearchWord");
        // Repeating the current keyword does nothing and does not show the dialog again.
        if(s.equals(sSearchStr)){
            return;
        }

        // The loading dialog is created once and then reused; it is shown only when the caller
        // asks for a visible refresh.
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
        // Clearing the keyword cancels any pending search, resets the paging flags, empties the
        // adapter and posts REFRESH with 0 rows instead of querying.
        if(s.equals("")){
            if(mVolleyRequest != null){
                mVolleyRequest.getRequestQueue().cancelAll("search_staff");
            }
            isPullDown = false;
            isPullUp = false;
            curPage = 1;
            if(mStaffInfo1 != null){
                mStaffInfo1.clear();
            }
            if(mStaffRAdapter != null){
                mStaffRAdapter.setmStaffInfo1(mStaffInfo1);
            }
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.what = REFRESH;
            handler.sendMessage(msg);
            return;
        }

        // A new keyword always restarts at page 1 with the pull flags cleared before initData
        // sends the request.
        isPullDown = false;
        isPullUp = false;
        curPage = 1;
        initData();
    }

    @Override
    public void nodatalayoutShow() {
        // The footer stays hidden while no keyword is set, even if both lists are empty, so an
        // idle search screen shows no "no data" message.
        if((mStaffInfo != null && mStaffInfo.size() != 0)||(mStaffInfo1 != null && mStaffInfo1.size() != 0)||sSearchStr.equals("")){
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
                // The listener removes itself, so the size is computed once, on the first
                // pre-draw, when the view's height is known.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.MarginLayoutParams nodataLayoutParams = (ViewGroup.MarginLayoutParams) nodataLayout.getLayoutParams();
                // Height is the host height minus two horizontal margins minus the action bar
                // height; for example, 1200 - 2*32 - 112 = 1024 px. Returning true lets this draw
                // go ahead.
                nodataLayoutParams.height = view.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)*2 - getResources().getDimensionPixelSize(R.dimen.height_actionbar);
                nodataLayoutParams.setMargins(0, (int)getResources().getDimension(R.dimen.list_padding),0,0);
                nodataLayout.setLayoutParams(nodataLayoutParams);
                return true;
            }
        });
    }
}
