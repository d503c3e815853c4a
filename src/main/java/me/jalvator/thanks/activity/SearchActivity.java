/*
 * Hosts a four-page search screen: a header with a back button, a clear button and a search field,
 * above a ViewPager whose pages are the diary, staff, get-thanks and send-thanks search fragments,
 * in that order. The page index ties the parts together. Tab clicks and the "page" intent extra
 * choose a page. Selecting a page slides the tab line, recolours the tabs and hands the current
 * search text to that page's fragment. The keyboard search action sends the text to the fragment
 * for the current index. On each resume a theme receiver is registered again and the theme icons
 * and highlight colour are applied, with a default green as fallback.
 */
package me.jalvator.thanks.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.FragmentAdapter;
import me.jalvator.thanks.fragment.diary.DiarySearchFragment;
import me.jalvator.thanks.fragment.shopList.StaffListFrament;
import me.jalvator.thanks.fragment.thankslist.GetThanksSearchFragment;
import me.jalvator.thanks.fragment.thankslist.SendThanksSearchFrament;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;

public class SearchActivity extends BaseFragmageNavActivity {


    ImageButton leftBtn;
    ImageButton rightBtn;
    EditText searchEt;

    ImageView getThanksIv;
    ImageView sendThanksIv;
    ImageView staffIv;
    ImageView diaryIv;
    TextView diaryTv;
    TextView staffTv;
    TextView sendThanksTv;
    TextView getThanksTv;
    /**
     * Taken from the application in initTheme; refreshTheme and the nav-bar icon methods read it,
     * so they rely on initTheme having run first.
     */
    public ThemeTool mThemeTool;

    ImageView mTabLineIv;// 动画图片
    ViewPager mPageVp;

    DiarySearchFragment mDiarySearchFrament;
    StaffListFrament mStaffListFrament;
    GetThanksSearchFragment mGetThanksSearchFragment;
    SendThanksSearchFrament mSendThanksSearchFragment;
    /**
     * Replaced on each initTheme call; the previous instance is unregistered before replacement,
     * and the last one is unregistered again in onDestroy.
     */
    ThemeInfoReceiver mThemeInfoReceiver;


    private FragmentAdapter mFragmentAdapter;
    /**
     * The order here fixes the page indices: 0 diary, 1 staff, 2 get-thanks, 3 send-thanks. The
     * click handler, the search dispatch and refreshTab all rely on this order.
     */
    private List<Fragment> mFragmentList=new ArrayList<Fragment>();

