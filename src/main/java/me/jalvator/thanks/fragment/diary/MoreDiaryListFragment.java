/*
 * Shows the diary list of one member, chosen by the "isSelf" and "user_id" intent extras, using
 * the paging, handler and adapter state inherited from DiaryListFragment. onCreateContent builds
 * the list and its empty-state footer, wires the adapter and pull listeners, then loads data.
 * initData fetches the page held in curPage, either replaces or appends to mDiaryInfoList, and
 * then posts a REFRESH message to the inherited handler. operateDiaryId, set by the adapter
 * callbacks, decides whether a later refresh reloads a single item or the whole list. isPullDown
 * and isPullUp stop pull-to-refresh and load-more from starting a request while either one is set.
 */
package me.jalvator.thanks.fragment.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.adapter.DiaryListClickHanderNoEdit;
import me.jalvator.thanks.adapter.DiaryRAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryInfoResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.volley.UrlBuilder;

public class MoreDiaryListFragment extends DiaryListFragment{

    /**
     * Header title, assigned in onCreateHeader and then changed again by createHeader.
     */
    TextView title;
    /**
     * Whether the list belongs to the signed-in member; it reaches the adapter as 1 or 0.
     */
    boolean isSelf = true;
    /**
     * Member whose diaries are listed, sent as the member_id query parameter. It starts as "" but
     * becomes null when the intent has no "user_id" extra.
     */
    String member_id = "";

    @Override
    void initCreate() {
        // Reads the target member from the host activity's intent; with no intent the defaults
        // stay (own list, empty id).
        Intent it = getActivity().getIntent();
        if(it!=null){
            isSelf = it.getBooleanExtra("isSelf",true);
            member_id = it.getStringExtra("user_id");
        }
    }

    @Override
    void initListViewMode() {
        // Marks the list as having no more pages as soon as it is set up.
        mRecyclerView.setNoMore(true);
    }

    @Override
    void initAdapterHandler() {
        // The adapter shares mDiaryInfoList and the inherited request queue; its last argument is
        // 1 for the member's own list and 0 otherwise.
        myAdapter = new DiaryRAdapter(mDiaryInfoList, getActivity(), mVolleyRequest, isSelf ? 1:0);
        mRecyclerView.setAdapter(myAdapter);
        // Per-item action handlers; the ones that store operateDiaryId make the next refresh
        // reload only that diary.
        myAdapter.setmOnClickHander(new DiaryListClickHanderNoEdit() {

            @Override
            public void sendDiaryMsg(Context mContext, String to_member_id, String to_member_name, String to_profile_img_url, int from_type, String diary_id) {
                // Remembers the diary so that refreshThanksafter or ResumeData refreshes just this
                // item when the user comes back.
                operateDiaryId = diary_id;
                ThanksApplication.setTrackerSend("diary_list_thanks_btn","diary_list");
                Intent i = new Intent(MoreDiaryListFragment.this.getActivity(), SendThanksActivity.class);
                i.putExtra("member_id", to_member_id);
                i.putExtra("member_name", to_member_name);
                i.putExtra("profile_img_url", to_profile_img_url);
                i.putExtra("type", from_type);
                i.putExtra("diary_id", diary_id);
                // Starts SendThanksActivity with request code 2 so its result can be told apart
                // from other launched screens.
                startActivityForResult(i, 2);
            }

            @Override
            public void complain(DiaryInfo m) {
                CreateDiaryDialog(m, true);
            }

            @Override
            public void goLikeList(Activity mContext, String member_id, String diary_id, int type) {
                // Runs the default navigation first, then records the diary so the refresh on
                // return targets it.
                super.goLikeList(mContext, member_id, diary_id, type);
                operateDiaryId = diary_id;
            }

            @Override
            public void acceptSpPoint(DiaryInfo m){
                initAcceptSpPoint(m);
            }


        });
    }

