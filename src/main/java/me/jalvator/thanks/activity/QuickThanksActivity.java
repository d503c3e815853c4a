/*
 * Pops up a quick-thanks screen listing shop members whom the current member can thank.
 * popUpQuickThanks sends a recall-info request, and on error code "0" gotoQuickThanks starts this
 * activity from the current foreground activity, passing the RecallList as an extra. onCreate
 * unpacks that list into a grid, and tapping a member not yet thanked runs sendLike. On success
 * sendLike marks the member, raises the count, refreshes the views and, when a stamp URL exists,
 * loads and animates the stamp. Requests are tagged so that a new one cancels any pending request
 * with the same tag.
 */
package me.jalvator.thanks.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.IconImageAdapter;
import me.jalvator.thanks.entity.DiaryThanksResponse;
import me.jalvator.thanks.entity.RecallInfo;
import me.jalvator.thanks.entity.RecallList;
import me.jalvator.thanks.entity.RecallResponse;
import me.jalvator.thanks.entity.ShopMemberInfo;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

/**
 * 快速感谢页面
 */
public class QuickThanksActivity extends Activity implements View.OnClickListener {

    TextView titleTv;
    TextView msgTv;
    GridView mGridView;
    Button closeBnt;
    RecallInfo mRecallInfo;
    ArrayList<ShopMemberInfo> shopMemberInfos;
    IconImageAdapter mAdapter;

    /**
     * Counts only the thanks sent successfully while this screen is open; refreshNumView shows it
     * as the orange prefix.
     */
    int sendNum = 0;// 发送对象数量

    LoadingDialog mLoadingDialog;

