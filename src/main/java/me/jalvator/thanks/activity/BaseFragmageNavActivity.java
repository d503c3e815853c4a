/*
 * Builds a fixed page frame of header, content and loading areas from R.layout.fragment_base.
 * Subclasses fill the first two through the onCreateHeader and onCreateContent hooks, which
 * onCreate calls in that order. The activity also registers itself with AppManager, takes the
 * shared config and Volley request objects from ThanksApplication, and routes back presses to
 * AppManager. Toasts are dropped once onDestroy has set isDestroy.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;

public class BaseFragmageNavActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";

    private Intent mFromData;

    private ViewGroup mContentContainer;

    private ViewGroup mLoadingContainer;

    public VolleyRequest mVolleyRequest;
    public ConfigInfo mConfigInfo;

    LayoutInflater mInflater;

    public boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Track所有Activity相关的页面
        ThanksApplication.enableAutoActivityTracking();

        //Add the activity into manager
        AppManager.getAppManager().addActivity(this);
        mFromData = getIntent();

        mConfigInfo = ThanksApplication.getConfigInfo();
        mVolleyRequest = ThanksApplication.getVolleyRequest();

        //设置界面构架基类，头部+内容+（加载进度）
        setContentView(R.layout.fragment_base);

        mInflater = getLayoutInflater();

        // A null header from onCreateHeader hides the header area with GONE rather than leaving
        // empty space; any views from the layout are cleared first.
        ViewGroup VgHeader = (ViewGroup) findViewById(R.id.header_container);
        View header = onCreateHeader(mInflater, VgHeader);
        VgHeader.removeAllViews();
        if (header != null) {
            VgHeader.addView(header);
        } else {
            VgHeader.setVisibility(View.GONE);
        }

        mContentContainer = (ViewGroup) findViewById(R.id.content_container);
        // The content view is added without a null check, so subclasses must override
        // onCreateContent and return a view; addView rejects the default null.
        View content = onCreateContent(mInflater, mContentContainer, savedInstanceState);
        mContentContainer.removeAllViews();
        mContentContainer.addView(content);

        mLoadingContainer = (ViewGroup) findViewById(R.id.loading_container);
    }

    /**
     * 创建头部内容
     */
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * 创建内容
     */
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Set before releaseView runs, so any toast triggered during cleanup is dropped.
        isDestroy = true;
        releaseView();
        super.onDestroy();
    }

    void releaseView() {
        // 子类选择性实现
    }

    public void toast(int resId) {
        if(isDestroy) return;
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(resId));
    }

    public void toast(String msg) {
        if(isDestroy) return;
        Utils.toast(ThanksApplication.getContext(), msg);
    }

    /**
     * Returns b unchanged and, when it is true, shows s followed by the not-null hint, so callers
     * can write if (checkXX(text.isEmpty(), label)) return;.
     */
    public boolean checkXX(boolean b, String s) {
        if (b) {
            String temp = s + getString(R.string.hint_xx_not_null);
            toast(temp);
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        AppManager.getAppManager().finishActivity();
    }
}
