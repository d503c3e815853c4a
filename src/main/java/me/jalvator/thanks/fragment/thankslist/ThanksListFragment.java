/*
 * Hosts a two-page ViewPager, with received thanks at index 0 and sent thanks at index 1, plus
 * icon tabs and a sliding underline image beneath them. onCreate builds both child fragments and
 * the list the adapter reads, so the list order decides which page index means which fragment.
 * onCreateContent then finds the views and sets up the pager and the team spinner. Page changes,
 * tab clicks and lifecycle events all pick a fragment by the pager's current item and call its
 * Resume or Pause, so only the visible page is running. Theme callbacks swap header images and
 * colors, and they download themed selected-tab icons; when an icon arrives, the tab icons are
 * redrawn on the main thread.
 */
package me.jalvator.thanks.fragment.thankslist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.RankingListActivity;
import me.jalvator.thanks.activity.SearchActivity;
import me.jalvator.thanks.activity.SettingActivity;
import me.jalvator.thanks.adapter.FragmentAdapter;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.widget.TeamSpinnerView;

public class ThanksListFragment extends BaseFragment {

    ImageView titleIV;
    ImageButton searchBtn;
    SendThanksRFragment sendThanksFragment;
    GetThanksRFragment getThanksFragment;

    ImageView getThanksIv, sendThanksIv;
    TeamSpinnerView mTeamSpinnerView;
    LinearLayout teamSpinnerLayout;

    ViewPager mPageVp;
    /**
     * Index 0 is the received-thanks fragment and index 1 the sent one; every switch on the
     * pager's current item relies on this order.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;

    ImageView mTabLineIv;

    /**
     * Page last reported by onPageSelected; currIndex below tracks the same page as the start
     * point of the underline animation.
     */
    private int currentIndex;
    private int screenWidth;
    /**
     * Width in pixels of the underline bitmap, set by initTabLineWidth and read when the page
     * listener is built.
     */
    private int bmpW;

    int textColor;

    /**
     * Themed selected-state icons for the sent and received tabs; null means the bundled drawable
     * is shown instead.
     */
    Bitmap sendselectBitmap, getSelectBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance; the pager and all the Resume/Pause calls use these
        // same two objects.
        getThanksFragment = new GetThanksRFragment();
        sendThanksFragment = new SendThanksRFragment();

        mFragmentList.add(getThanksFragment);
        mFragmentList.add(sendThanksFragment);

