/*
 * Turns a ViewPager into a stamp picker: one GridView page for each category in a StampListInfo,
 * with a PagerTabStrip showing the category names. setStampListInfo stores the data, may look up a
 * preselected stamp, and then rebuilds every page. xIndex and yIndex (category and position) mark
 * a single selected stamp across all grids. A tap updates that pair, redraws every grid so only
 * one frame shows, and passes the stamp's image URL to the handler. With more than two categories
 * the pager reports a very large count and maps positions by modulo, so swiping wraps around the
 * categories.
 */
package me.jalvator.thanks.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.StampListInfo;
import me.jalvator.thanks.theme.ThemeTool;

/**
 * 贴图列表的viewpager包含了一个pageStrip 外加几个gridview
 */
public class StampViewPager {
    ViewPager mViewPager;
    Context context;
    LayoutInflater mLayoutInflater;
    ScrollView mScrollview;
    PagerTabStrip pagerTabStrip;
    ThemeTool mThemeTool;

    /**
     * Starts as green_btn_color and is replaced by themeTabdicatorColor; initView applies it to
     * each newly found tab strip.
     */
    int tabColor;

    StampViewPageHandler mStampViewPageHandler;

    /**
     * viewList and adapterArrayList stay parallel: entry i is the page and the adapter for
     * category i.
     */
    ArrayList<View> viewList = new ArrayList<>();
    ArrayList<MyGridAdapter> adapterArrayList = new ArrayList<>();

    StampListInfo stampListInfo;
    /**
     * Until a stamp is chosen or found, the pair 0,0 counts as selected, so the first stamp of the
     * first category shows the frame.
     */
    int xIndex = 0;
    int yIndex = 0;
    /**
     * The pager width is cached the first time getView sees it nonzero; before layout it is 0 and
     * frame sizing is skipped.
     */
    int gridViewWidth = 0;

    public StampViewPager(Context context, ViewPager mViewPager, ScrollView mScrollview) {
        this.context = context;
        this.mViewPager = mViewPager;
        mLayoutInflater = LayoutInflater.from(context);
        this.mScrollview = mScrollview;
        tabColor = context.getResources().getColor(R.color.green_btn_color);
        mThemeTool = ThanksApplication.getThemeTool();
    }

    public void setmStampViewPageHandler(StampViewPageHandler mStampViewPageHandler) {
        this.mStampViewPageHandler = mStampViewPageHandler;
    }

    public void setVisibility(int visibility) {
        mViewPager.setVisibility(visibility);
    }

    public String getStampId(){
        // Needs stampListInfo to be set; it returns the id at the current selection pair.
        return stampListInfo.getStampId(xIndex, yIndex);
    }

