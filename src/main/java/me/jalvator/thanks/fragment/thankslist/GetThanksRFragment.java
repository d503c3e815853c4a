package me.jalvator.thanks.fragment.thankslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadAdapter;
import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;

import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultAutoLoadFooterCreator;
import me.jalvator.thanks.DefaultHeaderAndFooterCreator.DefaultRefreshHeaderCreator;
import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.adapter.ReceiveRecycle;
import me.jalvator.thanks.adapter.SortComparator;
import me.jalvator.thanks.adapter.SpaceItemDecoration;
import me.jalvator.thanks.adapter.ThanksAcceptSpPoint;
import me.jalvator.thanks.entity.LoginResponse;
import me.jalvator.thanks.entity.ReceiveThanksInfo;
import me.jalvator.thanks.entity.ReceiveThanksResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.recycleview.WrapContentLinearLayoutManager;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.HandlerUtils;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.ExchangeResultDialog;
import me.jalvator.thanks.widget.LoadingDialog;

public class GetThanksRFragment extends Fragment implements HandlerUtils.OnReceiveMessageListener, ThanksAcceptSpPoint {

    private VolleyRequest mVolleyRequest;
    private ConfigInfo mConfigInfo;
    ArrayList<ReceiveThanksInfo> mReceiveThanksInfo;
    AutoLoadRecyclerView mRecyclerView;
    ReceiveRecycle mMyAdapter;
    private LayoutInflater mInflater;
    public static final String ACTION_NEED_REFRESH = GetThanksRFragment.class.getSimpleName() + ".action.ACTION>NEED_REFRESH";
    ThemeTool mThemeTool;
    int curPage = 1, totalPage = 1;
    LinearLayout nodataLayout;
    TextView nodataTv;
    ImageView nodataIv;
    RefreshReceiver mRefreshReceiver;