    /**
     * Highlight colour for the selected tab and the tab line; it starts as the default green and
     * OtherPartTheme replaces it with the theme colour.
     */
    int textColor;
    /**
     * Index of the page whose fragment receives the search text; it is seeded from the "page"
     * extra and updated on every page selection.
     */
    private int currentIndex;
    /**
     * Shared by the header buttons and the tab containers; a tab click only changes the pager
     * item, and the tab line, colours and search refresh follow from onPageSelected.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_btn:
                    onBackPressed();
                    break;
                case R.id.right_btn:
                    // Clearing the text fires afterTextChanged with an empty string, which hides
                    // this button again.
                    searchEt.setText("");
                    break;
                case R.id.ll_diary_layout:
                case R.id.iv_diary_icon:
                    mPageVp.setCurrentItem(0);
                    break;
                case R.id.ll_staff_layout:
                case R.id.iv_staff_icon:
                    mPageVp.setCurrentItem(1);
                    break;
                case R.id.iv_get_thanks:
                case R.id.ll_get_thanks_layout:
                    mPageVp.setCurrentItem(2);
                    break;
                case R.id.iv_send_thanks:
                case R.id.ll_send_thanks_layout:
                    mPageVp.setCurrentItem(3);
                    break;
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments, the starting page and the default colour are set before super.onCreate, so
        // they are ready if the header or content views are built during that call. An absent
        // "page" extra gives page 0.
        mDiarySearchFrament=new DiarySearchFragment();
        mStaffListFrament=new StaffListFrament();
        mGetThanksSearchFragment=new GetThanksSearchFragment();
        mSendThanksSearchFragment=new SendThanksSearchFrament();
        mFragmentList.add(mDiarySearchFrament);
        mFragmentList.add(mStaffListFrament);
        mFragmentList.add(mGetThanksSearchFragment);
        mFragmentList.add(mSendThanksSearchFragment);
        textColor = getResources().getColor(R.color.green_btn_color);
        currentIndex=getIntent().getIntExtra("page",0);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View headerView = inflater.inflate(R.layout.header_search_layout, container, false);
        leftBtn = (ImageButton) headerView.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);
        rightBtn = (ImageButton) headerView.findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(mOnClickListener);
        rightBtn.setColorFilter(getResources().getColor(R.color.grey_1), PorterDuff.Mode.SRC_IN);
        searchEt = (EditText) headerView.findViewById(R.id.et_search_title);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed; any other action returns false, so the editor's
                // default handling still runs. The two if-chains together call exactly one
                // fragment for indices 0 to 3 and none for other values. They pass true here,
                // where a page switch passes false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(currentIndex==0){
                        mDiarySearchFrament.refreshSearchWord(searchEt.getText().toString(),true);
                    }else if(currentIndex==1){
                        mStaffListFrament.refreshSearchWord(searchEt.getText().toString(),true);
                    }
                    if(currentIndex==2){
                        mGetThanksSearchFragment.refreshSearchWord(searchEt.getText().toString(),true);
                    }else if(currentIndex==3){
                        mSendThanksSearchFragment.refreshSearchWord(searchEt.getText().toString(),true);
                    }

                    // Closes the keyboard once the query has been submitted.
                    hideInput();
                    return true;
                }
                return false;
            }
        });
        // Starts hidden because the field starts empty; afterTextChanged then shows the button
        // only while some text is present.
        rightBtn.setVisibility(View.INVISIBLE);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    rightBtn.setVisibility(View.INVISIBLE);
                } else {
                    rightBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // Gives the search field focus as soon as the header is built.
        searchEt.requestFocus();

        return headerView;
    }

    protected void hideInput() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor has not been created yet; in that case
        // there is no window token and nothing is hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_search_layout, container, false);
        getThanksIv = (ImageView) contentView.findViewById(R.id.iv_get_thanks);
        sendThanksIv = (ImageView) contentView.findViewById(R.id.iv_send_thanks);
        staffIv = (ImageView) contentView.findViewById(R.id.iv_staff_icon);
        diaryIv = (ImageView) contentView.findViewById(R.id.iv_diary_icon);
        diaryTv = (TextView) contentView.findViewById(R.id.tv_diary);
        staffTv = (TextView) contentView.findViewById(R.id.tv_staff);
        sendThanksTv = (TextView) contentView.findViewById(R.id.tv_send_thanks);
        getThanksTv = (TextView) contentView.findViewById(R.id.tv_get_thanks);
        mTabLineIv=(ImageView) contentView.findViewById(R.id.id_tab_line_iv);
        mPageVp=(ViewPager) contentView.findViewById(R.id.id_page_vp);
        contentView.findViewById(R.id.ll_diary_layout).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.ll_staff_layout).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.ll_get_thanks_layout).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.ll_send_thanks_layout).setOnClickListener(mOnClickListener);
        // Called last, after the tab line, the pager and the tab views are found, because it
        // positions the tab line and installs a listener that uses all of them.
        pageViewInit();
        return contentView;
    }

    /**
     * Pixel width of the tab-line bitmap, set in initTabLineWidth.
     */
    private int bmpW;//动画图片宽度
    /**
     * Left margin that centres the tab line within one quarter of the screen.
     */
    private float offset = 0.0F;//动画图片偏移量

