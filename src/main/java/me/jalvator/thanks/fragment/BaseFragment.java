/*
 * Base class for the app's fragments that provides a shared page frame and shared lifecycle
 * services. The frame is an optional header, a content area and a loading overlay, filled in by
 * the onCreateHeader and onCreateContent hooks. onAttach fetches the shared ConfigInfo and
 * VolleyRequest before onCreate reads the stored shop ID. Each onResume re-registers a theme
 * receiver and may show the loading overlay. Theme refreshes fan out to overridable hooks that
 * skin leftBtn and rightIBtn. onDestroy cancels each Volley request tag a subclass registered and
 * marks the fragment destroyed, so later toast calls are dropped.
 */
package me.jalvator.thanks.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.ChangeTeamHandler;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;

/**
 * Subclasses supply their views through onCreateHeader and onCreateContent and set leftBtn and
 * rightIBtn themselves; the theme methods here only work on those fields.
 */
public class BaseFragment extends Fragment implements ChangeTeamHandler {
    /**
     * This is a one-shot flag: onResume clears it before showing the overlay, so one
     * setLoadingEnable(true) yields one loading screen.
     */
    private boolean mLoadingEnable = false;
    private ViewGroup mContentContainer;
    private ViewGroup mLoadingContainer;

    private List<String> mRequestTags;

    public ConfigInfo mConfigInfo;

    public VolleyRequest mVolleyRequest;

    private Handler mHandler;
    /**
     * Shop ID seen at the last check, which isChangeShop compares with the stored value.
     */
    String Shop_id = "";
    public boolean isDestroy = false;

    public ImageButton leftBtn, rightIBtn;

    public ThemeTool mThemeTool;
    ThemeInfoReceiver mThemeInfoReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mConfigInfo is assigned in onAttach, which the fragment lifecycle runs before onCreate,
        // so it is already set here.
        super.onCreate(savedInstanceState);