    ImageView stampIv;
    /**
     * Set when a stamp image load starts; cleared when the load fails or the stamp animation ends.
     */
    boolean isAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Back and close both call AppManager's finishActivity() instead of finish().
        AppManager.getAppManager().addActivity(this);
        // gotoQuickThanks starts this activity only with a list whose recall info and member list
        // are both non-null.
        RecallList recallList = (RecallList) getIntent().getSerializableExtra("recall_list");
        mRecallInfo = recallList.getRecall_info();
        shopMemberInfos = recallList.getShop_member_info();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_thanks_layout);
        initView();
    }

    void initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        msgTv = (TextView) findViewById(R.id.tv_msg);
        mGridView = (GridView) findViewById(R.id.gv_icons);
        closeBnt = (Button) findViewById(R.id.btn_close);
        stampIv = (ImageView) findViewById(R.id.stamp_iv);

        closeBnt.setOnClickListener(this);
        mAdapter = new IconImageAdapter(shopMemberInfos, QuickThanksActivity.this);

        mGridView.setAdapter(mAdapter);
        // The grid width is zero until layout, so the adapter is given the width on every global
        // layout pass; the listener is never removed.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                KLog.e("mGridView.getWidth()=" + mGridView.getWidth());
                mAdapter.setViewWidth(mGridView.getWidth());
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shopMemberInfos directly, which works because refreshView
                // hands this same list to the adapter.
                ShopMemberInfo shopMemberInfo = shopMemberInfos.get(position);
                // A member already thanked is ignored, so each member can be thanked at most once
                // while the screen is open.
                if (!shopMemberInfo.isSended) {// 未发送过的
                    sendLike(shopMemberInfo);
                }
            }
        });

        refreshView();
    }

    void initStampIv(ShopMemberInfo shopMemberInfo) {
        if (stampIv == null) return;
        ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();
        // A null or empty stamp URL clears the stamp image and skips the animation.
        if (shopMemberInfo.getStamp_image_url() == null || shopMemberInfo.getStamp_image_url().equals("")) {
            stampIv.setImageBitmap(null);
            return;
        }
        isAnim = true;
        // The stamp path from the member data is appended to a fixed base URL.
        imageLoader.get("https://api.example/api/v3.8.0/" + shopMemberInfo.getStamp_image_url(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may first call back immediately with no bitmap while it
                // fetches the image, then call again when the image arrives; a null bitmap only
                // clears the view.
                if (response.getBitmap() != null) {
                    stampIv.setImageBitmap(response.getBitmap());
                    startAnim();
                } else {
                    stampIv.setImageBitmap(null);
                    isAnim = false;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                stampIv.setImageBitmap(null);
                isAnim = false;
            }
        });

    }

    void startAnim() {
        // The stamp is visible only while the animation plays; onAnimationEnd sets it back to
        // GONE.
        stampIv.setVisibility(View.VISIBLE);
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_scale);
        stampIv.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (stampIv != null) {
                    stampIv.setVisibility(View.GONE);
                }
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 向成员发送感谢
     */
    void sendLike(final ShopMemberInfo shopMemberInfo) {
        // A new dialog is created for each send and ignores outside touches, so the user waits for
        // the reply.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "send_thanks");
        builder.put("target_id", shopMemberInfo.getMember_id());
        builder.put("stamp_id", shopMemberInfo.getStamp_id());
        // The sender's member and shop ids come from stored config, while the target and stamp
        // come from the tapped member.
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest<DiaryThanksResponse> gsonRequest = new GsonRequest<>(url, DiaryThanksResponse.class, null, new Response.Listener<DiaryThanksResponse>() {
            @Override
            public void onResponse(DiaryThanksResponse response) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                try {
                    // Only error code "0" counts as success; any other code leaves the member
                    // unsent, so it can be tapped again. A missing result throws, and the catch
                    // below shows request_error.
                    if ("0".equals(response.getResult().getError())) {
                        shopMemberInfo.isSended = true;
                        sendNum++;
                        refreshNumView();
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        // 邮票
                        initStampIv(shopMemberInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                toast(R.string.request_failed);
            }
        });

        gsonRequest.setTag("send_thanks");
        // A still-pending earlier send is cancelled before this one is queued, so only the latest
        // send_thanks reply is delivered and the cancelled member stays unsent.
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("send_thanks");
        ThanksApplication.getVolleyRequest().addToRequestQueue(gsonRequest);
    }

    void refreshView() {
        // Guards against running before initView has found the views.
        if (titleTv == null) return;
        if (mRecallInfo != null) {
            titleTv.setText(mRecallInfo.getTheme());
        }

        refreshNumView();

        mAdapter.setShopMemberInfos(shopMemberInfos);
    }

    void refreshNumView() {
        if (msgTv == null) return;
        // With sendNum 3 the prefix is "3人", and only its two characters are coloured orange
        // before the message text.
        String num = sendNum + "人";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(num + getString(R.string.quick_thanks_msg));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_color)), 0, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgTv.setText(spannableStringBuilder);
    }

    /**
     * Static so it can run from any screen without an instance of this activity; the popup then
     * depends entirely on the reply.
     */
    static void initData() {
        final UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_recall_info");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest<RecallResponse> gsonRequest = new GsonRequest<>(url, RecallResponse.class, null, new Response.Listener<RecallResponse>() {
            @Override
            public void onResponse(RecallResponse response) {
                try {
                    if ("0".equals(response.getResult().getError())) {
                        // On success the list goes to gotoQuickThanks, which decides whether to
                        // show the popup; failures and other codes show nothing and are only
                        // logged.
                        gotoQuickThanks(response.getResult().getList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
            }
        });

        gsonRequest.setTag("get_recall_info");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("get_recall_info");
        ThanksApplication.getVolleyRequest().addToRequestQueue(gsonRequest);
    }

    @Override
    public void onBackPressed() {
        // Back closes through AppManager, not through the default Activity handling.
        AppManager.getAppManager().finishActivity();
    }

    /**
     * call this to check if need to pop up windows
     */
    public static void popUpQuickThanks() {
        initData();
    }

    /**
     * 跳转到快速感谢页面，展示收信数据
     */
    public static void gotoQuickThanks(RecallList recallList) {
        // A foreground activity is needed to start the popup from; without one the recall data is
        // dropped.
        if (AppManager.getAppManager().currentActivity() == null) return;
        // Missing recall info or a missing member list means there is nothing to show, so no popup
        // opens.
        if (recallList == null || recallList.getRecall_info() == null || recallList.getShop_member_info() == null) {
            return;
        }
        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), QuickThanksActivity.class);
        intent.putExtra("recall_list", recallList);
        AppManager.getAppManager().currentActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == closeBnt) {
            closePopWindows();
        }
    }

    void closePopWindows() {
        AppManager.getAppManager().finishActivity();
    }

    public void toast(int resId) {
        // Toasts are dropped after onDestroy because replies can still arrive late; they use the
        // application context.
        if (isDestroy) return;
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(resId));
    }

    public void toast(String message) {
        if (isDestroy) return;
        Utils.toast(ThanksApplication.getContext(), message);
    }

    public boolean isDestroy = false;

    @Override
    protected void onDestroy() {
        // The flag is set first so late callbacks skip their toasts. Cancelling send_thanks stops
        // Volley from delivering pending replies to this closed screen.
        isDestroy = true;
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("send_thanks");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