    private void initTabLineWidth() {
        Bitmap bmpTabLine = BitmapFactory.decodeResource(getResources(), R.drawable.search_tab_bottom_bar);
         bmpW =bmpTabLine.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The integer division by 4 happens first. Example: screenW 1080 and bmpW 100 give (270 -
        // 100) / 2 = 85 pixels.
        offset = (screenW / 4 - bmpW) * 1.0F / 2.0F;// 计算偏移量
         KLog.e("offset="+offset+" screenw="+screenW+" bmpw="+bmpW);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mTabLineIv.setImageMatrix(matrix);// 设置动画初始位置
    }
    /**
     * Page index the tab-line animation starts from; it is kept apart from currentIndex and
     * changes only in onPageSelected.
     */
    private int currIndex = 0;//当前页卡编号
    void pageViewInit() {
        initTabLineWidth();
       mFragmentAdapter =new FragmentAdapter(getSupportFragmentManager(),mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // one + offset equals bmpW + 2 * offset, which is one quarter of the screen width and
            // the step between tabs; with the numbers above that is 185 + 85 = 270. The value is
            // captured when the listener is created, after initTabLineWidth has run.
            float one = offset + bmpW;
            float two = one * 2;
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Slides the tab line from the previous page's slot to the new one; moving from page 0
            // to page 2 with 270-pixel steps translates it from 0 to 540. The image matrix still
            // holds only the initial offset, so the line has to stay where the animation ends.
            @Override
            public void onPageSelected(int arg0) {
                // 每个页卡之间的距离为 one + offset
                Animation animation = new TranslateAnimation(currIndex * (one + offset), arg0 * (one + offset), 0, 0);
                currIndex = arg0;

                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                mTabLineIv.startAnimation(animation);
                refreshTab(arg0);
                currentIndex=arg0;
                KLog.e("position="+arg0);
                // Pushes the current text to the newly shown page's fragment, so each page shows
                // the same query; false marks this as a page switch rather than a submit.
                if(currentIndex==0){
                    mDiarySearchFrament.refreshSearchWord(searchEt.getText().toString(),false);
                }else if(currentIndex==1){
                    mStaffListFrament.refreshSearchWord(searchEt.getText().toString(),false);
                }
                if(currentIndex==2){
                    mGetThanksSearchFragment.refreshSearchWord(searchEt.getText().toString(),false);
                }else if(currentIndex==3){
                    mSendThanksSearchFragment.refreshSearchWord(searchEt.getText().toString(),false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Selects the page requested by the intent extra.
        mPageVp.setCurrentItem(currentIndex);

    }

    /**
     * Gives the icon and label of the tab at position the highlight colour and greys the other
     * three; a position outside 0 to 3 changes nothing. It reads textColor, so it is run again
     * after the theme colour changes.
     */
    void refreshTab(int position) {
        switch (position) {
            case 0:
                diaryIv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                getThanksIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                staffIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                sendThanksIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                diaryTv.setTextColor(textColor);
                staffTv.setTextColor(getResources().getColor(R.color.gray_textView));
                getThanksTv.setTextColor(getResources().getColor(R.color.gray_textView));
                sendThanksTv.setTextColor(getResources().getColor(R.color.gray_textView));

                break;
            case 1:
                staffIv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                getThanksIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                diaryIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                sendThanksIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                staffTv.setTextColor(textColor);
                diaryTv.setTextColor(getResources().getColor(R.color.gray_textView));
                getThanksTv.setTextColor(getResources().getColor(R.color.gray_textView));
                sendThanksTv.setTextColor(getResources().getColor(R.color.gray_textView));
                break;
            case 2:
                getThanksIv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                staffIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                diaryIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                sendThanksIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                getThanksTv.setTextColor(textColor);
                staffTv.setTextColor(getResources().getColor(R.color.gray_textView));
                diaryTv.setTextColor(getResources().getColor(R.color.gray_textView));
                sendThanksTv.setTextColor(getResources().getColor(R.color.gray_textView));
                break;
            case 3:
                sendThanksIv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                staffIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                diaryIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                getThanksIv.setColorFilter(getResources().getColor(R.color.gray_textView), PorterDuff.Mode.SRC_IN);
                sendThanksTv.setTextColor(textColor);
                staffTv.setTextColor(getResources().getColor(R.color.gray_textView));
                getThanksTv.setTextColor(getResources().getColor(R.color.gray_textView));
                diaryTv.setTextColor(getResources().getColor(R.color.gray_textView));
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so theme changes made while the screen was hidden are picked up.
        initTheme();
    }

    void initTheme() {
        // Unregistering first keeps repeated resumes from leaving several receivers registered.
        unregisterThemeReceiver();
        mThemeInfoReceiver = new ThemeInfoReceiver(this, new ThemeInfoRefreshHandle() {
            @Override
            public void dataRefreshHandle() {
                refreshTheme();
            }
        });
        mThemeTool = ThanksApplication.getThemeTool();
        // Without theme data, the fetch is started and refreshTheme is left to the receiver's
        // callback; otherwise the theme is applied at once.
        if (mThemeTool.getThemeInfo() == null) {
            ThemeTool.getThemeInfoData();
        } else {
            refreshTheme();
        }
    }

    void unregisterThemeReceiver() {
        if (mThemeInfoReceiver != null) {
            mThemeInfoReceiver.unregister();
        }
    }

    /**
     * Applies the back icon first, then the colours; both read mThemeTool, so this needs initTheme
     * to have set it.
     */
    public void refreshTheme() {
        leftThemeRefresh();
        OtherPartTheme();
    }

    public void rightNavBarTheme() {
        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_close_btn_img_url(), rightBtn, R.drawable.navbar_barbtn_close, R.drawable.navbar_barbtn_close);
    }

    /**
     * Uses the theme's colour code when it is non-null and non-empty, otherwise the default green.
     * It then repaints the selected tab and the tab line, and refreshes the theme of the
     * get-thanks fragment only.
     */
    public void OtherPartTheme() {
        //全てのIcon是Theme contorol
        if (this.mThemeTool != null && this.mThemeTool.getThemeInfo() != null) {
            if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals(""))
                textColor = Color.parseColor(this.mThemeTool.getThemeInfo().getTheme_color_code());
            else {
                textColor = getResources().getColor(R.color.green_btn_color);
            }
        } else {
            textColor = getResources().getColor(R.color.green_btn_color);
        }
        refreshTab(mPageVp.getCurrentItem());
        mTabLineIv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        mGetThanksSearchFragment.refreshTheme();
    }

    public void leftThemeRefresh() {
        leftnavBarBack();
    }

    public void leftnavBarBack() {
        mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_back_btn_img_url(), leftBtn, R.drawable.navbar_barbtn_back, R.drawable.navbar_barbtn_back);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes whichever receiver initTheme registered last.
        unregisterThemeReceiver();
    }
}