        Shop_id = mConfigInfo.getString("key_shop_id");
    }

    /**
     * Returns true once per change: after a mismatch it stores the new ID, so the next call with
     * no further change returns false.
     */
    public boolean isChangeShop() {
        if (Shop_id.equals(mConfigInfo.getString("key_shop_id"))) {
            return false;
        } else {
            Shop_id = mConfigInfo.getString("key_shop_id");
            return true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mConfigInfo = ThanksApplication.getConfigInfo();
        mVolleyRequest = ThanksApplication.getVolleyRequest();

        // Handler() binds to the looper of the thread running onAttach, the main thread, so
        // delayed finishLoading calls run on the UI thread.
        mHandler = new Handler();
        mRequestTags = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base, container, false);

        ViewGroup headerContainer = (ViewGroup) v.findViewById(R.id.header_container);
        // Returning null from onCreateHeader hides the header container entirely with GONE, so it
        // takes no space.
        View headerView = onCreateHeader(inflater, headerContainer);
        headerContainer.removeAllViews();

        if (null != headerView)
            headerContainer.addView(headerView);
        else
            headerContainer.setVisibility(View.GONE);

        mContentContainer = (ViewGroup) v.findViewById(R.id.content_container);
        // The content view becomes the container's only child; startLoading and finishLoading
        // toggle this container's visibility.
        View contentView = onCreateContent(inflater, mContentContainer, savedInstanceState);
        mContentContainer.removeAllViews();
        mContentContainer.addView(contentView);

        mLoadingContainer = (ViewGroup) v.findViewById(R.id.loading_container);

        return v;
    }

    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    void initTheme() {
        // initTheme runs on every onResume, so the previous receiver is unregistered first to
        // avoid stacking one registration per resume.
        unregisterThemeReceiver();
        mThemeInfoReceiver = new ThemeInfoReceiver(BaseFragment.this.getActivity(), new ThemeInfoRefreshHandle() {
            @Override
            public void dataRefreshHandle() {
                BaseFragment.this.refreshTheme();
            }
        });

        mThemeTool = ThanksApplication.getThemeTool();
        // With no theme data yet, only a fetch is started; the receiver's callback then runs
        // refreshTheme. With data already present, the theme is applied at once.
        if (mThemeTool.getThemeInfo() == null) {
            ThemeTool.getThemeInfoData();
        } else {
            refreshTheme();
        }
    }

    /**
     * Order of the theme hooks: left button, right button, then everything else; subclasses
     * override the pieces they own.
     */
    public void refreshTheme() {
        leftThemeRefresh();
        rightNavBarTheme();
        OtherPartTheme();
    }

    public void leftThemeRefresh() {
        leftnavBarBack();
    }

    public void rightNavBarTheme() {
    }

    public void OtherPartTheme() {

    }

    @Override
    public void ResumeData() {
    }

    void unregisterThemeReceiver(){
        if(mThemeInfoReceiver != null){
            mThemeInfoReceiver.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        initTheme();

        if (getLoadingEnable()) {
            setLoadingEnable(false);
            // The overlay goes up on resume; the subclass must later call finishLoading. In local
            // debug mode it is dismissed by itself after 1000 ms.
            startLoading();
            if (isLocalDebug()) {
                finishLoadingDelay();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so toast calls arriving from callbacks during or after teardown are ignored.
        isDestroy = true;
        // Cancels each request registered through addRequestTag, so their responses never reach
        // this destroyed fragment.
        for (String requestTag : mRequestTags) {
            mVolleyRequest.getRequestQueue().cancelAll(requestTag);
        }

        releaseView();
        unregisterThemeReceiver();
    }

    public void notifyDataSetChanged() {

    }

    public void releaseView() {

    }


    protected ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    protected VolleyRequest getVolleyRequest() {
        return mVolleyRequest;
    }

    public boolean isLocalDebug() {
        return mConfigInfo.isLocalDebug();
    }

    protected void setLoadingEnable(boolean enable) {
        mLoadingEnable = enable;
    }

    protected boolean getLoadingEnable() {
        return mLoadingEnable;
    }

    protected void addRequestTag(String tag) {
        mRequestTags.add(tag);
    }

    protected void startLoading() {
        try {
            // INVISIBLE keeps the content's layout space, so the page does not jump when it fades
            // back in.
            mContentContainer.setVisibility(View.INVISIBLE);

            View loadingView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.content_loading_1, mLoadingContainer, false);

            mLoadingContainer.removeAllViews();
            // A clickable overlay consumes touches, blocking the hidden content underneath while
            // loading.
            mLoadingContainer.setClickable(true);
            mLoadingContainer.addView(loadingView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void finishLoading(boolean success) {
        try {
            if (success) {
                mContentContainer.setVisibility(View.VISIBLE);
                Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in);
                mContentContainer.clearAnimation();
                mContentContainer.startAnimation(animFadeIn);

                // Touches pass through again right away, while the overlay is still fading.
                mLoadingContainer.setClickable(false);
                View loadingView = mLoadingContainer.getChildAt(0);
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out);
                animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The loading view is removed only after the fade-out finishes, so it
                        // stays visible while it animates.
                        mLoadingContainer.removeAllViews();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                loadingView.clearAnimation();
                loadingView.startAnimation(animFadeOut);

            } else {
                // On failure the overlay stays up and clickable, the spinner is hidden and the
                // request_failed message is shown in its place.
                ProgressBar progressBar = (ProgressBar) mLoadingContainer.findViewById(R.id.progress);
                progressBar.setVisibility(View.GONE);

                TextView textView = (TextView) mLoadingContainer.findViewById(R.id.msg);
                textView.setText(R.string.request_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void finishLoading() {
        finishLoading(true);
    }

    protected void finishLoadingDelay() {
        finishLoadingDelay(1000);
    }

    protected void finishLoadingDelay(long delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the success path only; a delayed finish never shows the failure text.
                finishLoading();
            }
        }, delayTime);
    }

    public void toast(int resId) {
        if (isDestroy) {
            return;
        }
        // Uses the application context, so the string lookup does not depend on this fragment's
        // activity.
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(resId));
    }

    public void toast(String message) {
        if (isDestroy) {
            return;
        }
        try {
            Utils.toast(BaseFragment.this.getActivity(), message);
        } catch (Exception e) {
        }
    }

    /**
     * Returns flag unchanged and toasts only when it is true; for example checkXX(true, "Name")
     * shows "Name" followed by the hint_xx_not_null text and returns true.
     */
    public boolean checkXX(boolean flag, String hint) {
        if (flag) {
            toast(hint + getString(R.string.hint_xx_not_null));
        }
        return flag;
    }

    public void haveUnreadNotice(final boolean isHave) {
        // Posted to the main looper so it can be called from a background thread; when leftBtn is
        // null the post does nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (leftBtn != null) {
                    if (isHave) {
                        leftIsSettingNotice2();
                    } else {
                        leftIsSettingNotice();
                    }
                }
            }
        });

    }

    public void refreshTeam() {
        // Hops to the main thread before refreshSpinnerTeam, which subclasses override and which
        // may touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                refreshSpinnerTeam();
            }
        });

    }

    public void leftnavBarBack() {
        // With theme data, the themed icon URL and a local drawable go to ThemeTool; without it
        // the button image is cleared. leftBtn must already be set in both cases.
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_back_btn_img_url(), leftBtn, R.drawable.navbar_barbtn_back, R.drawable.navbar_barbtn_back);
        } else {
            leftBtn.setImageDrawable(null);
        }
    }

    public void leftnavBarClose() {
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_close_btn_img_url(), leftBtn, R.drawable.navbar_barbtn_close, R.drawable.navbar_barbtn_close);
        } else {
            leftBtn.setImageDrawable(null);
        }
    }

    public void editProfileTheme() {
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_edit_profile_img_url(), rightIBtn, R.drawable.navbar_barbtn_edit, R.drawable.navbar_barbtn_edit);
        } else {
            rightIBtn.setImageDrawable(null);
        }
    }


    /**
     * Settings icon for the no-unread state; leftIsSettingNotice2 below is the variant
     * haveUnreadNotice picks when there are unread notices.
     */
    public void leftIsSettingNotice() {
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_settings_img_url(), leftBtn, R.drawable.navbar_barbtn_setting, R.drawable.navbar_barbtn_setting);
        } else {
            leftBtn.setImageDrawable(null);
        }
    }

    public void leftIsSettingNotice2() {
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_settings2_img_url(), leftBtn, R.drawable.navbar_barbtn_setting2, R.drawable.navbar_barbtn_setting2);
        } else {
            leftBtn.setImageDrawable(null);
        }
    }

    public void onResult(int mRequestCode, int mResultCode, Intent data) {
    }

    public void refreshSpinnerTeam() {
    }
}
