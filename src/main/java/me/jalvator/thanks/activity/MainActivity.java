package me.jalvator.thanks.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.TeamInfo;
import me.jalvator.thanks.entity.TeamInfoResponse;
import me.jalvator.thanks.fragment.TabFragment;
import me.jalvator.thanks.gcm.GcmActivity;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.RecognizedDialog;
import me.jalvator.thanks.widget.XFragmentTabHost;

/**
 * Main screen: five tabs, each a TabFragment of type 1 to 5 (diary, staff, thanks, notices, my
 * page). The "from" extra of a notification selects the tab. It also keeps the team list and the
 * unread marks of the tabs up to date, and runs the server checks when the app returns to the
 * foreground. Its base, GcmActivity, stores the push registration id.
 */
public class MainActivity extends GcmActivity {

    /**
     * Broadcast by TeamSpinnerView after the active team changed.
     */
    public static final String ACTION_ChANGE_SHOP = MainActivity.class.getSimpleName() + ".action.ACTION>CHANGE_SHOP";

    /**
     * Tab tags in tab order. The notice, staff and thanks tags are the "from" values that the
     * push notifications send.
     */
    static final String[] TAB_TAGS = {"tab_thanks_diary", "tab_shop_assistant", "tab_thanks_list",
            "tab_notice_list", "tab_personal"};

    static final int[] TAB_TITLES = {R.string.diary, R.string.staff,
            R.string.thanks, R.string.notice, R.string.my_page};

    /**
     * Index of the thanks tab, whose badge shows the unread received thanks.
     */
    static final int TAB_THANKS = 2;

    XFragmentTabHost mTabHost;

    TextView[] mTabTitleTvs = new TextView[TAB_TAGS.length];

    TextView mThanksUnreadTv;

    ChangeShopReceiver mChangeShopReceiver;

    ForegroundCallbacks mForegroundCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        initTabHost();
        selectTab(getIntent());

        mChangeShopReceiver = new ChangeShopReceiver();
        registerReceiver(mChangeShopReceiver, new IntentFilter(ACTION_ChANGE_SHOP));

        mForegroundCallbacks = new ForegroundCallbacks();
        getApplication().registerActivityLifecycleCallbacks(mForegroundCallbacks);

