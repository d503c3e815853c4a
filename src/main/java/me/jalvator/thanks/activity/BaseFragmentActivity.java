package me.jalvator.thanks.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.Utils;

/**
 * Base activity that registers itself with AppManager, forwards its own extras to activities it
 * starts, reloads the theme on each resume, and routes activity results to fragments by an index
 * packed into the request code.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    private Intent mFromData;

    ThemeTool mThemeTool;

    ThemeInfoReceiver mThemeInfoReceiver;

    public boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Track所有Activity相关的页面
        ThanksApplication.enableAutoActivityTracking();

        //Add the activity into manager
        AppManager.getAppManager().addActivity(this);
        mFromData = getIntent();
    }

    @Override
    public void startActivity(Intent intent) {
        // Everything this activity was launched with is passed on unless the new intent sets the
        // same key. Example: launched with {id=5}, starting {id=7, x=1} gives {id=7, x=1};
        // launched with {id=5, y=2}, starting {x=1} gives {id=5, y=2, x=1}.
        if (mFromData != null) {
            Bundle dataBundle = mFromData.getExtras();
            Bundle dataBundle2 = intent.getExtras();

            // put the caller's key/value pairs first
            if (dataBundle != null) {
                intent.putExtras(dataBundle);
            }
            // then the new intent's key/value pairs, so they take precedence
            if (dataBundle2 != null) {
                intent.putExtras(dataBundle2);
            }
        }
        super.startActivity(intent);
    }

    /**
     * Runs on every onResume. Without cached theme info it requests the data, and refreshTheme
     * comes later through the receiver callback. With cached info it applies the theme at once.
     */
    void initTheme() {
        unregisterThemeReceiver();
        mThemeInfoReceiver = new ThemeInfoReceiver(this, new ThemeInfoRefreshHandle() {
            @Override
            public void dataRefreshHandle() {
                refreshTheme();
            }
        });
        mThemeTool = ThanksApplication.getThemeTool();
        if (mThemeTool.getThemeInfo() == null) {
            ThemeTool.getThemeInfoData();
        } else {
            refreshTheme();
        }
    }

    /**
     * Hook for subclasses to apply theme colours; empty here.
     */
    void refreshTheme() {

    }

    void unregisterThemeReceiver() {
        if (mThemeInfoReceiver != null) {
            mThemeInfoReceiver.unregister();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before tearing down so toast calls made after this are ignored.
        isDestroy = true;
        unregisterThemeReceiver();
        super.onDestroy();
    }

    public void toast(int resId) {
        if(isDestroy) return;
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(resId));
    }

    public void toast(String msg) {
        if(isDestroy) return;
        Utils.toast(BaseFragmentActivity.this, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTheme();
    }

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

    /**
     * 兼容处理：向上寻找当前显示的Fragment，向其发送onActivityResult的Result。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Test Case:
        // Fragment call other activity, then back to caller Fragment of MainActivity.
        // Then Fragment call other nest Fragment of other fragment's childFragmentManager.
        // Then finish it back to caller Fragment of MainActivity.

        // androidx hands a fragment's result back through the activity result registry.
        if (getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // 1. decode the requestCode:
        // 1.1 Extract target index: 0 act; 1~n-1 fragment; n: nestfragment.
        int target = (requestCode >> 16);
        if (target == 0) { // Host Activity here: nothing to dispatch
            return;
        }
        // decrease fragment index
        target--; // now target is 0~n-1 to index Fragment

        // 1.2 get target fragment
        if (fragmentManager.getFragments() == null
                || target < 0 || target >= fragmentManager.getFragments().size()) {
            KLog.w("BaseFragmentActivity Activity result fragment index out of range: 0x"
                    + Integer.toHexString(requestCode));
            return;
        }
        Fragment fragment = fragmentManager.getFragments().get(target);
        // The fragment list can hold null slots, so a valid index does not guarantee a fragment.
        if (fragment == null) {
            KLog.w("BaseFragmentActivity Activity result no fragment exists for index: 0x"
                    + Integer.toHexString(requestCode));
        } else {
            // 1.3 dispatch the result
            handleResult(fragment, requestCode, resultCode, data);
        }
    }

    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // 发送给当前Fragment处理
        // 特殊处理nest fragment：因为其requestCode没有进行低16位的origin request取值
        requestCode = (requestCode & 0xffff);
        fragment.onActivityResult(requestCode, resultCode, data);
        // 发送给内部Nest Fragment，将0x0000两字节的Result Code传递给其处理。
        List<Fragment> childs = fragment.getChildFragmentManager().getFragments();
        if (childs != null) {
            for (Fragment f : childs) {
                if (f != null) {
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }

}
