/*
 * Binds a list of ReceiveThanksInfo records to a RecyclerView. getItemViewType compares each
 * record's sender id with the stored member id to pick a left or right row layout, and
 * onCreateViewHolder inflates that layout. onBindViewHolder fills in the avatar, name, message,
 * time, stamp and point reward. Avatar and stamp images load asynchronously through Volley's
 * ImageLoader and are matched back to recycled rows by view tags. Each ViewHolder builds a
 * ViewPager of attached images with dot indicators and a page counter, and saves the shown page on
 * the item's showIndex. Tapping a name or avatar opens OtherPersonalActivity, and tapping the
 * reward animation hands the item to the registered ThanksAcceptSpPoint callback.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.ImageShowActivity;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.entity.ImageUrlInfo;
import me.jalvator.thanks.entity.ReceiveThanksInfo;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.DensityUtil;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.NewTextView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private VolleyRequest mVolleyRequest;
    private LayoutInflater mInflater;
    /**
     * Backing list shared with the caller. setmReceiveThanksInfo only swaps the reference and does
     * not call any notify method, so the caller must refresh the adapter afterwards. A null list
     * is treated as empty by getItemCount.
     */
    ArrayList<ReceiveThanksInfo> mReceiveThanksInfo;

    /**
     * Optional receiver for reward taps. While it is null, tapping the reward animation does
     * nothing.
     */
    ThanksAcceptSpPoint mThanksAcceptSpPoint;
    public void setmThanksAcceptSpPoint(ThanksAcceptSpPoint mThanksAcceptSpPoint) {
        this.mThanksAcceptSpPoint = mThanksAcceptSpPoint;
    }

    private Activity mActivity;

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder: ITEM_RIGHT
     * marks a record sent by the current member, ITEM_LEFT marks every other record.
     */
    public static final int ITEM_LEFT = 0;
    public static final int ITEM_RIGHT = 1;

    public HistoryAdapter(Activity activity, VolleyRequest volleyRequest, ArrayList<ReceiveThanksInfo> receiveThanksInfo) {
        mActivity = activity;
        mVolleyRequest = volleyRequest;
        mReceiveThanksInfo = receiveThanksInfo;
        mInflater = activity.getLayoutInflater();
    }

    public void setmReceiveThanksInfo(ArrayList<ReceiveThanksInfo> receiveThanksInfo){
        mReceiveThanksInfo = receiveThanksInfo;
    }

    /**
     * Returns the record at position, or null when no list is set. An out-of-range position throws
     * from ArrayList.get.
     */
    public Object getItem(int position) {
        if (mReceiveThanksInfo != null) {
            return mReceiveThanksInfo.get(position);
        }

        return null;
    }

    /**
     * Ids are the positions themselves, so they do not stay stable when records are inserted or
     * removed.
     */
    public long getItemId(int position) {
        if (mReceiveThanksInfo != null) {
            return position;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (mReceiveThanksInfo != null) {
            return mReceiveThanksInfo.size();
        }else {
            return 0;
        }
    }

    /**
     * Any view type other than ITEM_LEFT falls through to the right-hand layout. Both layouts must
     * contain every view id that the ViewHolder constructor looks up.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_LEFT) {
            View view = mInflater.inflate(R.layout.item_history_left, parent, false);
            return new ViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_history_right, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Recycled holders keep their old state. Every branch below therefore sets visibility and
     * content explicitly, so that a previous record's avatar, stamp or reward never shows through.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ImageLoader mImageLoader = mVolleyRequest.getImageLoader();

        final ReceiveThanksInfo receiveThanksInfo = (ReceiveThanksInfo) getItem(position);
        // The URL is stored as the view's tag before the asynchronous load starts. Each callback
        // redraws only while the tag still equals this record's URL, so a late response for a
        // recycled row cannot overwrite the newer record's avatar.
        holder.iconIv.setTag(receiveThanksInfo.getProfile_img_url());
        if (receiveThanksInfo.getProfile_img_url() != null && !receiveThanksInfo.getProfile_img_url().equals("")) {

            mImageLoader.get("https://images.example/" + receiveThanksInfo.getProfile_img_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader calls onResponse at once with a null bitmap when the
                    // image is not cached, so the placeholder is shown until the real bitmap
                    // arrives in a later call.
                    if (response.getBitmap() != null) {
                        if (receiveThanksInfo.getProfile_img_url().equals(holder.iconIv.getTag())) {
                            holder.iconIv.setImageBitmap(response.getBitmap());
                        }

                    } else {
                        if (receiveThanksInfo.getProfile_img_url().equals(holder.iconIv.getTag())) {
                            holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (receiveThanksInfo.getProfile_img_url().equals(holder.iconIv.getTag())) {
                        holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
                    }
                }
            });

        } else {
            holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
        }

        // Rebuilds the image pager and dots for this record before the counter's background is
        // tinted.
        holder.initView(receiveThanksInfo);


        // Tints the background of the page counter "n / total" with the theme color.
        themeReplyBtn(holder.pirture_tv);

        holder.nameTv.setText(receiveThanksInfo.getMember_name());
        // An empty message hides the text view entirely instead of leaving an empty gap.
        if (receiveThanksInfo.getThanks_msg().equals("")) {
            holder.thanksTv.setVisibility(View.GONE);
        } else {
            holder.thanksTv.setVisibility(View.VISIBLE);
            holder.thanksTv.setText(receiveThanksInfo.getThanks_msg());
            holder.thanksTv.setWebText();
        }
        holder.timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(receiveThanksInfo.getSend_time()), Utils.getTime(receiveThanksInfo.getSend_time())));
        // Uses the same tag-guard scheme as the avatar. A failed or empty stamp load clears the
        // image but keeps the view visible.
        holder.tagThanksiv.setTag(receiveThanksInfo.getStamp_image_url());
        if (receiveThanksInfo.getStamp_image_url() != null && !receiveThanksInfo.getStamp_image_url().equals("")) {
            holder.tagThanksiv.setVisibility(View.VISIBLE);

            mImageLoader.get("https://api.example/api/v3.8.0/" + receiveThanksInfo.getStamp_image_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        if (receiveThanksInfo.getStamp_image_url().equals(holder.tagThanksiv.getTag())) {
                            holder.tagThanksiv.setImageBitmap(response.getBitmap());
                        }

                    } else {
                        if (receiveThanksInfo.getStamp_image_url().equals(holder.tagThanksiv.getTag())) {
                            holder.tagThanksiv.setImageDrawable(null);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (receiveThanksInfo.getStamp_image_url().equals(holder.tagThanksiv.getTag())) {
                        holder.tagThanksiv.setImageDrawable(null);
                    }
                }
            });
        } else {
            holder.tagThanksiv.setVisibility(View.GONE);
        }

        // The name and the avatar open the same profile screen, passing the sender's name and id.
        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, OtherPersonalActivity.class);
                intent.putExtra("user_name",receiveThanksInfo.getMember_name());
                intent.putExtra("user_id",receiveThanksInfo.getFrom_id());
                mActivity.startActivity(intent);
            }
        });

        holder.iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, OtherPersonalActivity.class);
                intent.putExtra("user_name",receiveThanksInfo.getMember_name());
                intent.putExtra("user_id",receiveThanksInfo.getFrom_id());
                mActivity.startActivity(intent);
            }
        });

        // A null, empty or "0" point value means the record carries no reward, so both the reward
        // animation and the amount are hidden.
        if (receiveThanksInfo.getSend_sp_point() != null && !receiveThanksInfo.getSend_sp_point().equals("0") && !receiveThanksInfo.getSend_sp_point().equals("")){
            if (getItemViewType(position) == 0){ //感谢消息单主是别人
                // A flag of 0 shows the tappable animation instead of the amount. Any other flag
                // value shows the amount, for example "10" in spSendTv.
                if (receiveThanksInfo.getReceive_sp_point_flg() == 0){ //未领取
                    holder.Gifview.setVisibility(View.VISIBLE);
                    // The listener is replaced on every bind, so a recycled view always reports
                    // its current record.
                    holder.Gifview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mThanksAcceptSpPoint!=null){
                                mThanksAcceptSpPoint.acceptSpPoint(receiveThanksInfo);
                            }
                        }
                    });

                    // If the GIF resource cannot be decoded, the exception is only printed and the
                    // animation view stays visible with whatever drawable it already had.
                    GifDrawable drawable = null;
                    try {
                        drawable = new GifDrawable(mActivity.getResources(), R.drawable.gif_receive);
                        holder.Gifview.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.spSendLayout.setVisibility(View.GONE);
                }else { //已领取
                    holder.Gifview.setVisibility(View.GONE);
                    holder.spSendLayout.setVisibility(View.VISIBLE);
                    holder.spSendTv.setText(receiveThanksInfo.getSend_sp_point());
                }
            }else {//感谢消息单主是自己
                holder.Gifview.setVisibility(View.GONE);
                holder.spSendLayout.setVisibility(View.VISIBLE);
                holder.spSendTv.setText(receiveThanksInfo.getSend_sp_point());
            }
        }else {
            holder.spSendLayout.setVisibility(View.GONE);
            holder.Gifview.setVisibility(View.GONE);
        }
    }

    /**
     * Sender ids are compared with the member id stored in the app's config. For example, a
     * from_id equal to key_member_id returns ITEM_RIGHT, and any other value returns ITEM_LEFT.
     */
    @Override
    public int getItemViewType(int position) {
        ReceiveThanksInfo receiveThanksInfo = (ReceiveThanksInfo) getItem(position);
        if (receiveThanksInfo.getFrom_id().equals(ThanksApplication.getConfigInfo().getString("key_member_id"))) {
            return ITEM_RIGHT;
        } else {
            return ITEM_LEFT;
        }
    }

    /**
     * Caches the row's views and owns the per-row image pager state. currentPage, the image list
     * and the dot list are rebuilt on each initView call.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView iconIv;
        TextView nameTv, timeTv;
        TextView pirture_tv;
        RelativeLayout viewPagerRl;
        ImageView tagThanksiv;
        NewTextView thanksTv;
        /**
         * viewsList holds one ImageView page per image URL, and icomImgList holds the matching
         * indicator dots; both are indexed in the same order as imageList.
         */
        ArrayList<View> viewsList;
        ArrayList<ImageView> icomImgList;
        ArrayList<String> imageList;
        // 当前page
        private int currentPage = 0;
        public ViewPager mViewPager;
        LinearLayout tagLayout;
        GifImageView Gifview;
        LinearLayout spSendLayout;
        TextView spSendTv;

        public ViewHolder(View view) {
            super(view);
            iconIv = (CircularImageView) view.findViewById(R.id.iv_icon);
            nameTv = (TextView) view.findViewById(R.id.tv_assistant_name);
            timeTv = (TextView) view.findViewById(R.id.tv_send_time);
            tagThanksiv = (ImageView) view.findViewById(R.id.iv_send_thanks_icon);
            thanksTv = (NewTextView) view.findViewById(R.id.tv_send_thanks);
            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
            pirture_tv = (TextView) view.findViewById(R.id.pirture_tv);
            viewPagerRl = (RelativeLayout) view.findViewById(R.id.viewPager_rl);
            tagLayout = (LinearLayout) view.findViewById(R.id.tag_layout);
            Gifview = (GifImageView) itemView.findViewById(R.id.gif);
            spSendLayout = (LinearLayout) itemView.findViewById(R.id.ll_send_spoint);
            spSendTv = (TextView) itemView.findViewById(R.id.tv_sp_send);

        }

        /**
         * Expects an ImageUrlInfo; the ReceiveThanksInfo passed from onBindViewHolder is accepted
         * as one. Old dots are removed first because the holder may be showing a previous record.
         */
        void initView(final ImageUrlInfo receiveThanksInfo) {
            // 初始化小圆点
            tagLayout.removeAllViews();
            imageList = receiveThanksInfo.getImgUrlList();
            // A null URL list is replaced with an empty one, so the loop and setPageCurrentIntem
            // can call size() without a null check.
            if (imageList == null) imageList = new ArrayList<>();

            if (imageList == null || imageList.size() == 0) {
                viewPagerRl.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
            }else{
                viewPagerRl.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);
            }
            // Fresh page and dot views are created on every bind, so earlier pages and their click
            // listeners are dropped.
            viewsList = new ArrayList<>();
            icomImgList = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, ImageShowActivity.class);
                        intent.putExtra("img_url", imageList);
                        intent.putExtra("img_index", finalI);
                        mActivity.startActivity(intent);
                    }
                });

                ImageLoader mImageLoader = ThanksApplication.getVolleyRequest().getImageLoader();
                // These ImageViews are new on each bind and never recycled, so no tag guard is
                // needed. The zero resource ids mean no default or error image is shown.
                mImageLoader.get("https://images.example/" + imageList.get(i),
                        ImageLoader.getImageListener(imageView, 0,
                                0));
                viewsList.add(imageView);

                // Dots appear only for two or more images. A single image hides the dot row, which
                // overrides the visibility set above.
                if (imageList.size() != 1) {
                    //显示小圆点
                    ImageView imgView = new ImageView(mActivity);
                    imgView.setImageResource(R.drawable.top_point);
                    LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
                    // Each dot except the last gets a 5dp right margin. For 3 images, the first
                    // two dots get a margin and the third does not, leaving no trailing gap.
                    if (i != (imageList.size() - 1)) pointLayoutParams.rightMargin =DensityUtil.dip2px(mActivity, 5);
                    tagLayout.addView(imgView, pointLayoutParams);
                    icomImgList.add(imgView);
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
            }

            mViewPager.setAdapter(new CPagerAdapter(viewsList));

            // The old listener is detached before the saved page is restored. Otherwise the
            // programmatic setCurrentItem would fire it and write the index into the previously
            // bound record's showIndex.
            mViewPager.setOnPageChangeListener(null);
            setPageCurrentIntem(receiveThanksInfo.showIndex);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int index) {
                    setPageCurrentIntem(index);
                    // Storing the index on the record lets a rebind, for example after scrolling
                    // back, reopen the same page.
                    receiveThanksInfo.showIndex = index;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

            });

        }

        /**
         * Applies index as the current page and refreshes the counter and the dots. For index 1 of
         * 3 images, the counter reads "2 / 3" and only the second dot is enabled.
         */
        void setPageCurrentIntem(int index) {
            currentPage = index;
            mViewPager.setCurrentItem(index);
            // With one image the counter is INVISIBLE rather than GONE, so it keeps its space in
            // the layout.
            if (imageList.size() == 1) {
                pirture_tv.setVisibility(View.INVISIBLE);
            } else {
                pirture_tv.setVisibility(View.VISIBLE);
                pirture_tv.setText((currentPage + 1) + " / " + imageList.size());
                for (int i = 0; i < icomImgList.size(); i++) {
                    ImageView imageView = icomImgList.get(i);
                    if (i == currentPage) {
                        imageView.setEnabled(true);
                    } else {
                        imageView.setEnabled(false);
                    }
                }
            }

        }

    }

    /**
     * Requires the view's background to be a GradientDrawable, because the cast throws otherwise.
     * A theme color code goes through Color.parseColor, which throws on an unparseable string. A
     * theme without a color code uses green_btn_color, and a missing theme tool or theme info
     * leaves the background transparent.
     */
    void themeReplyBtn(View view) {
        ThemeTool themeTool = ThanksApplication.getThemeTool();
        if (themeTool != null && themeTool.getThemeInfo() != null) {
            if (themeTool.getThemeInfo().getTheme_color_code() != null && !themeTool.getThemeInfo().getTheme_color_code().equals("")) {
                GradientDrawable myGrad = (GradientDrawable) view.getBackground();
                myGrad.setColor(Color.parseColor(themeTool.getThemeInfo().getTheme_color_code()));
                view.setBackground(myGrad);
            } else {
                GradientDrawable myGrad = (GradientDrawable) view.getBackground();
                myGrad.setColor(mActivity.getResources().getColor(R.color.green_btn_color));
                view.setBackground(myGrad);
            }
        } else {
            GradientDrawable myGrad = (GradientDrawable) view.getBackground();
            myGrad.setColor(Color.TRANSPARENT);
            view.setBackground(myGrad);
        }
    }
}