        // Default accent color, kept until a theme supplies one in OtherPartTheme.
        textColor = getActivity().getResources().getColor(R.color.green_btn_color);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thanks_layout, container, false);

        getThanksIv = (ImageView) rootView.findViewById(R.id.iv_get_thanks);
        sendThanksIv = (ImageView) rootView.findViewById(R.id.iv_send_thanks);
        mTabLineIv = (ImageView) rootView.findViewById(R.id.id_tab_line_iv);
        mPageVp = (ViewPager) rootView.findViewById(R.id.id_page_vp);

        getThanksIv.setOnClickListener(mOnClickListener);
        sendThanksIv.setOnClickListener(mOnClickListener);

        // pageViewInit must run after mTabLineIv and mPageVp are found, because it positions the
        // underline and attaches the adapter to them.
        pageViewInit();
        initTeamSpinner(rootView);
        return rootView;
    }

    void initTeamSpinner(View rootView) {
        teamSpinnerLayout = (LinearLayout) rootView.findViewById(R.id.spinner_layout);
        // The spinner view fills teamSpinnerLayout and is given this fragment as its change-team
        // handler.
        mTeamSpinnerView = new TeamSpinnerView(getActivity(), teamSpinnerLayout);
        mTeamSpinnerView.setmChangeTeamHandler(this);
        mTeamSpinnerView.refreshTeamInfo();
    }

    @Override
    public void refreshSpinnerTeam() {
        // teamSpinnerLayout and mTeamSpinnerView are set only in initTeamSpinner, so before the
        // content view exists this call does nothing instead of touching null views.
        if (teamSpinnerLayout != null) {
            mTeamSpinnerView.refreshTeamInfo();
        }
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.header_nav_image, container, false);

        leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);
        ((MainActivity) getActivity()).OtherTeamUnread();
        titleIV = (ImageView) view.findViewById(R.id.iv_title);

        rightIBtn = (ImageButton) view.findViewById(R.id.right_btn1);
        rightIBtn.setOnClickListener(mOnClickListener);
        // The ranking button starts hidden, although rightNavBarTheme still sets its image.
        rightIBtn.setVisibility(View.GONE);

        searchBtn = (ImageButton) view.findViewById(R.id.right_btn);
        searchBtn.setOnClickListener(mOnClickListener);
        searchBtn.setImageResource(R.drawable.search_button);

        return view;
    }

    private void initTabLineWidth() {
        Bitmap bmpTabLine = BitmapFactory.decodeResource(getResources(),
                R.drawable.tab_bottom_bar);

        bmpW = bmpTabLine.getWidth();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Centres the underline within half the screen: on a 1080 px display with a 200 px bitmap,
        // offset = (540 - 200) / 2 = 170, so the line starts 170 px in under the first tab.
        offset = ((displayMetrics.widthPixels / 2) - bmpW) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mTabLineIv.setImageMatrix(matrix);
    }

    void pageViewInit() {
        // Must run first, because the page listener below reads offset and bmpW when it is
        // constructed.
        initTabLineWidth();

        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        getActivity().getIntent().getStringExtra("from");
        mPageVp.setCurrentItem(0);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // One tab step, e.g. 170 * 2 + 200 = 540 px, which is half the screen width, so the
            // underline moves by exactly one tab.
            int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
            int two = one * 2;// 页卡1 -> 页卡3 偏移量

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Slides from the previous page's position to the new one, e.g. from 0 to 540 px
                // when page 1 is chosen; currIndex is updated afterwards so the next slide starts
                // where this one ended.
                Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
                currIndex = arg0;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                mTabLineIv.startAnimation(animation);

                // The newly selected tab gets its selected icon, themed if a bitmap is loaded, and
                // the other tab is reset to its plain icon.
                switch (arg0) {
                    case 0:
                        setImageViewSelect(getThanksIv);
                        sendThanksIv.setImageResource(R.drawable.send_thanks_icon);
                        break;
                    case 1:
                        setImageViewSendSelect(sendThanksIv);
                        getThanksIv.setImageResource(R.drawable.getthanks_icon_un);
                        break;
                }

                currentIndex = arg0;
                // Resumes only the page now showing and pauses the other one.
                if (currentIndex == 0) {
                    getThanksFragment.Resume();
                    sendThanksFragment.Pause();
                } else {
                    getThanksFragment.Pause();
                    sendThanksFragment.Resume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


    }

    private int offset = 0;
    private int currIndex = 0;

    /**
     * Routes header and tab clicks. A tab click moves the pager, which also fires onPageSelected
     * when the page actually changes.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent;
            switch (v.getId()) {
                case R.id.left_btn:
                    mIntent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.right_btn1:
                    mIntent = new Intent(getActivity(), RankingListActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.right_btn:
                    mIntent = new Intent(getActivity(), SearchActivity.class);
                    // Search receives the pager index plus 2, so the received page sends 2 and the
                    // sent page sends 3.
                    mIntent.putExtra("page", mPageVp.getCurrentItem() + 2);
                    startActivity(mIntent);
                    break;
                case R.id.iv_get_thanks:
                    mPageVp.setCurrentItem(0);
                    getThanksFragment.Resume();
                    break;
                case R.id.iv_send_thanks:
                    mPageVp.setCurrentItem(1);
                    getThanksFragment.Pause();
                    break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ResumeData();
    }

    @Override
    public void ResumeData() {

        // When isChangeShop returns true, both pages are reset before the theme is reapplied.
        if ((isChangeShop())) {
            sendThanksFragment.resetView();
            getThanksFragment.resetView();
            refreshTheme();
        }

        // Only the page now showing is resumed.
        if (mPageVp.getCurrentItem() == 0) {
            getThanksFragment.Resume();
        } else {
            sendThanksFragment.Resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors ResumeData, so the fragment resumed there is the one paused here.
        if (mPageVp.getCurrentItem() == 0) {
            getThanksFragment.Pause();
        } else {
            sendThanksFragment.Pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        KLog.e("ThanksListFragment requestCode=" + requestCode + " resultCode=" + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed only to the child on the visible page; the other fragment never
        // receives it.
        if (mPageVp.getCurrentItem() == 0) {
            getThanksFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            sendThanksFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void rightNavBarTheme() {
        // Without theme info, the ranking button is left with no image.
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_rankings_img_url(),
                    rightIBtn, R.drawable.navbar_barbtn_rank, R.drawable.navbar_barbtn_rank);
        } else {
            rightIBtn.setImageDrawable(null);
        }
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            // A null or empty theme color falls back to the built-in green; SRC_IN recolors every
            // opaque pixel of the search icon with that color.
            if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                searchBtn.setColorFilter(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()), PorterDuff.Mode.SRC_IN);
            } else {
                searchBtn.setColorFilter(getResources().getColor(R.color.green_btn_color), PorterDuff.Mode.SRC_IN);
            }
        } else {
            searchBtn.setColorFilter(getResources().getColor(R.color.green_btn_color), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void leftThemeRefresh() {
        leftIsSettingNotice();

    }

    @Override
    public void OtherPartTheme() {
        // With theme info, the header logo, underline and spinner background come from the theme
        // and both selected-tab icons are fetched. Without it, these images are cleared, textColor
        // becomes 0 and both themed bitmaps are dropped so the default icons come back.
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getThanks_logo_img_url(),
                    titleIV, R.drawable.navbar_bartitle_logo, R.drawable.navbar_bartitle_logo);

            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getLine_thanks_box_tab_img_url(),
                    mTabLineIv, R.drawable.tab_bottom_bar, R.drawable.tab_bottom_bar);

            if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                textColor = Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code());
                teamSpinnerLayout.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            } else {
                textColor = getActivity().getResources().getColor(R.color.green_btn_color);
                teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.green_btn_color));
            }

            // These downloads finish later and then call refreshSelectView; the switch below
            // redraws the tabs right away with whatever bitmaps are held now.
            dynamicgetSelectBitmap(mThemeTool.getThemeInfo().getTab_icon_inbox_img_url());
            dynamicSendSelectBitmap(mThemeTool.getThemeInfo().getTab_icon_outbox_img_url());

        } else {
            titleIV.setImageDrawable(null);
            mTabLineIv.setImageDrawable(null);
            textColor = 0;
            teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.spinner_background));

            sendselectBitmap = null;
            getSelectBitmap = null;
        }

        switch (mPageVp.getCurrentItem()) {
            case 0:
                setImageViewSelect(getThanksIv);
                sendThanksIv.setImageResource(R.drawable.send_thanks_icon);
                break;
            case 1:
                setImageViewSendSelect(sendThanksIv);
                getThanksIv.setImageResource(R.drawable.getthanks_icon_un);
                break;
        }

        // Only the received-thanks child is asked to refresh its theme here.
        getThanksFragment.refreshTheme();

    }

    void setImageViewSelect(ImageView iv) {
        // Falls back to the bundled drawable while no themed bitmap has been loaded.
        if (getSelectBitmap == null) {
            iv.setImageResource(R.drawable.getthanks_icon);
        } else {
            mThemeTool.setImageDrawableForMainLoop(iv, getSelectBitmap, R.drawable.getthanks_icon);
        }
    }

    void setImageViewSendSelect(ImageView iv) {
        if (sendselectBitmap == null) {
            iv.setImageResource(R.drawable.sendthanks_icon_sel);
        } else {
            mThemeTool.setImageDrawableForMainLoop(iv, sendselectBitmap, R.drawable.sendthanks_icon_sel);
        }
    }

    void refreshSelectView() {

        // Posting to the main looper keeps the view updates on the UI thread whichever thread
        // calls this, and defers them until the current message finishes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (mPageVp.getCurrentItem()) {
                    case 0:
                        setImageViewSelect(getThanksIv);
                        sendThanksIv.setImageResource(R.drawable.send_thanks_icon);
                        break;
                    case 1:
                        setImageViewSendSelect(sendThanksIv);
                        getThanksIv.setImageResource(R.drawable.getthanks_icon_un);
                        break;
                }
            }
        });

    }

    public void dynamicgetSelectBitmap(String imgUrl) {
        KLog.i("https://app.example/api/v3.8.0/" + imgUrl);
        // A null or empty path skips the download and reverts the tab to its default icon.
        if (imgUrl != null && !imgUrl.equals("")) {
            // The request address is a fixed base followed by imgUrl.
            ThanksApplication.getVolleyRequest().getImageLoader().get("https://app.example/api/v3.8.0/" + imgUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // Volley's ImageLoader can call back at once with a null bitmap while the
                    // image is still loading, then again when it arrives; this check stops that
                    // first call from triggering a redraw.
                    if (imageContainer.getBitmap() != null) {
                        getSelectBitmap = imageContainer.getBitmap();
                        refreshSelectView();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure, the received tab goes back to its bundled selected icon.
                    getSelectBitmap = null;
                    refreshSelectView();
                }
            });
        } else {
            getSelectBitmap = null;
            refreshSelectView();
        }
    }

    public void dynamicSendSelectBitmap(String imgUrl) {
        KLog.i("https://app.example/api/v3.8.0/" + imgUrl);
        // Same flow as dynamicgetSelectBitmap, but it fills sendselectBitmap for the sent-thanks
        // tab.
        if (imgUrl != null && !imgUrl.equals("")) {
            ThanksApplication.getVolleyRequest().getImageLoader().get("https://app.example/api/v3.8.0/" + imgUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    if (imageContainer.getBitmap() != null) {
                        sendselectBitmap = imageContainer.getBitmap();
                        refreshSelectView();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure, the sent tab goes back to its bundled selected icon.
                    sendselectBitmap = null;
                    refreshSelectView();
                }
            });
        } else {
            sendselectBitmap = null;
            refreshSelectView();
        }
    }
}