    /**
     * Scans every category for the stamp whose id equals selectStampId, which must not be null
     * because equals is called on it. With no match, xIndex and yIndex keep their earlier values.
     */
    void initViewList(String selectStampId) {
        if (stampListInfo != null && stampListInfo.getCategory_list() != null) {
            for (int i = 0; i < stampListInfo.getCategory_list().size(); i++) {
                for (int j = 0; j < stampListInfo.getCategory_list().get(i).size(); j++) {
                    String stampId = stampListInfo.getStampId(i, j);
                    if(selectStampId.equals(stampId)){
                        //设置标签与gridview项的选择选项
                        xIndex = i;
                        yIndex = j;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike initViewList, this needs stampListInfo and its category list to be non-null. Clearing
     * both lists first lets repeated calls rebuild the pages.
     */
    void initView() {
        //初始化viewpager的页面内容 viewList
        viewList.clear();
        adapterArrayList.clear();
        for (int i = 0; i < stampListInfo.getCategory_list().size(); i++) {
            View mView = mLayoutInflater.inflate(R.layout.stamp_grid_layout, null);
            GridView gridView = (GridView) mView.findViewById(R.id.stamp_list);
            MyGridAdapter myGridAdapter = new MyGridAdapter(i);
            gridView.setAdapter(myGridAdapter);

            // The loop index is copied to a final variable so each grid's listener keeps its own
            // category.
            final int categoryIndex = i;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    xIndex = categoryIndex;
                    yIndex = position;

                    //刷新全部标签的选择内容
                    for (int i = 0; i < adapterArrayList.size(); i++) {
                        adapterArrayList.get(i).notifyDataSetChanged();
                    }

                    if (mStampViewPageHandler != null) {
                        mStampViewPageHandler.onItemClick(stampListInfo.getStampImgUrl(xIndex, yIndex));
                    }
                }
            });

            //使它里面的viewpager滑动的时候不影响外部的scrollview
            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a finger is down or moving, the outer scroll view is told not to
                    // intercept, so the gesture stays with the grid and pager. ACTION_UP gives
                    // interception back. Returning false still lets the grid handle clicks and
                    // scrolling.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mScrollview.requestDisallowInterceptTouchEvent(false);
                    }else{
                        mScrollview.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });

            viewList.add(mView);
            adapterArrayList.add(myGridAdapter);
        }

        //初始化viewpager
        StampPagerAdapter mStampPagerAdapter = new StampPagerAdapter();
        mViewPager.setAdapter(mStampPagerAdapter);

        // Looked up inside the pager, so the layout must nest a PagerTabStrip with id pagertitle
        // in the ViewPager.
        pagerTabStrip = (PagerTabStrip) mViewPager.findViewById(R.id.pagertitle);
        pagerTabStrip.setTabIndicatorColor(tabColor);

        //滑动到选中的标签页
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //加这4分支是为了如果是只有1个或者2个页面的时候就不会循环了
                if (viewList.size() <= 2) {
                    mViewPager.setCurrentItem(0, false);
                } else {
                    // Starts far from both ends of the wrapped range on the selected category's
                    // page: with 5 categories and xIndex 2, item 5002 is chosen out of a count of
                    // 50000, and 5002 % 5 = 2.
                    mViewPager.setCurrentItem(viewList.size() * 1000 + xIndex, false);
                }
            }
        });
    }

    public void themeTabdicatorColor(int color){
        tabColor = color;
        if(pagerTabStrip != null){
            pagerTabStrip.setTabIndicatorColor(color);
        }
    }

    /**
     * initViewList has to run before initView so the restored selection is used for the frames and
     * the starting page.
     */
    public void setStampListInfo(StampListInfo stampListInfo, String selectStampId) {
        this.stampListInfo = stampListInfo;
        initViewList(selectStampId);
        initView();
    }

    public void setStampListInfo(StampListInfo stampListInfo){
        this.stampListInfo = stampListInfo;
        initView();
    }

    class StampPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            //加这4分支是为了如果是只有1个或者2个页面的时候就不会循环了
            if (viewList.size() <= 2) {
                return viewList.size();
            } else {
                // 3 categories give 30000 positions, enough to swipe in either direction for a
                // long time before reaching an end.
                return viewList.size() * 10000;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the PagerAdapter default, which treats existing pages as unchanged when the
            // data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (stampListInfo.getCategory_name() != null && stampListInfo.getCategory_name().size() > 0) {
                // Page titles cycle through the names by modulo; position 5002 with 5 names gives
                // the name at index 2.
                return stampListInfo.getCategory_name().get(position % stampListInfo.getCategory_name().size());
            } else {
                return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Brings the virtual position back into 0..size-1. The correction for negative values
            // keeps a negative remainder from indexing the list.
            position %= viewList.size();
            if (position < 0) {
                position += viewList.size();
            }
            View view = viewList.get(position);
            // One view object serves many virtual positions, so it is detached from any earlier
            // parent before being added; otherwise addView would fail on a view that already has a
            // parent.
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        /**
         * Pages are left attached here; the detach step in instantiateItem handles moving them
         * when they come back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Adapter for one category's grid; mIndex is the category index used for the counts, URLs and
     * the selection check.
     */
    class MyGridAdapter extends BaseAdapter {
        int mIndex = 0;

        public MyGridAdapter(int mIndex) {
            this.mIndex = mIndex;
        }

        public void setmIndex(int mIndex) {
            this.mIndex = mIndex;
        }

        @Override
        public int getCount() {
            if (stampListInfo != null && stampListInfo.getCategory_list() != null) {
                return stampListInfo.getCategory_list().get(mIndex).size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        //初始化 图片
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (gridViewWidth == 0) {
                if (mViewPager.getWidth() != 0) {
                    gridViewWidth = mViewPager.getWidth();
                }
            }
            HoldView mHoldView;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_send_list, parent, false);
                mHoldView = new HoldView();
                mHoldView.stampIv = (ImageView) convertView.findViewById(R.id.iv_stamp);
                mHoldView.selectIv = (ImageView) convertView.findViewById(R.id.iv_selector);
                convertView.setTag(mHoldView);
            } else {
                mHoldView = (HoldView) convertView.getTag();
            }

            if(gridViewWidth != 0){
                Drawable mDrawable = ThanksApplication.getContext().getResources().getDrawable(R.drawable.btn_selector);
                // Two columns with three paddings across the pager width, and the height keeps the
                // selector drawable's aspect ratio. For example, a width of 1080 and padding of 24
                // give (1080 - 72) / 2 = 504; a 200x100 drawable then gives 100 * 504 / 200 = 252.
                // Multiplying before dividing keeps integer precision.
                int width = (int) ((gridViewWidth - ThanksApplication.getContext().getResources().getDimension(R.dimen.list_padding) * 3) / 2);
                int height = mDrawable.getIntrinsicHeight() * width / mDrawable.getIntrinsicWidth();
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mHoldView.selectIv.getLayoutParams();
                if (mLayoutParams == null) {
                    mHoldView.selectIv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                } else {
                    mLayoutParams.width = width;
                    mLayoutParams.height = height;
                    mHoldView.selectIv.setLayoutParams(mLayoutParams);
                }
            }

            //初始化stampIv
            mHoldView.stampIv.setImageBitmap(null);
            if(stampListInfo != null) {
                final String imgUrl = stampListInfo.getStampImgUrl(mIndex, position);
                // The URL is tagged on the view before the request, so a late response for a cell
                // since recycled to another stamp is ignored by the tag checks below.
                mHoldView.stampIv.setTag(imgUrl);
                if(imgUrl != null && !imgUrl.equals("")){
                    ImageLoader mImageLoader = ThanksApplication.getVolleyRequest().getImageLoader();
                    final HoldView simViewHolder = mHoldView;
                    mImageLoader.get("https://stamps.example/api/v3.8.0/" + imgUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                Bitmap mBitmap = response.getBitmap();
                                if (imgUrl.equals(simViewHolder.stampIv.getTag())) {
                                    simViewHolder.stampIv.setImageBitmap(mBitmap);
                                }
                            } else {
                                if (imgUrl.equals(simViewHolder.stampIv.getTag())) {
                                    simViewHolder.stampIv.setImageBitmap(null);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            if (imgUrl.equals(simViewHolder.stampIv.getTag())) {
                                simViewHolder.stampIv.setImageBitmap(null);
                            }
                        }
                    });
                }else{
                    mHoldView.stampIv.setImageBitmap(null);
                }
            }

            //设置选择框的内容
            if (yIndex == position && xIndex == mIndex) {
                mHoldView.selectIv.setVisibility(View.VISIBLE);
                themeSelectIv(mHoldView.selectIv);
            } else {
                mHoldView.selectIv.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * With a theme tool it passes the theme's selector image URL along with btn_selector;
         * without one it sets btn_selector directly.
         */
        void themeSelectIv(ImageView selectIv) {
            if (mThemeTool != null) {
                mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getBtn_selector_img_url(),
                        selectIv, R.drawable.btn_selector, R.drawable.btn_selector);
            } else {
                selectIv.setImageResource(R.drawable.btn_selector);
            }
        }
    }

    /**
     * Receives the stamp's image path from getStampImgUrl, not its id; use getStampId for the id.
     */
    public interface StampViewPageHandler {
        public void onItemClick(String imgsrcUrl);
    }

    /**
     * Kept in each cell's tag so reused cells skip the findViewById lookups.
     */
    class HoldView {
        ImageView stampIv;
        ImageView selectIv;
    }
}
