/*
 * Binds diary drafts into RecyclerView rows, each with an optional stamp icon, text, either a
 * paged image gallery or a video thumbnail, an optional recipient with avatar, and a point badge.
 * onBindViewHolder picks which sections to show from the entry's fields and starts asynchronous
 * Volley image loads. Each load's callback compares a view tag with the URL it asked for, so a
 * recycled row never takes a bitmap meant for an earlier entry. For picture entries the ViewHolder
 * builds one ImageView per URL, hands them to a pager adapter and keeps the dots and "n / total"
 * label in step with the selected page. It writes that page back to the entry's showIndex, so
 * rebinding the entry restores it.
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
import me.jalvator.thanks.activity.video.VideoShowActivity;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.ImageUrlInfo;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.DensityUtil;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DraftDiaryAdapter extends RecyclerView.Adapter<DraftDiaryAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; setmDiaryInfo swaps the reference, and a null list makes
     * getItemCount return 0.
     */
    private ArrayList<DiaryInfo> mDiaryInfo;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private VolleyRequest mVolleyRequest;
    private OnClickHander mOnClickHander;

    public DraftDiaryAdapter(ArrayList<DiaryInfo> mDiaryInfo, Activity activity, VolleyRequest volleyRequest) {
        this.mDiaryInfo = mDiaryInfo;
        this.mActivity = activity;
        // Taken once from the activity and reused for every row inflated in onCreateViewHolder.
        this.mInflater = activity.getLayoutInflater();
        this.mVolleyRequest = volleyRequest;
    }

    public void setmOnClickHander(OnClickHander hander) {
        this.mOnClickHander = hander;
    }

    public ArrayList<DiaryInfo> getmDiaryInfo() {
        return mDiaryInfo;
    }

    public void setmDiaryInfo(ArrayList<DiaryInfo> dis) {
        this.mDiaryInfo = dis;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_draftdiarylist_layout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Returns null only when no list is set; an out-of-range position throws from ArrayList.get.
     */
    public Object getItem(int position) {
        if (mDiaryInfo != null) {
            return mDiaryInfo.get(position);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DiaryInfo tDiaryInfo = (DiaryInfo) getItem(position);
        ImageLoader imageLoader = mVolleyRequest.getImageLoader();
        // The tag is set before the request starts so the callback can tell whether this row still
        // shows the same stamp. Clearing the drawable keeps a recycled row from briefly showing
        // the previous entry's stamp.
        holder.diaryIconIv.setTag(tDiaryInfo.getStamp_image_url());
        holder.diaryIconIv.setImageDrawable(null);
        // A null or empty stamp URL collapses the icon with GONE instead of starting a request.
        if (tDiaryInfo.getStamp_image_url() != null && !tDiaryInfo.getStamp_image_url().equals("")) {
            holder.diaryIconIv.setVisibility(View.VISIBLE);
            imageLoader.get("https://api.service.example/api/v3.8.0/" + tDiaryInfo.getStamp_image_url(),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // If the holder was rebound to another entry, the tag no longer equals
                            // this URL and the late bitmap is dropped.
                            if (response.getBitmap() != null && holder.diaryIconIv.getTag() != null && holder.diaryIconIv.getTag().equals(tDiaryInfo.getStamp_image_url())) {
                                holder.diaryIconIv.setImageBitmap(response.getBitmap());
                            }
                        }
                    });
        } else {
            holder.diaryIconIv.setVisibility(View.GONE);
        }
        // When Utils.isStringNULL judges the contents empty, the text view is removed from layout
        // rather than left blank.
        if (Utils.isStringNULL(tDiaryInfo.getDiary_contents())) { //不包含日记
            holder.diaryTv.setVisibility(View.GONE);
        } else {
            holder.diaryTv.setVisibility(View.VISIBLE);
            holder.diaryTv.setText(tDiaryInfo.getDiary_contents());
        }

        // Only media_type 1 takes the picture branch; every other value, including 0, is treated
        // as a video entry.
        if (tDiaryInfo.getMedia_type() == 1) {// 包含图片
            holder.initView(tDiaryInfo);
            // Recolours the page label's background to the theme colour; see themeReplyBtn for the
            // cast it relies on.
            themeReplyBtn(holder.pirture_tv);
            holder.mediasLayout.setVisibility(View.GONE);
            holder.pirturesLayout.setVisibility(View.VISIBLE);
        } else { //包含视频
            holder.mediasLayout.setVisibility(View.VISIBLE);
            holder.pirturesLayout.setVisibility(View.GONE);
            // The thumbnail URL is the tag checked in the callback below, in the same way as the
            // stamp icon.
            holder.media_iv.setTag(tDiaryInfo.getThumb_url());
            KLog.e("https://img.service.example/" + tDiaryInfo.getThumb_url());
            ThanksApplication.getVolleyRequest().getImageLoader()
                    .get("https://img.service.example/"
                                    + tDiaryInfo.getThumb_url(),
                            new ImageLoader.ImageListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }

                                @Override
                                public void onResponse(ImageLoader.ImageContainer response,
                                                       boolean isImmediate) {
                                    if (response.getBitmap() != null && holder.media_iv.getTag() != null && holder.media_iv.getTag().equals(tDiaryInfo.getThumb_url())) {
                                        holder.media_iv.setImageBitmap(response.getBitmap());
                                    }
                                }
                            });
            // The listener captures this bind's entry, and a later bind replaces it, so a tap
            // always opens the video of the entry currently shown.
            holder.mediasLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, VideoShowActivity.class);
                    intent.putExtra("Media_path", "https://videos.storage.example/" + tDiaryInfo.getVideo_url());
                    mActivity.startActivity(intent);
                }
            });
        }

        // The recipient is shown only when the member id is non-null, non-empty and not "0". An id
        // of "0" therefore hides both the name and the avatar.
        if (tDiaryInfo.getTo_member_id() != null && !tDiaryInfo.getTo_member_id().equals("")
                && !tDiaryInfo.getTo_member_id().equals("0")) {
            holder.sendMemberNameTv.setVisibility(View.VISIBLE);
            // The recipient name is followed by the R.string.to text.
            holder.sendMemberNameTv.setText(tDiaryInfo.getTo_member_name() + mActivity.getString(R.string.to));
            holder.iv_send_icon.setVisibility(View.VISIBLE);
            holder.iv_send_icon.setTag(tDiaryInfo.getTo_avatar_url());
            if (tDiaryInfo.getTo_avatar_url() != null && !tDiaryInfo.getTo_avatar_url().equals("")) {
                imageLoader.get("https://img.service.example/" + tDiaryInfo.getTo_avatar_url(),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The placeholder is set on error only if the avatar view still
                                // carries this entry's URL, so a failure cannot overwrite a newer
                                // row's avatar.
                                if (tDiaryInfo.getTo_avatar_url().equals(holder.iv_send_icon.getTag()))
                                    holder.iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response.getBitmap() != null && holder.iv_send_icon.getTag() != null && holder.iv_send_icon.getTag().equals(tDiaryInfo.getTo_avatar_url())) {
                                    holder.iv_send_icon.setImageBitmap(response.getBitmap());
                                }
                            }
                        });
            } else {
                // With no avatar URL the placeholder is set directly, so the view never keeps a
                // recycled row's avatar.
                holder.iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
            }
        } else {
            holder.sendMemberNameTv.setVisibility(View.GONE);
            holder.iv_send_icon.setVisibility(View.GONE);
        }
        // A point value that is null, "" or "0" hides both the gif and the count. Otherwise
        // receivable_flg picks between them: 0 shows the animated gif, and any other flag shows
        // the count. For example "50" with flag 1 shows the layout with text "50".
        if (tDiaryInfo.getSend_sp_point() != null && !tDiaryInfo.getSend_sp_point().equals("0") && !tDiaryInfo.getSend_sp_point().equals("")) {
            if (tDiaryInfo.getReceivable_flg() == 0) {
                holder.Gifview.setVisibility(View.VISIBLE);
                try {
                    // The GifDrawable constructor can throw; the exception is only logged, and the
                    // gif view stays visible with whatever drawable it held before.
                    final GifDrawable gifFromResource = new GifDrawable(mActivity.getResources(), R.drawable.gif_receive);
                    holder.Gifview.setImageDrawable(gifFromResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.spSendLayout.setVisibility(View.GONE);
            } else {
                holder.Gifview.setVisibility(View.GONE);
                holder.spSendLayout.setVisibility(View.VISIBLE);
                holder.spSendTv.setText(tDiaryInfo.getSend_sp_point());
            }
        } else {
            holder.Gifview.setVisibility(View.GONE);
            holder.spSendLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the view's background with the theme colour code, or with R.color.green_btn_color when
     * there is no theme or code. Color.parseColor takes forms such as "#RRGGBB". The background
     * drawable is mutated in place, so the cast needs the view's background to be a
     * GradientDrawable.
     */
    void themeReplyBtn(View v) {
        ThemeTool tt = ThanksApplication.getThemeTool();
        if (tt != null && tt.getThemeInfo() != null && tt.getThemeInfo().getTheme_color_code() != null && !tt.getThemeInfo().getTheme_color_code().equals("")) {
            GradientDrawable gd = (GradientDrawable) v.getBackground();
            gd.setColor(Color.parseColor(tt.getThemeInfo().getTheme_color_code()));
            v.setBackground(gd);
        } else {
            GradientDrawable gd = (GradientDrawable) v.getBackground();
            gd.setColor(mActivity.getResources().getColor(R.color.green_btn_color));
            v.setBackground(gd);
        }

    }

    @Override
    public int getItemCount() {
        if (mDiaryInfo != null) {
            return mDiaryInfo.size();
        }
        return 0;
    }

    /**
     * Caches the row's child views once at inflation and holds the gallery state rebuilt on each
     * picture bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Index of the shown page, mirrored into the "n / total" label and the dot states.
         */
        private int currentPage = 0;
        ImageView diaryIconIv;
        TextView diaryTv;
        View parentView;
        ViewPager mViewPager;
        TextView pirture_tv;
        RelativeLayout viewPagerRl;
        LinearLayout tagLayout;
        LinearLayout pirturesLayout;
        RelativeLayout mediasLayout;
        /**
         * Page views handed to the pager adapter, one per image URL and in the same order.
         */
        ArrayList<View> viewsList;
        /**
         * Dot indicators, one per image, and only filled when there is more than one image.
         */
        ArrayList<ImageView> icomImgList;
        ArrayList<String> imageList;
        ImageView media_iv;
        CircularImageView iv_send_icon;
        TextView sendMemberNameTv;
        GifImageView Gifview;
        LinearLayout spSendLayout;
        TextView spSendTv;

        public ViewHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            diaryIconIv = (ImageView) itemView.findViewById(R.id.iv_diary_icon);
            diaryTv = (TextView) itemView.findViewById(R.id.tv_send_diary);
            mViewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            pirture_tv = (TextView) itemView.findViewById(R.id.pirture_tv);
            viewPagerRl = (RelativeLayout) itemView.findViewById(R.id.viewPager_rl);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
            pirturesLayout = (LinearLayout) itemView.findViewById(R.id.pirtures_layout);
            mediasLayout = (RelativeLayout) itemView.findViewById(R.id.media_layout);
            media_iv = (ImageView) itemView.findViewById(R.id.media_iv);
            iv_send_icon = (CircularImageView) itemView.findViewById(R.id.iv_send_icon);
            sendMemberNameTv = (TextView) itemView.findViewById(R.id.tv_send_member_name);
            Gifview = (GifImageView) itemView.findViewById(R.id.gif);
            spSendLayout = (LinearLayout) itemView.findViewById(R.id.ll_send_spoint);
            spSendTv = (TextView) itemView.findViewById(R.id.tv_sp_send);
        }

        /**
         * Rebuilds the gallery from scratch on every bind: the old dots are removed and new image
         * views, dots and a new pager adapter are created, so nothing from a recycled entry
         * carries over. A DiaryInfo is passed in here, so it must be an ImageUrlInfo.
         */
        void initView(final ImageUrlInfo receiveThanksInfo) {
            tagLayout.removeAllViews();
            imageList = receiveThanksInfo.getImgUrlList();
            // A null URL list becomes an empty list so the size checks below and in
            // setPageCurrentIntem do not throw.
            if (imageList == null) imageList = new ArrayList<String>();
            // With no images the pager and the dot row are hidden.
            if (imageList == null || imageList.size() == 0) {
                viewPagerRl.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
            } else {
                viewPagerRl.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);
            }
            viewsList = new ArrayList<View>();
            icomImgList = new ArrayList<ImageView>();
            for (int i = 0; i < imageList.size(); i++) {
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A final copy of i for the click listener, so each image opens the viewer at its
                // own index.
                final int imageIndex = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent toImageShowActivity = new Intent(mActivity, ImageShowActivity.class);
                        // The viewer gets the whole URL list plus the tapped index, so it can page
                        // through every image starting from the tapped one.
                        toImageShowActivity.putExtra("img_url", imageList);
                        toImageShowActivity.putExtra("img_index", imageIndex);
                        mActivity.startActivity(toImageShowActivity);
                    }
                });
                // getImageListener with 0 and 0 sets no default or error image, so a failed load
                // leaves the page empty.
                ThanksApplication.getVolleyRequest()
                        .getImageLoader()
                        .get("https://img.service.example/"
                                        + imageList.get(i),
                                ImageLoader.getImageListener(imageView, 0, 0)
                        );
                viewsList.add(imageView);
                // Dots are only added for two or more images. Each dot is 5dp square, with a 5dp
                // right margin on all but the last; three images give three dots, two of them with
                // margins.
                if (imageList.size() != 1) {
                    ImageView point_img = new ImageView(mActivity);
                    point_img.setImageResource(R.drawable.top_point);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
                    if (i != imageList.size() - 1)
                        layoutParams.rightMargin = DensityUtil.dip2px(mActivity, 5);
                    tagLayout.addView(point_img, layoutParams);
                    icomImgList.add(point_img);
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
            }

            // The old listener captured the previously bound entry. Clearing it first stops the
            // adapter swap and page restore from writing a page index into that entry.
            mViewPager.setOnPageChangeListener(null);
            mViewPager.setAdapter(new CPagerAdapter(viewsList));
            // Restores the page last viewed for this entry, so scrolling the list away and back
            // keeps the gallery position.
            setPageCurrentIntem(receiveThanksInfo.showIndex);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int showIndex) {
                    // Updates the label and dots, then stores the page on the entry so the next
                    // bind restores it.
                    setPageCurrentIntem(showIndex);
                    receiveThanksInfo.showIndex = showIndex;
                }
            });
        }

        /**
         * Moves the pager and refreshes the indicators. With a single image the label is
         * INVISIBLE, keeping its space in the layout. Otherwise, for item 1 of 4 images, the label
         * reads "2 / 4" and only dot 1 is enabled.
         */
        void setPageCurrentIntem(int item) {
            currentPage = item;
            mViewPager.setCurrentItem(item);
            if (imageList.size() == 1) {
                //图片只有一张不显示
                pirture_tv.setVisibility(View.INVISIBLE);
            } else {
                pirture_tv.setVisibility(View.VISIBLE);
                pirture_tv.setText((currentPage + 1) + " / " + imageList.size());
                // Exactly one dot, the one at currentPage, is enabled; all the others are
                // disabled.
                for (int i = 0; i < icomImgList.size(); i++) {
                    ImageView tmp_img = icomImgList.get(i);
                    if (i == currentPage) {
                        tmp_img.setEnabled(true);
                    } else {
                        tmp_img.setEnabled(false);
                    }
                }
            }
        }
    }
}