    public final int REFRESH = 0;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH: {
                    if (mRecyclerView != null) {
                        nodatalayoutShow();
                        if (curPage < totalPage) {
                            if (msg.arg2 == 0) curPage++;
                        } else {
                            mRecyclerView.setNoMore(true);
                        }
                        if (isPullDown) {
                            mRecyclerView.completeRefresh();
                        }
                        if (isPullUp) {
                            mRecyclerView.completeLoad(msg.arg1);
                        }
                        if (!isPullDown && !isPullUp) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    isPullDown = false;
                    isPullUp = false;
                    if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }


                }
                break;
            }

        }
    };
    Handler mHandler = new HandlerUtils.HandlerHolder(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        mConfigInfo = ThanksApplication.getConfigInfo();
        mReceiveThanksInfo = new ArrayList<ReceiveThanksInfo>();
        mThemeTool = ThanksApplication.getThemeTool();
        if (mRefreshReceiver == null) {
            mRefreshReceiver = new RefreshReceiver();
            mRefreshReceiver.register();
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        if (isShowing) {
            getReceiveUnreadThanksList();
            mHandler.sendEmptyMessageDelayed(0, 1000 * 5);
        }

    }

    public void initData() {

        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_receive_thanks_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("page", curPage + "");
        String url = builder.build();
        KLog.i("GetThanksFragment url:" + url);
        GsonRequest request = new GsonRequest<>(url, ReceiveThanksResponse.class, null,
                new Response.Listener<ReceiveThanksResponse>() {

                    @Override
                    public void onResponse(
                            ReceiveThanksResponse response) {
                        int fromnum = 0;
                        if (mReceiveThanksInfo != null)
                            fromnum = mReceiveThanksInfo.size();
                        int failed = 1;
                        try {
                            KLog.i("GetThanksFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                if (curPage == 1) {
                                    fromnum = 0;
                                    if (mReceiveThanksInfo != null)
                                        mReceiveThanksInfo.clear();
                                    mReceiveThanksInfo = response.getResult().getList().getReceive_thanks_list();

                                } else {
                                    addReceiveThanksInfo(response.getResult().getList().getReceive_thanks_list());

                                }

                                fromnum = mReceiveThanksInfo.size() - fromnum;

                                if (response.getResult().getList() != null)
                                    showReceive(response.getResult().getList().getReceive_point_sum_show_flg(), response.getResult().getList().getReceive_point_sum());

                                totalPage = response.getResult().getList().getTotal_page();

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).initUnreadNum(response.getResult().getList().getUnread_thanks_count());
                                }
                                if (mMyAdapter != null) {
                                    mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                                }
                                failed = 0;

                            } else {
                                toast(response.getResult().getMsg());

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);

                        }

                        Message msg = handler.obtainMessage();
                        msg.arg1 = failed == 0 ? fromnum : 0;
                        msg.arg2 = failed;
                        msg.what = REFRESH;
                        handler.sendMessage(msg);


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);

                if (mRecyclerView == null)
                    return;

                Message msg = handler.obtainMessage();
                msg.arg1 = 0;
                msg.arg2 = 1;
                msg.what = REFRESH;
                handler.sendMessage(msg);
            }
        });
        request.setTag("get_receive_thanks_list");

        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("get_receive_thanks_list");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);
    }

    public void nodatalayoutShow() {
        if (mReceiveThanksInfo == null || mReceiveThanksInfo.size() == 0) {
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

    void showReceive(int receive_point_sum_show_flg, int receive_point_sum) {
        if (receive_point_sum_show_flg == 0) {
            getActivity().sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));
            ExchangeResultDialog.showReceviePointSum(getActivity(), receive_point_sum);
        }

    }


    void setReplyFlg(final String thanks_id) {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "set_reply_flg");
        builder.put("thanks_id", thanks_id);
        String url = builder.build();
        KLog.i("GetThanksFragment url:" + url);
        GsonRequest request = new GsonRequest<>(url, LoginResponse.class, null,
                new Response.Listener<LoginResponse>() {

                    @Override
                    public void onResponse(
                            LoginResponse response) {
                        try {
                            if ("0".equals(response.getResult().getError())) {
                                setReplyFlgList(thanks_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag("set_reply_flg");

        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("set_reply_flg");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);
    }

    void setReplyFlgList(String thanks_id) {

        for (ReceiveThanksInfo mReceiveThanksInfo1 : mReceiveThanksInfo) {

            if (mReceiveThanksInfo1.getThanks_id().equals(thanks_id)) {
                mReceiveThanksInfo1.setReply_flg("1");
                refreshAdapter(mReceiveThanksInfo.indexOf(mReceiveThanksInfo1));
                break;
            }
        }


    }


    void getReceiveUnreadThanksList() {

        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_receive_unread_thanks_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("GetThanksFragment url:" + url);
        GsonRequest request = new GsonRequest<>(url, ReceiveThanksResponse.class, null,
                new Response.Listener<ReceiveThanksResponse>() {

                    @Override
                    public void onResponse(
                            ReceiveThanksResponse response) {
                        int fromnum = 0;
                        if (mReceiveThanksInfo != null)
                            fromnum = mReceiveThanksInfo.size();
                        try {
                            KLog.i("GetThanksFragment response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {

                                ArrayList<ReceiveThanksInfo> receive_thanks_list = response.getResult().getList().getReceive_thanks_list();
                                addReceiveThanksInfo(receive_thanks_list);
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).initUnreadNum(response.getResult().getList().getUnread_thanks_count());
                                }

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (mRecyclerView != null) {
                                            mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                                            mRecyclerView.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                });


                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mRecyclerView != null) {
                            if (mReceiveThanksInfo == null || mReceiveThanksInfo.size() == 0) {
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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (nodataLayout == null || mRecyclerView == null) return;

                if (mReceiveThanksInfo == null || mReceiveThanksInfo.size() == 0) {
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
        });
        request.setTag("get_receive_unread_thanks_list");

        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("get_receive_unread_thanks_list");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);
    }

    void addReceiveThanksInfo(ArrayList<ReceiveThanksInfo> mReceiveThanksInfo1) {
        if (mReceiveThanksInfo == null || mReceiveThanksInfo.size() == 0) {
            mReceiveThanksInfo = mReceiveThanksInfo1;
        } else {
            for (ReceiveThanksInfo info : mReceiveThanksInfo1) {
                if (!this.mReceiveThanksInfo.contains(info)) {
                    this.mReceiveThanksInfo.add(info);
                }
            }
            Collections.sort(this.mReceiveThanksInfo, new SortComparator());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sendthanks_r_layout, null);
        nodataLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.nodata_layout, container, false);
        nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
        nodataTv.setText(getString(R.string.getthanks_nodata));
        nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_thanks);
        mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mMyAdapter = new ReceiveRecycle(mReceiveThanksInfo, getActivity(), this);
        mMyAdapter.setmThanksAcceptSpPoint(this);
        mRecyclerView.setAdapter(mMyAdapter);
        mRecyclerView.addFooterView(nodataLayout);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.list_padding),
                (int) getResources().getDimension(R.dimen.list_padding)));

        mRecyclerView.setAutoLoadViewCreator(new DefaultAutoLoadFooterCreator());
        mRecyclerView.setRefreshViewCreator(new DefaultRefreshHeaderCreator());
        mInflater = inflater;
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setHasFixedSize(true);

        setNodataLayoutSize(view);

        if (mReceiveThanksInfo == null || mReceiveThanksInfo.size() == 0) {

            if (nodataLayout.getVisibility() == View.GONE) {
                mRecyclerView.addFooterView(nodataLayout);
                nodataLayout.setVisibility(View.VISIBLE);
            }

            curPage = 1;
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
                if (isPullDown || isPullUp) return;
                isPullDown = true;
                curPage = 1;
                mRecyclerView.setNoMore(false);
                initData();
            }
        });
        mRecyclerView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int units) {
                if (isPullDown || isPullUp) return;
                isPullUp = true;
                initData();
            }
        });
        return view;
    }

    public void setNodataLayoutSize(final View view) {
        ViewTreeObserver vto2 = view.getViewTreeObserver();
        vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                view.getViewTreeObserver().removeOnPreDrawListener(this);

                ViewGroup.LayoutParams mLayoutParams = nodataLayout.getLayoutParams();
                mLayoutParams.height = view.getHeight() - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
                nodataLayout.setLayoutParams(mLayoutParams);
                return true;
            }
        });
    }

    boolean isPullDown = false, isPullUp = false, isShowing = false;

    public void resetView() {

        if (nodataLayout.getVisibility() == View.GONE) {
            mRecyclerView.addFooterView(nodataLayout);
            nodataLayout.setVisibility(View.VISIBLE);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (mRecyclerView != null) {

                    if (mReceiveThanksInfo != null)
                        mReceiveThanksInfo.clear();
                    mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                }

            }
        });
        isPullDown = false;
        isPullUp = false;
        curPage = 1;
        initData();


    }

    public void toast(int id) {
        Utils.toast(ThanksApplication.getContext(),
                ThanksApplication.getContext().getString(id));
    }

    public void toast(String msg) {
        if (isShowing)
            Utils.toast(ThanksApplication.getContext(), msg);
    }


    public boolean checkXX(boolean isXX, String msg) {
        if (isXX) {
            toast(msg + getString(R.string.hint_xx_not_null));
        }
        return isXX;

    }

    @Override
    public void acceptSpPoint(final ReceiveThanksInfo mReceiveThanksInfo) {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "accept_sp_point");
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("origin_id", mReceiveThanksInfo.getThanks_id());
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("origin_flg", "3");
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest<>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {

                    @Override
                    public void onResponse(RegMailResponse response) {
                        try {
                            KLog.e("response.getResult()=" + response.getResult().toString());
                            if ("0".equals(response.getResult().getError())) {
                                curPage = 1;
                                initData();
                                ExchangeResultDialog.showRecevieSPointDialog(getActivity()
                                        , mReceiveThanksInfo.getProfile_img_url(), mReceiveThanksInfo.getMember_name(), mReceiveThanksInfo.getSend_sp_point());
                            } else {
                                toast(response.getResult().getMsg());
                                KLog.e("deleteDiaryHandler=" + response.getResult().getMsg());
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                            KLog.e("deleteDiaryHandler catch=" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);

            }
        });
        request.setTag("accept_sp_point");
        mVolleyRequest.getRequestQueue().cancelAll("accept_sp_point");
        mVolleyRequest.addToRequestQueue(request);
    }

    LoadingDialog mLoadingDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRefreshReceiver != null) {
            mRefreshReceiver.unregister();
            mRefreshReceiver = null;
        }
       if(mReceiveThanksInfo!=null){
           mReceiveThanksInfo.clear();
           mReceiveThanksInfo=null;
       }

    }

    public void Resume() {
        if (!isShowing)
            mHandler.sendEmptyMessage(0);
        isShowing = true;
        ThanksApplication.sendScreenName("receive_thanks_list");
    }

    public void Pause() {
        isShowing = false;
        mHandler.removeMessages(0);
    }

    public void onPause() {
        super.onPause();
        Pause();
    }

    public void refreshTheme() {
        refreshAdapter();
    }


    /**
     * 运行在UI线程的handler,可以运行在非ui线程
     */
    void refreshAdapter() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

    }

    void refreshAdapter(final int position) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (mRecyclerView != null) {
                    mMyAdapter.setmReceiveThanksInfo(mReceiveThanksInfo);
                    mRecyclerView.getAdapter().notifyItemChanged(position + ((AutoLoadAdapter) mRecyclerView.getAdapter()).getHeadersCount());
                }
            }
        });

    }

    void refreshAdapterInserted(final int position) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.getAdapter().notifyItemRangeInserted(
                            ((AutoLoadAdapter) mRecyclerView.getAdapter()).getHeadersCount(), position);

                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       KLog.e("requestCode="+requestCode+" resultCode="+resultCode);
        if (requestCode == 2 && resultCode == SendThanksActivity.SEND_RESULT_CODE) {
            String reply_flg = data.getStringExtra("reply_flg");
            String thanks_id = data.getStringExtra("thanks_id");
            KLog.e("reply_flg=" + reply_flg + " thanks_id=" + thanks_id);
            if (reply_flg==null)return;
            if (!reply_flg.equals("0")) return;
            if (thanks_id != null && !thanks_id.equals("")) {
                setReplyFlg(thanks_id);
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        private void unregister() {
            getActivity().unregisterReceiver(this);
        }

        private void register() {
            getActivity().registerReceiver(this,
                    new IntentFilter(ACTION_NEED_REFRESH));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            curPage = 1;
            initData();

        }

    }
}
