/*
 * Runs a two-page tab screen of point trades: a ViewPager holds one fragment per page, and an
 * underline image slides under the selected tab label. onCreate fills the fragment list. The
 * content hook then inflates the layout and binds the header, and initView wires the two tab
 * labels. pageViewInit measures the underline and attaches the adapter and page listener. Tab
 * clicks and swipes both end in onPageSelected, which animates the underline and recolours the
 * labels with the colour chosen in OtherPartTheme.
 */
package me.jalvator.thanks.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.jalvator.thanks.R;
import me.jalvator.thanks.adapter.FragmentAdapter;
import me.jalvator.thanks.fragment.pointtrade.ExchangePointTradeFragment;
import me.jalvator.thanks.fragment.pointtrade.GetPointTradeFragment;

public class ThanksPointDetailActivity extends ThanksPointActivity{
    /**
     * Highlight colour for the selected tab label; it stays 0 until OtherPartTheme sets it from
     * the theme or the default resource.
     */
    int textColor;
    TextView getPointTradeTv, changePointTradeTv;
    GetPointTradeFragment mGetPointTradeFragment;
    ExchangePointTradeFragment mChangePointTradeFragment;
    /**
     * Page order: index 0 is GetPointTradeFragment and index 1 is ExchangePointTradeFragment. This
     * matches the tab indices used in onPageSelected, OtherPartTheme and the two tab handlers.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int currentIndex;
    private int bmpW;// 动画图片宽度
    ImageView mTabLineIv;
    ViewPager mPageVp;
    private FragmentAdapter mFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both pages are added before super.onCreate, so the list is already full by the time the
        // content hook builds the adapter from it.
        mGetPointTradeFragment  = new GetPointTradeFragment();
        mChangePointTradeFragment = new ExchangePointTradeFragment();
        mFragmentList.add(mGetPointTradeFragment);
        mFragmentList.add(mChangePointTradeFragment);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_thankspoint_detail_layout, parent, false);
        initHeadView(view.findViewById(R.id.thankspoint_head_layout));
        initView(view);
        return view;
    }

    void initView(View view){
        getPointTradeTv = (TextView) view.findViewById(R.id.tv_get_point_trade);
        changePointTradeTv = (TextView) view.findViewById(R.id.tv_change_point_trade);
        mTabLineIv = (ImageView) view.findViewById(R.id.id_tab_line_iv);
        mPageVp = (ViewPager) view.findViewById(R.id.id_page_vp);
        getPointTradeTv.setOnClickListener(mOnClickListener);
        changePointTradeTv.setOnClickListener(mOnClickListener);
        pageViewInit();
    }

    void pageViewInit(){
        // Must run before the listener below is created, because the listener copies offset and
        // bmpW into pageStep when it is constructed; measuring later would leave the step at 0 and
        // the line would never move.
        initTabLineWidth();
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 两个相邻界面实际偏移量
             */
            int pageStep = (offset * 2 + bmpW);
            /**
             * 0到2的实际偏移量
             */
            int pageStepDouble = pageStep * 2;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Worked example: a 1080-pixel-wide screen with a 200-pixel line gives offset (540
                // - 200) / 2 = 170 and pageStep 170 * 2 + 200 = 540. Selecting page 1 from page 0
                // therefore slides the line from x 0 to x 540, exactly one half-screen tab.
                Animation animation = new TranslateAnimation(pageStep * currIndex, pageStep * arg0, 0, 0);
                // currIndex changes only after the animation has taken its old value, so the next
                // selection starts from where this one ends.
                currIndex = arg0;
                animation.setFillAfter(true);// true:图片停在动画结束位置
                animation.setDuration(300);
                mTabLineIv.startAnimation(animation);
                // Both labels go back to the plain colour first, so only the newly selected one
                // keeps the highlight.
                resetTextView();
                switch (arg0) {// 页卡滑动切换改变
                    case 0:
                        getPointTradeTv.setTextColor(textColor);
                        break;
                    case 1:
                        changePointTradeTv.setTextColor(textColor);
                        break;
                }
                currentIndex = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void resetTextView() {
        getPointTradeTv.setTextColor(getResources().getColor(R.color.like_color));
        changePointTradeTv.setTextColor(getResources().getColor(R.color.like_color));

    }

    private void initTabLineWidth() {
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.orangeline_tab).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        offset = ((dm.widthPixels / 2) - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The matrix shifts the line by offset, so the animation's x 0 is the centred spot under
        // the first tab.
        matrix.postTranslate(offset, 0);
        mTabLineIv.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    void getPointTradeHandle() {
        // setCurrentItem fires onPageSelected when the page changes, so a tab click gets the same
        // animation and recolouring as a swipe.
        mPageVp.setCurrentItem(0);
    }

    @Override
    void changePointTradeHandle() {
        mPageVp.setCurrentItem(1);
    }

    @Override
    void setTitle() {
        title.setText(R.string.thanks_detail_title);
    }

    @Override
    public void OtherPartTheme() {
        super.OtherPartTheme();
        // A missing or empty theme colour falls back to the default green resource and leaves the
        // line image as laid out. Only a theme colour also swaps the line image for the theme's
        // tab image, with tab_bottom_bar passed as both fallback drawables.
        if(mThemeTool.getThemeInfo().getTheme_color_code() == null || mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
            textColor = getResources().getColor(R.color.green_btn_color);
        } else {
            textColor = Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code());
            mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getLine_thanks_box_tab_img_url(), mTabLineIv, R.drawable.tab_bottom_bar, R.drawable.tab_bottom_bar);
        }
        // The page already showing is recoloured here, because onPageSelected fires only on a
        // change and would not apply a newly chosen colour.
        switch (mPageVp.getCurrentItem()){
            case 0:
                getPointTradeTv.setTextColor(textColor);
                break;
            case 1:
                changePointTradeTv.setTextColor(textColor);
                break;
        }

    }
}