        // Splash, login, registration and the approval screen check status and approval before
        // they start this screen, so only the maintenance notice and the quick thanks pop-up
        // remain on the way in.
        RecognizedDialog.maintenance_chk();
        QuickThanksActivity.popUpQuickThanks();
    }

    void initTabHost() {
        mTabHost = (XFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tab bar is built here, and the TabHost's TabWidget stays hidden: the host's TabHost
        // (Robolectric's ShadowTabHost) puts an indicator view given to addTab into the TabHost
        // itself, not into the TabWidget, and a tap on it does nothing. Each indicator here selects
        // its tab when tapped.
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            View indicator = getLayoutInflater().inflate(R.layout.item_main_tab_layout, tabBar, false);
            mTabTitleTvs[i] = (TextView) indicator.findViewById(R.id.tv_main_tab_title);
            mTabTitleTvs[i].setText(TAB_TITLES[i]);
            final int index = i;
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabHost.setCurrentTab(index);
                }
            });
            tabBar.addView(indicator);

            Bundle args = new Bundle();
            args.putInt("type", i + 1);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(getString(TAB_TITLES[i])), TabFragment.class, args);
        }
        mThanksUnreadTv = (TextView) tabBar.getChildAt(TAB_THANKS).findViewById(R.id.tv_main_tab_unread);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                refreshTabColor();
            }
        });
        refreshTabColor();
    }

    /**
     * Selects the tab named by the "from" extra; without it the current tab stays.
     */
    void selectTab(Intent intent) {
        String from = intent.getStringExtra("from");
        KLog.i("MainActivity from=" + from);
        if (from != null) {
            mTabHost.setCurrentTabByTag(from);
        }
    }

    /**
     * Back from settings, where the team may have been switched, joined or left: the team list and
     * the tabs' spinners follow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        OtherTeamUnread();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(intent);
    }

    @Override
    void refreshTheme() {
        refreshTabColor();
    }

    /**
     * The current tab's title takes the theme colour, the default green without one.
     */
    void refreshTabColor() {
        int themeColor = getResources().getColor(R.color.green_btn_color);
        // The theme tool is read from the application: the base class's field is not inherited
        // through GcmActivity, which lies in another package.
        ThemeTool themeTool = ThanksApplication.getThemeTool();
        if (themeTool.getThemeInfo() != null
                && themeTool.getThemeInfo().getTheme_color_code() != null
                && !themeTool.getThemeInfo().getTheme_color_code().equals("")) {
            themeColor = Color.parseColor(themeTool.getThemeInfo().getTheme_color_code());
        }
        int normalColor = getResources().getColor(R.color.gray_textView);
        for (int i = 0; i < mTabTitleTvs.length; i++) {
            mTabTitleTvs[i].setTextColor(i == mTabHost.getCurrentTab() ? themeColor : normalColor);
        }
    }

    /**
     * Badge of the thanks tab; 0 hides it.
     */
    public void initUnreadNum(int unreadNum) {
        if (unreadNum > 0) {
            mThanksUnreadTv.setText("" + unreadNum);
            mThanksUnreadTv.setVisibility(View.VISIBLE);
        } else {
            mThanksUnreadTv.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the team list into ConfigInfo, the source of the team spinners, then tells every
     * tab whether another team has unread items (settings icon) and to relabel its spinner.
     * Errors are silent.
     */
    public void OtherTeamUnread() {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "team");
        builder.put("a", "get_team_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest<TeamInfoResponse> request = new GsonRequest<TeamInfoResponse>(url, TeamInfoResponse.class, null, new Response.Listener<TeamInfoResponse>() {
            @Override
            public void onResponse(TeamInfoResponse response) {
                try {
                    if ("0".equals(response.getResult().getError())) {
                        ArrayList<TeamInfo> teamList = response.getResult().getList().getTeam_list();
                        ThanksApplication.getConfigInfo().setTeamInfoList(teamList);

                        boolean isHave = false;
                        for (TeamInfo teamInfo : teamList) {
                            if (!"1".equals(teamInfo.getActive_flg()) && teamInfo.getUnread_count() > 0) {
                                isHave = true;
                                break;
                            }
                        }
                        refreshTabs(isHave);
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
        // Its own tag, so the settings poll and this request do not cancel each other.
        request.setTag("main_get_team_list");
        ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("main_get_team_list");
        ThanksApplication.getVolleyRequest().addToRequestQueue(request);
    }

    /**
     * Only tabs that have been opened have a TabFragment. A tab whose child fragment is not
     * committed yet throws from the forwarders and is skipped; it reads the list when its header
     * is built.
     */
    void refreshTabs(boolean isHave) {
        for (String tag : TAB_TAGS) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof TabFragment) {
                try {
                    ((TabFragment) fragment).haveUnreadNotice(isHave);
                    ((TabFragment) fragment).refreshTeam();
                } catch (Exception e) {
                    KLog.w("MainActivity tab not ready: " + tag);
                }
            }
        }
    }

    /**
     * Runs when the app comes back from the background: last-login update (active_type 2),
     * maintenance, account status and approval checks, and the quick thanks pop-up.
     */
    void onAppForeground() {
        RecognizedDialog.uptFinalLogin();
        RecognizedDialog.maintenance_chk();
        RecognizedDialog.chkStatus();
        RecognizedDialog.approvalCheck();
        QuickThanksActivity.popUpQuickThanks();
    }

    /**
     * Back leaves the app, as on the top screen.
     */
    @Override
    public void onBackPressed() {
        AppManager.getAppManager().appExit();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mChangeShopReceiver);
        getApplication().unregisterActivityLifecycleCallbacks(mForegroundCallbacks);
        super.onDestroy();
    }

    /**
     * After a team change the thanks badge of the old team is cleared, and the team list and the
     * tabs' spinners are refreshed. Each tab reloads its own data for the new team when it is
     * shown again.
     */
    private class ChangeShopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initUnreadNum(0);
            OtherTeamUnread();
        }
    }

    /**
     * Tracks the app's started activities. When the last one stops the app is in the background;
     * the next start brings it back to the foreground. Activities started before this screen are
     * not counted. It also keeps the maintenance notice above the quick thanks pop-up.
     */
    private class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
        Set<Activity> mStarted = new HashSet<>();
        boolean isBackground = false;

        @Override
        public void onActivityStarted(Activity activity) {
            if (mStarted.isEmpty() && isBackground) {
                isBackground = false;
                onAppForeground();
            }
            mStarted.add(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStarted.remove(activity) && mStarted.isEmpty()) {
                isBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The pop-up may open over a maintenance notice: the check runs again, above it.
            if (activity instanceof QuickThanksActivity) {
                RecognizedDialog.maintenance_chk();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