    @Override
    void refreshThanksafter(){

        // A non-empty operateDiaryId means one diary was acted on, so only that row is reloaded;
        // otherwise the list restarts at page 1, and the page-1 branch of onResponse replaces the
        // whole list.
        if (null != operateDiaryId && !operateDiaryId.equals("")) {

            initDiaryItemRefresh();
        } else {
            curPage = 1;
            initData();
        }
    }

    @Override
    void initViewData() {
        // With no cached diaries the empty-state footer is shown and a new list is fetched; a
        // non-empty list hides the footer and sends no request.
        if (mDiaryInfoList == null || mDiaryInfoList.size() == 0) {
            nodataLayout.setVisibility(View.VISIBLE);
            mDiaryInfoList = new ArrayList<DiaryInfo>();
            // Because curPage is 2, not 1, onResponse takes the append branch and adds the page
            // through addDiaryInfo to the new empty list rather than replacing it.
            curPage = 2;
            initData();

        } else {
            nodataLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void ResumeData(){
        KLog.i("resumedata");
        // Same choice as refreshThanksafter, except that the full reload keeps the current curPage
        // instead of resetting it to 1.
        if (null != operateDiaryId && !operateDiaryId.equals("")) {
            initDiaryItemRefresh();
        }else{
            initData();
        }
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.header_nav_text, container, false);
        leftBtn = root.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);

        rightIBtn = root.findViewById(R.id.right_btn);
        rightIBtn.setOnClickListener(mOnClickListener);

        title = (TextView) root.findViewById(R.id.title);
        // Overwritten at once by createHeader, which sets the per-person title.
        title.setText(R.string.diary_list_title);

        // Must run after title, leftBtn and rightIBtn are assigned, since it uses all three.
        createHeader();
        return root;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_diary_more_layout, container, false);
        // The empty-state view is inflated separately rather than taken from the fragment layout,
        // and is later added as a footer of the recycler view.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.diary_no_data));
        nodataIv = (ImageView)nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_diary);
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.lv_shoplist);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // Must follow the recycler view lookup, because it sets the adapter on mRecyclerView.
        initAdapterHandler();

        // Size the empty-state footer to the content height once it is laid out
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes the sizing run only once, on the first
                        // draw after layout, when view.getHeight() is known.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams param = nodataLayout.getLayoutParams();
                        // Example: a 1600 px content view with a 32 px margin gives a 1536 px
                        // footer, which is the content height minus one margin above and one
                        // below.
                        param.height = view.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)*2;
                        nodataLayout.setLayoutParams(param);
                        return true;
                    }
                });

        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.list_padding),
                (int) getResources().getDimension(R.dimen.list_padding)));
        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);//Item大小固定，调整此属性可以提高效率
        // Order matters: the adapter and footer exist before initViewData may start the first
        // request, and the pull listeners are attached last.
        initListViewMode();
        initViewData();
        listViewRefreshHandler();
        return view;
    }

    @Override
    void createHeader(){

        // Replaces the title set in onCreateHeader; the right button is hidden but keeps its click
        // listener.
        title.setText(getString(R.string.diary_list_person));
        rightIBtn.setVisibility(View.INVISIBLE);
        leftBtn.setImageResource(R.drawable.navbar_barbtn_back);
    }

    /**
     * 网络请求相关
     */
    @Override
    public void initData() {

        UrlBuilder mUrlBuilder = new UrlBuilder();
        mUrlBuilder.put("c", "diary");
        mUrlBuilder.put("a", "get_diary_list");
        // The signed-in member and shop come from stored config, while member_id is the member
        // being viewed; page is the current curPage.
        mUrlBuilder.put("login_member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        mUrlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        mUrlBuilder.put("get_flg", "3");
        mUrlBuilder.put("member_id", member_id);
        mUrlBuilder.put("page", curPage + "");
        String url = mUrlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<DiaryInfoResponse> mGsonRequest = new GsonRequest<DiaryInfoResponse>(url, DiaryInfoResponse.class, null, new Response.Listener<DiaryInfoResponse>() {

            @Override
            public void onResponse(DiaryInfoResponse response) {
                int nIndex;
                int curPos;
                // curPos holds the list size before this page, so that nIndex can become the count
                // of rows added.
                if (mDiaryInfoList!=null) {
                    curPos= mDiaryInfoList.size();
                }
                else {
                    curPos=0;
                }
                nIndex=curPos;
                try {
                    KLog.i("DiaryListFragment response=" + response.toString());
                    if ("0".equals(response.getResult().getError())) {
                        // Page 1 clears the list and then swaps in the server's list only when it
                        // is non-null, so a null first page leaves an empty list; later pages are
                        // appended.
                        if (curPage == 1) {
                            mDiaryInfoList.clear();
                            if (null != response.getResult().getList().getDiary_list())
                                mDiaryInfoList = response.getResult().getList().getDiary_list();
                        } else {
                            addDiaryInfo(response.getResult().getList().getDiary_list());
                        }
                        totalPage = response.getResult().getList().getTotal_page();
                        // The adapter gets the list again because the page-1 branch may have
                        // swapped in a different list object.
                        myAdapter.setmDiaryInfo(mDiaryInfoList);
                        // Example: 10 diaries before and 10 appended gives nIndex 10; a page-1
                        // reload going from 10 to 8 gives -2. When the error code is not "0" or an
                        // exception is thrown, nIndex keeps the old size.
                        nIndex=mDiaryInfoList.size()-curPos;
                        // Each successful page stores the member's holding points under
                        // "key_sspoint".
                        ThanksApplication.getConfigInfo().putInt("key_sspoint", response.getResult().getList().getHolding_sp_points());
                    } else {
                        toast(response.getResult().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                }
                // REFRESH is posted after every response, including server errors and parsing
                // failures, with nIndex in arg1.
                Message msg = handler.obtainMessage();
                msg.arg1 = nIndex;
                msg.what = REFRESH;
                handler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {

                KLog.i("onErrorResponse, error:" + e.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);
                // Once the list view is gone, no message is sent.
                if (mRecyclerView == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.arg1 = 0;
                // arg2 is 1 only on this network-error path; the response path leaves it at the
                // default 0 from obtainMessage.
                msg.arg2 = 1;
                msg.what = REFRESH;
                handler.sendMessage(msg);
            }
        });
        mGsonRequest.setTag("get_diary_list");
        // Cancels any earlier list request still in flight, so only the latest request's callbacks
        // are delivered.
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    @Override
    void LeftHandler() {
        // Back closes the current activity through AppManager.
        AppManager.getAppManager().finishActivity();
    }

    @Override
    void listViewRefreshHandler() {
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            /**
             * 下拉刷新回调
             */
            @Override
            public void onStartRefreshing() {
                // A pull in either direction is ignored while a refresh or a load is already
                // flagged; the flags are not cleared here.
                if (isPullDown || isPullUp) {
                    return;
                }
                isPullDown = true;
                // Pull-down always restarts from page 1, so onResponse replaces the list.
                curPage = 1;
                initData();
            }
        });

        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            /**
             * 上拉加载回调
             */
            @Override
            public void onStartLoading(int direction) {
                if (isPullDown || isPullUp) {
                    return;
                }
                isPullUp = true;
                // Load-more requests whatever page curPage already holds; it is not advanced here.
                initData();
            }
        });
    }

    @Override
    public void leftThemeRefresh() {
        leftnavBarBack();
    }

    @Override
    void initThankPoint(View view) {
        // Delegates to the base implementation unchanged.
        super.initThankPoint(view);
    }
    @Override
    public void OtherPartTheme() {
        // The theme change for the list area is applied by refreshing the adapter.
        refreshAdapter();
    }

    @Override
    public void rightNavBarTheme() {
    }
}
