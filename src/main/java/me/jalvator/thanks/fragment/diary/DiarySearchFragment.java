/*
 * Reuses DiaryListFragment's diary list as a keyword search. It hides the header and post button,
 * swaps the no-data text and image, and makes several parent hooks no-ops. refreshSearchWord is
 * the entry point: it ignores an unchanged keyword, can show a loading dialog, resets paging, and
 * then either clears the list or calls initData. initData asks the server for page curPage of
 * get_diary_list for the keyword. It replaces the list on page 1 and appends on later pages, then
 * posts a REFRESH message whose arg1 is the number of newly added items. nodatalayoutShow shows
 * the no-data footer only for a non-empty keyword with no results.
 */
package me.jalvator.thanks.fragment.diary;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.DiaryInfoResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class DiarySearchFragment extends DiaryListFragment {

    String sSearchStr = "";

    /**
     * There is no header here, so a theme change only redraws the list, and the nav-bar and
     * left-side hooks do nothing.
     */
    @Override
    public void OtherPartTheme() {
        refreshAdapter();
    }

    @Override
    public void rightNavBarTheme() {
    }

    @Override
    public void leftThemeRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the views, so nodataTv, nodataIv and postDiaryBtn exist only after
        // this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        nodataTv.setText(R.string.search_no_data);
        nodataIv.setImageResource(R.drawable.search_darkgray_nodata);
        postDiaryBtn.setVisibility(View.GONE);

        return view;
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the search screen without a header bar.
        return null;
    }

    /**
     * 获取网络数据
     */
    @Override
    public void initData() {

        KLog.e("refreshSearchWord");
        // An empty keyword sends no request. The list is cleared, paging is reset to 1 of 1, and
        // REFRESH is posted with arg1 0 so the handler ends the refresh with nothing added.
        if (sSearchStr.equals("")) {
            if (mDiaryInfoList != null)
                mDiaryInfoList.clear();
            curPage = 1;
            totalPage = 1;
            myAdapter.setmDiaryInfo(mDiaryInfoList);

            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.what = REFRESH;
            handler.sendMessage(msg);
            return;
        }

        UrlBuilder ub = new UrlBuilder();
        ub.put("c", "diary");
        ub.put("a", "get_diary_list");
        ub.put("login_member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        ub.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        ub.put("keywords", sSearchStr);
        ub.put("get_flg", "4");
        // The page comes from curPage, so callers set curPage before calling initData.
        ub.put("page", curPage + "");

        String url = ub.build();
        KLog.i("url:" + url);
        GsonRequest<DiaryInfoResponse> request = new GsonRequest<DiaryInfoResponse>(url, DiaryInfoResponse.class, null,
                new com.android.volley.Response.Listener<DiaryInfoResponse>() {

                    @Override
                    public void onResponse(DiaryInfoResponse response) {
                        // The size before merging, used later to count how many items this
                        // response added.
                        int sumCount = mDiaryInfoList != null ? mDiaryInfoList.size() : 0;
                        try {
                            KLog.i("DiaryListFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                // Example: page 1 returning 15 diaries gives arg1 15 whatever was
                                // shown before. Page 2 growing the list from 20 to 30 gives 30 -
                                // 20 = 10.
                                if (curPage == 1) {// 下拉刷新
                                    sumCount = 0;
                                    mDiaryInfoList.clear();
                                    // If the server sends no diary list, the list stays cleared.
                                    if (response.getResult().getList().getDiary_list() != null)
                                        mDiaryInfoList = response.getResult().getList().getDiary_list();
                                } else {// 上拉刷新
                                    addDiaryInfo(response.getResult().getList().getDiary_list());
                                }
                                sumCount = mDiaryInfoList.size() - sumCount;

                                video_flg = response.getResult().getList().getVideo_flg();
                                add_note_flg = response.getResult().getList().getAdd_note_flg();
                                rightNavBarTheme();

                                totalPage = response.getResult().getList().getTotal_page();

                                myAdapter.setmDiaryInfo(mDiaryInfoList);

                                // Saves the holding points from the response into config under
                                // "key_sspoint".
                                ThanksApplication.getConfigInfo().putInt("key_sspoint", response.getResult().getList().getHolding_sp_points());
                            } else {
                                toast(response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                        // Posted on success, on server error and on exception, so the handler
                        // always leaves its refreshing state.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = sumCount;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(R.string.request_failed);
                // If the list view is gone, no message is posted. Otherwise arg2 is set to 1,
                // which only this failure path does.
                if (mRecyclerView == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.arg1 = 0;
                msg.arg2 = 1;
                msg.what = REFRESH;
                handler.sendMessage(msg);
            }

        });
        request.setTag("get_diary_list");
        // Cancelling every tagged request before adding this one keeps only the newest search in
        // flight.
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(request);

    }

    /**
     * 刷新搜索词
     */
    public void refreshSearchWord(String sSearchStr, boolean bShowDialog) {

        KLog.e("refreshSearchWord");

        // Repeating the current keyword does nothing: no dialog and no request. Because the field
        // starts as "", a first call with "" also returns here.
        if (sSearchStr.equals(this.sSearchStr))
            return;

        if (bShowDialog) {
            // The dialog is created once and reused, and is shown only if it is not already
            // showing.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(getActivity());
            }
            mLoadingDialog.setMsg(getString(R.string.search_loading));
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        // Stored before initData, which reads the field.
        this.sSearchStr = sSearchStr;
        if (sSearchStr.equals("")) {
            // Clearing the keyword cancels any pending search and empties the list without asking
            // the server.
            mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
            isPullDown = false;
            isPullUp = false;
            curPage = 1;
            if (mDiaryInfoList != null)
                mDiaryInfoList.clear();
            if (myAdapter != null)
                myAdapter.setmDiaryInfo(mDiaryInfoList);

            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.what = REFRESH;
            handler.sendMessage(msg);

        } else {
            isPullDown = false;
            isPullUp = false;
            // A new keyword restarts at page 1, so initData replaces the list rather than
            // appending to it.
            curPage = 1;
            initData();
        }

    }

    @Override
    public void setNodataLayoutSize(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener removes itself, so it runs once, on the first draw after layout, when the
        // view's height is known. Returning true lets that draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams layoutParams = nodataLayout.getLayoutParams();
                // Example: a 1000px view with 16px margins and a 56px action bar gives 1000 - 32 -
                // 56 = 912px.
                layoutParams.height = view.getHeight()
                        - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2
                        - getResources().getDimensionPixelSize(R.dimen.height_actionbar);
                nodataLayout.setLayoutParams(layoutParams);
                return true;
            }
        });
    }

    /**
     * Search results need no team spinner.
     */
    @Override
    public void initTeamSpinner(View headView) {

    }

    /**
     * Resuming does not reload the search.
     */
    @Override
    public void ResumeData() {
    }

    @Override
    public void nodatalayoutShow() {
        // The footer is hidden when there are results or the keyword is empty, and shown for a
        // non-empty keyword with no results. The visibility checks stop the footer being added or
        // removed twice.
        if ((mDiaryInfoList != null && mDiaryInfoList.size() != 0) || sSearchStr.equals("")) {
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
    }

}
