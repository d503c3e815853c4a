/*
 * Shows the thanks messages left on one diary entry and lets the viewer send a thanks or accept
 * special points. The diary and member ids come in as intent extras. initData fetches the diary
 * and its thanks list and hands both to LikeListAdapter. It then posts a REFRESH message, whose
 * handler ends the pull-to-refresh animation and shows or hides the empty-list footer. Adapter
 * callbacks start the two accept requests, and the send button opens SendThanksActivity; a success
 * from either path triggers a reload. Each request cancels a pending one with the same tag before
 * it is queued.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.LikeListAdapter;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryThanksInfo;
import me.jalvator.thanks.entity.DiaryThanksResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.ExchangeResultDialog;

public class LikeListActivity extends BaseActivity {

    AutoLoadRecyclerView mRecyclerView;
    LikeListAdapter mMyAdapter;

    ImageButton sendsmgLayout;
    int curPage = 1;
    int totalPage = 1;
    boolean isPullDown = false;
    boolean isPullUp = false;
    LinearLayout nodataLayout;
    ImageView nodataIv;
    TextView nodataTv;
    String diary_id="";
    String color_flg = "0";
    /**
     * Rows shown by the adapter. initData may replace this reference with the server's list, and
     * releaseView sets it to null, which is why later checks test for null as well as for zero
     * size.
     */
    ArrayList<DiaryThanksInfo> mDiaryLikeInfo;
    String user_id="";

    public static final int ITEM_A = 0;
    public static final int ITEM_B = 1;
    /**
     * Null until the first successful list load, so the adapter is built with null here and gets
     * the real diary later through setmDiaryInfo.
     */
    DiaryInfo mDiaryInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getStringExtra returns null when an extra is absent, so these lines can replace the
        // empty-string and "0" defaults with null. diary_id goes into every list request, and
        // user_id is passed to SendThanksActivity as member_id.
        user_id = getIntent().getStringExtra("user_id");
        diary_id = getIntent().getStringExtra("diary_id");
        color_flg = getIntent().getStringExtra("color_flg");
        mDiaryLikeInfo = new ArrayList<DiaryThanksInfo>();
        // Window features must be requested before any content is added to the window, so this
        // call has to come before super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        ThanksApplication.sendScreenName("diary_thanks_list");
    }

    @Override
    protected View onCreateHeader(LayoutInflater mInflater, ViewGroup container) {
        View header = mInflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) header.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);

        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(R.string.diary_like_title);
        // setCompoundDrawables draws nothing useful unless bounds are set, so the logo is given
        // its minimum size first.
        Drawable drawableLeft = this.getResources().getDrawable(
                R.drawable.ic_navbar_bartitle_logo);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        title.setCompoundDrawablePadding(0);
        title.setCompoundDrawables(drawableLeft, null, null, null);
        return header;
    }

    @Override
    protected View onCreateContent(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = mInflater.inflate(R.layout.activity_likelist_layout, null);
        sendsmgLayout = (ImageButton) content.findViewById(R.id.btn_like_layout);
        sendsmgLayout.setOnClickListener(mOnClickListener);

        // Inflating with the container as parent, without attaching, gives the placeholder
        // generated layout params. The pre-draw listener later reads and resizes those params.
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.like_nodata));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_thanks);

        mRecyclerView = (AutoLoadRecyclerView) content.findViewById(R.id.lv_shoplist);

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mMyAdapter = new LikeListAdapter(mDiaryLikeInfo,mDiaryInfo,this);
        // Accepting points on the diary itself sends origin_flg "1" with the diary id. Accepting
        // points on a single thanks entry sends origin_flg "2" with that entry's thanks id.
        mMyAdapter.setAcceptDiaryhandler(
                new LikeListAdapter.AcceptDiaryhandler() {
                    @Override
                    public void diaryAcceptHandler(DiaryInfo diaryInfo) {
                        initAcceptSpPoint(diaryInfo);
                    }

                    @Override
                    public void diaryThanksAccepthandler(DiaryThanksInfo diaryThanksInfo) {
                        initThanksAcceptSpPoint(diaryThanksInfo);
                    }
                }
        );
        mRecyclerView.setAdapter(mMyAdapter);
        // From here on, nodataLayout's visibility doubles as the record of whether it is attached
        // as a footer. The code below adds it only when it is GONE and removes it only when it is
        // VISIBLE, so it is never attached twice.
        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.list_padding), (int) getResources().getDimension(R.dimen.list_padding)));

        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        this.mInflater = mInflater;
        mRecyclerView.setNoMore(true);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);
        // 保证RecyclerView创建完毕后，才获取其高度
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 在此获取
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams layoutParams = nodataLayout.getLayoutParams();
                layoutParams.height = content.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
                nodataLayout.setLayoutParams(layoutParams);
                return true;
            }
        });
        // When rows are already present, the placeholder is detached. Otherwise it is kept visible
        // and the first load starts.
        if (mDiaryLikeInfo != null && mDiaryLikeInfo.size() != 0) {
            if (nodataLayout.getVisibility() == View.VISIBLE) {
                mRecyclerView.removeFooterView(nodataLayout);
                nodataLayout.setVisibility(View.GONE);
            }
        } else {
            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }
            initData();
        }
        // Pulling down reloads the whole list through initData; there is no separate page request.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                initData();
            }
        });
        return content;
    }
    /**
     * REFRESH is the only message kind this handler acts on. Each initData outcome posts it,
     * including success, server error, exception and network failure.
     */
    private Handler handler;
    public final int REFRESH = 0;

    {
        // Created in an instance initializer, so the handler exists before onCreate runs. The
        // no-argument Handler binds to the looper of the thread that constructs the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stops the refresh indicator first. Then it treats a null list like an empty one:
                // the placeholder is attached when there are no rows and detached when there are
                // some.
                if (msg.what == REFRESH) {
                    if (mRecyclerView != null)
                        mRecyclerView.completeRefresh();
                    if (nodataLayout != null) {
                        if (mDiaryLikeInfo == null || mDiaryLikeInfo.size() == 0) {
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
                    }
                }
            }
        };
    }

    /**
     * Shared by the header back button and the send button, and dispatched by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.btn_like_layout:
                    likeHandler();
                    break;
            }
        }
    };
    /**
     * Copied from the latest list response and passed to SendThanksActivity. It stays 0 until a
     * load succeeds.
     */
    int point_sp_flg=0;
    /**
     * Asks the server to credit the special points attached to the diary. On success it reloads
     * the list so the adapter shows the new state, and then shows the received-points dialog for
     * that diary.
     */
    public void initAcceptSpPoint(final DiaryInfo diaryInfo) {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "accept_sp_point");
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("origin_id", diaryInfo.getDiary_id());
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("origin_flg", "1");
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(
                url,
                RegMailResponse.class,
                null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse data) {
                        try {
                            KLog.e("response.getResult()=" + data.getResult().toString());
                            // An error value of "0" means success. Any other value shows the
                            // server's message as a toast.
                            if ("0".equals(data.getResult().getError())) {
                                initData();
                                ExchangeResultDialog.showRecevieSPointDialog(LikeListActivity.this,diaryInfo);
                            } else {
                                toast(data.getResult().getMsg());
                                KLog.e("deleteDiaryHandler=" + data.getResult().getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                            KLog.e("deleteDiaryHandler catch=" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);
                    }
                }
        );
        // Both accept methods use this same tag, so starting one cancels a pending request from
        // the other.
        request.setTag("accept_sp_point");
        mVolleyRequest.getRequestQueue().cancelAll("accept_sp_point");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * Same flow as initAcceptSpPoint, but for points attached to one thanks entry. The dialog is
     * built from that entry's sender image, name and point amount rather than from the diary.
     */
    public void initThanksAcceptSpPoint(final DiaryThanksInfo diaryThanksInfo) {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "accept_sp_point");
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("origin_id", diaryThanksInfo.getThanks_id());
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("origin_flg", "2");
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(
                url,
                RegMailResponse.class,
                null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse data) {
                        try {
                            KLog.e("response.getResult()=" + data.getResult().toString());
                            if ("0".equals(data.getResult().getError())) {
                                initData();
                                ExchangeResultDialog.showRecevieSPointDialog(LikeListActivity.this, diaryThanksInfo.getProfile_img_url(),diaryThanksInfo.getMember_name(),diaryThanksInfo.getSend_sp_point());
                            } else {
                                toast(data.getResult().getMsg());
                                KLog.e("deleteDiaryHandler=" + data.getResult().getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                            KLog.e("deleteDiaryHandler catch=" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(ThanksApplication.getConfigInfo().request_failed);
                    }
                }
        );
        request.setTag("accept_sp_point");
        mVolleyRequest.getRequestQueue().cancelAll("accept_sp_point");
        mVolleyRequest.addToRequestQueue(request);
    }

    void setSendBtnColor() {
    }

    /**
     * Opens the send-thanks screen for this diary. Request code 2 is what onActivityResult checks,
     * and the member name is sent empty.
     */
    void likeHandler() {
        ThanksApplication.setTrackerSend("diary_thanks_list_thanks_btn", "diary_thanks_list");
        Intent intent = new Intent(LikeListActivity.this, SendThanksActivity.class);
        intent.putExtra("member_id", user_id);
        intent.putExtra("member_name", "");
        intent.putExtra("type", SendThanksActivity.LIKEMSG);
        intent.putExtra("diary_id", diary_id);
        intent.putExtra("point_sp_flg",point_sp_flg);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a send that reports SEND_RESULT_CODE reloads the list and sets color_flg to "1".
        // Cancelling or backing out leaves both unchanged.
        if (requestCode == 2&&resultCode==SendThanksActivity.SEND_RESULT_CODE) {
            initData();
            color_flg = "1";
            setSendBtnColor();
        }
    }

    /**
     * 加载列表
     */
    void initData() {
        // Fetches the diary and its full thanks list for the logged-in member. Each call cancels a
        // pending load, so a pull-to-refresh during a reload keeps only the newest request.
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "get_diary_thanks_list");
        builder.put("login_member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("diary_id", diary_id);
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<DiaryThanksResponse> request = new GsonRequest<DiaryThanksResponse>(
                url,
                DiaryThanksResponse.class,
                null,
                new Response.Listener<DiaryThanksResponse>() {
                    @Override
                    public void onResponse(DiaryThanksResponse data) {
                        try {
                            KLog.i("LikeListActivity response=" + data.toString());
                            if ("0".equals(data.getResult().getError())) {
                                mDiaryInfo = data.getResult().getList().getDiary_info();
                                // The current list is emptied first. When the server sends no
                                // thanks list, the screen falls back to this cleared list and the
                                // placeholder appears.
                                mDiaryLikeInfo.clear();
                                if (data.getResult().getList().getDiary_thanks_list() != null) {
                                    mDiaryLikeInfo = data.getResult().getList().getDiary_thanks_list();
                                }
                                if(data.getResult()!=null&&data.getResult().getList()!=null) {
                                    // Besides the rows, the response carries the received-points
                                    // summary, the member's held special points (saved under
                                    // key_sspoint) and the flag later passed to
                                    // SendThanksActivity.
                                    showReceive(data.getResult().getList().getReceive_point_sum_show_flg(), data.getResult().getList().getReceive_point_sum());
                                    ThanksApplication.getConfigInfo().putInt("key_sspoint", data.getResult().getList().getHolding_sp_points());
                                    point_sp_flg = data.getResult().getList().getPoint_sp_flg();
                                }
                                mMyAdapter.setmDiaryInfo(mDiaryInfo);
                                mMyAdapter.setmDiaryLikeInfo(mDiaryLikeInfo);
                            } else {
                                toast(data.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                        // Posted whether the load succeeded, returned a server error or threw, so
                        // the refresh animation always ends.
                        Message setMsg = handler.obtainMessage();
                        setMsg.what = REFRESH;
                        handler.sendMessage(setMsg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KLog.i("onErrorResponse, error:" + error.getMessage());
                        toast(R.string.request_failed);
                        Message setMsg = handler.obtainMessage();
                        setMsg.what = REFRESH;
                        handler.sendMessage(setMsg);
                    }
                }
        );
        request.setTag("get_diary_thanks_list");
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_thanks_list");
        mVolleyRequest.addToRequestQueue(request);

    }

    /**
     * A flag of 0 means a points total should be shown. It broadcasts ACTION_NEED_REFRESH so the
     * personal screen reloads, then shows the dialog; for example, flg 0 with score 30 shows a
     * total of 30. Any other flag does nothing.
     */
    void showReceive(int flg,int score){
        if(flg==0){
            sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));
            ExchangeResultDialog.showReceviePointSum(this, score);
        }
    }


    @Override
    void releaseView() {
        // Empties and drops the row list; the REFRESH handler and the checks in onCreateContent
        // treat the null as an empty list.
        if(mDiaryLikeInfo!=null){
            mDiaryLikeInfo.clear();
            mDiaryLikeInfo = null;
        }
    }
}
