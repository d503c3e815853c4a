/*
 * Binds a list of ReceiveThanksInfo records to RecyclerView rows, each showing an avatar, a name,
 * a relative send time, an optional message, an optional stamp image, an optional point amount and
 * a swipeable strip of attached images. onBindViewHolder drives each row: it starts Volley image
 * requests for the avatar and the stamp, then passes the record to ViewHolder.initView. initView
 * builds one ImageView page per image path plus a dot indicator, and it keeps the selected page in
 * the record's showIndex so the page survives rebinding. Image callbacks compare the requested
 * path with the view's tag before drawing, because holders are recycled and a late response may
 * belong to an earlier row.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import pl.droidsonroids.gif.GifImageView;

public class SendThanksRecycle extends RecyclerView.Adapter<SendThanksRecycle.ViewHolder> {

    /**
     * Backing list, which may be null: getItemCount then reports 0 and getItem returns null. The
     * setter does not notify the adapter, so a new list only appears after the caller triggers a
     * notify.
     */
    ArrayList<ReceiveThanksInfo> mReceiveThanksInfo;

    public ArrayList<ReceiveThanksInfo> getmReceiveThanksInfo() {
        return mReceiveThanksInfo;
    }

    public void setmReceiveThanksInfo(ArrayList<ReceiveThanksInfo> mReceiveThanksInfo) {
        this.mReceiveThanksInfo = mReceiveThanksInfo;
    }

    /**
     * Used to build the inflater and as the Context for every Intent started from a row, including
     * those from the image pages built in ViewHolder.
     */
    Activity mContext;
    private LayoutInflater layoutInflater;
    /**
     * Taken once from ThanksApplication; its ImageLoader serves the avatar, stamp and page image
     * requests.
     */
    private VolleyRequest mVolleyRequest;

    public SendThanksRecycle(ArrayList<ReceiveThanksInfo> mReceiveThanksInfo,
                             Activity mContext) {
        this.mReceiveThanksInfo = mReceiveThanksInfo;
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
        mVolleyRequest = ThanksApplication.getVolleyRequest();
    }

    @Override
    public SendThanksRecycle.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_getthanks_layout, parent, false);
        SendThanksRecycle.ViewHolder holder = new SendThanksRecycle.ViewHolder(v);
        return holder;
    }

    /**
     * Returns the record at position, or null when no list is set; a position outside the list
     * throws from ArrayList.get.
     */
    public Object getItem(int position) {
        if (mReceiveThanksInfo == null)
            return null;
        return mReceiveThanksInfo.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageLoader imageLoader = mVolleyRequest.getImageLoader();
        final ReceiveThanksInfo receiveThanksInfo = (ReceiveThanksInfo) getItem(position);
        // Tagging the avatar view with this row's path lets the callbacks below ignore responses
        // that arrive after the holder has been rebound to another record.
        holder.iconIv.setTag(receiveThanksInfo.getProfile_img_url());

        if (receiveThanksInfo.getProfile_img_url() != null
                && !receiveThanksInfo.getProfile_img_url().equals("")) {
            // The stored value is a relative path appended to a fixed image host. Volley's
            // ImageLoader may first call onResponse with a null bitmap while the request is still
            // in flight, which shows the placeholder, and then call it again with the bitmap.
            imageLoader.get("https://img.app-host.example/" + receiveThanksInfo.getProfile_img_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    if (response.getBitmap() != null) {
                        if (receiveThanksInfo.getProfile_img_url().equals(
                                holder.iconIv.getTag()))
                            holder.iconIv.setImageBitmap(response.getBitmap());
                    } else {
                        if (receiveThanksInfo.getProfile_img_url().equals(
                                holder.iconIv.getTag()))
                            holder.iconIv
                                    .setImageResource(R.drawable.ic_user_thumnail);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load shows the placeholder, but only if this holder still belongs
                    // to the same avatar path.
                    if (receiveThanksInfo.getProfile_img_url().equals(holder.iconIv.getTag()))
                        holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
                }
            });
        } else {
            // With no path, the placeholder is set directly, which also replaces any bitmap left
            // by the record this holder showed before.
            holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
        }
        // ReceiveThanksInfo is accepted as an ImageUrlInfo here; this rebuilds the image pager and
        // dots for the record.
        holder.initView(receiveThanksInfo);

        //添加图片按钮着色
        themeReplyBtn(holder.pirture_tv);

        holder.nameTv.setText(receiveThanksInfo.getMember_name());
        // An empty message hides the text view; getThanks_msg must not return null, since equals
        // is called on it.
        if (receiveThanksInfo.getThanks_msg().equals("")) {
            holder.thanksTv.setVisibility(View.GONE);
        } else {
            holder.thanksTv.setVisibility(View.VISIBLE);

            holder.thanksTv.setText(receiveThanksInfo.getThanks_msg());
            holder.thanksTv.setWebText();

        }


        /**
         * 时间处理
         */

        holder.timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(receiveThanksInfo.getSend_time()), Utils.getTime(receiveThanksInfo.getSend_time())));

        /**
         * 标签
         */

        holder.tagThanksiv.setTag(receiveThanksInfo.getStamp_image_url());
        // The stamp is shown only when a path exists, and the path is appended to the API base.
        // The same tag check as the avatar guards recycled holders, and a failed load clears the
        // image instead of showing a placeholder.
        if (receiveThanksInfo.getStamp_image_url() != null
                && !receiveThanksInfo.getStamp_image_url().equals("")) {
            //标签不为空进行请求
            holder.tagThanksiv.setVisibility(View.VISIBLE);
            imageLoader.get("https://app-host.example/api/v3.8.0/" + receiveThanksInfo.getStamp_image_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {// 请求成功图片下载成功
                        if (receiveThanksInfo.getStamp_image_url().equals(
                                holder.tagThanksiv.getTag()))
                            holder.tagThanksiv.setImageBitmap(response.getBitmap());
                    } else {// 图片下载失败
                        if (receiveThanksInfo.getStamp_image_url().equals(
                                holder.tagThanksiv.getTag()))
                            holder.tagThanksiv.setImageDrawable(null);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (receiveThanksInfo.getStamp_image_url().equals(
                            holder.tagThanksiv.getTag()))
                        holder.tagThanksiv.setImageDrawable(null);
                }
            });
        } else {
            // Hidden rather than cleared, so a stale stamp bitmap is not visible for records
            // without a stamp.
            holder.tagThanksiv.setVisibility(View.GONE);
        }

        /**
         * 点击监听
         */
        holder.iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the name both open the profile of the record's target, passing
                // its member name and target id as extras.
                Intent intent = new Intent(mContext, OtherPersonalActivity.class);
                intent.putExtra("user_name", receiveThanksInfo.getMember_name());
                intent.putExtra("user_id", receiveThanksInfo.getTarget_id());
                mContext.startActivity(intent);

            }
        });

        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherPersonalActivity.class);
                intent.putExtra("user_name", receiveThanksInfo.getMember_name());
                intent.putExtra("user_id", receiveThanksInfo.getTarget_id());
                mContext.startActivity(intent);
            }
        });

        // The point layout appears only when send_sp_point is non-null, non-empty and not the
        // string "0". For example, "12" shows the layout with 12, while "0" or "" hides it; the
        // GIF view is hidden in both branches.
        if(receiveThanksInfo.getSend_sp_point() != null && !receiveThanksInfo.getSend_sp_point().equals("0") &&!receiveThanksInfo.getSend_sp_point().equals("")){
            holder.Gifview.setVisibility(View.GONE);
            holder.spSendLayout.setVisibility(View.VISIBLE);
            holder.spSendTv.setText(receiveThanksInfo.getSend_sp_point());
        }else{
            holder.Gifview.setVisibility(View.GONE);
            holder.spSendLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (mReceiveThanksInfo != null) {
            return mReceiveThanksInfo.size();
        }
        return 0;
    }

    /**
     * 对按钮主题颜色的设定
     */
    void themeReplyBtn(View sendBtn){
        // Colours the given view's background, which must be a GradientDrawable. The theme's
        // colour code is used when one is set, the green_btn_color resource when the theme has no
        // code, and transparent when there is no theme tool or theme info. Color.parseColor takes
        // forms such as "#33AA55" and throws IllegalArgumentException on a code it cannot parse.
        ThemeTool themeTool = ThanksApplication.getThemeTool();
        if(themeTool != null && themeTool.getThemeInfo() != null){

            if(themeTool.getThemeInfo().getTheme_color_code() != null && !themeTool.getThemeInfo().getTheme_color_code().equals("")){
                GradientDrawable myGrad = (GradientDrawable)sendBtn.getBackground();
                myGrad.setColor(Color.parseColor(themeTool.getThemeInfo().getTheme_color_code()));
                sendBtn.setBackground(myGrad);
            }else{
                GradientDrawable myGrad = (GradientDrawable)sendBtn.getBackground();
                myGrad.setColor(mContext.getResources().getColor(R.color.green_btn_color));
                sendBtn.setBackground(myGrad);
            }
        }else{
            GradientDrawable myGrad = (GradientDrawable)sendBtn.getBackground();
            myGrad.setColor(Color.TRANSPARENT);
            sendBtn.setBackground(myGrad);
        }
    }

    /**
     * Caches the row's child views together with the per-row pager state; the page, dot and path
     * lists are rebuilt on every initView call.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView iconIv;
        TextView nameTv;
        TextView timeTv;
        ImageView tagThanksiv;
        NewTextView thanksTv;
        ImageButton sendBtn;
        ViewPager mViewPager;
        RelativeLayout viewPagerRl;
        LinearLayout tagLayout;
        /**
         * Zero-based index of the page shown; only setPageCurrentIntem assigns it.
         */
        private int currentPage = 0;
        /**
         * ViewPager滑动时显示位于页和页的控件
         */
        ArrayList<ImageView> icomImgList;
        /**
         * ViewPager页面所包括的内容
         */
        ArrayList<View> viewsList;
        /**
         * ViewPager页面所包括图片数据
         */
        ArrayList<String> imageList;
        RelativeLayout sendLayout;
        TextView pirture_tv;

        GifImageView Gifview;

        LinearLayout spSendLayout;
        TextView spSendTv;

        public ViewHolder(View itemView) {
            super(itemView);
            iconIv = (CircularImageView) itemView.findViewById(R.id.iv_icon);
            nameTv = (TextView) itemView.findViewById(R.id.tv_assistant_name);
            timeTv = (TextView) itemView.findViewById(R.id.tv_send_time);
            tagThanksiv = (ImageView) itemView.findViewById(R.id.iv_send_thanks_icon);

            thanksTv = (NewTextView) itemView.findViewById(R.id.tv_send_thanks);
            mViewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            pirture_tv = (TextView) itemView.findViewById(R.id.pirture_tv);
            viewPagerRl = (RelativeLayout) itemView.findViewById(R.id.viewPager_rl);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);

            Gifview = (GifImageView)itemView.findViewById(R.id.gif);

            spSendLayout = itemView.findViewById(R.id.ll_send_spoint);
            spSendTv = itemView.findViewById(R.id.tv_sp_send);
        }

        void initView(final ImageUrlInfo info) {
            // Cleared first because a recycled holder still carries the dots from its previous
            // record.
            tagLayout.removeAllViews();
            // A null path list is treated as empty, which hides both the pager area and the dot
            // row.
            imageList = info.getImgUrlList();
            if (imageList == null) {
                imageList = new ArrayList<String>();
            }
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

                // finalI fixes the loop index so that each page's click opens ImageShowActivity at
                // its own index, with the full path list as an extra.
                final int finalI = i;
                ImageView imageview = new ImageView(mContext);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageShowActivity.class);
                        intent.putExtra("img_url", imageList);
                        intent.putExtra("img_index", finalI);
                        mContext.startActivity(intent);
                    }
                });
                ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();
                // Passing 0 for both resource ids sets no placeholder or error image; the bitmap
                // is set on the page when it arrives.
                imageLoader.get("https://img.app-host.example/" + imageList.get(i), ImageLoader.getImageListener(imageview, 0, 0));
                viewsList.add(imageview);

                // Dots are added only for two or more images. For example, 3 images give three 5dp
                // dots, and the first two get a 5dp right margin; a single image leaves the dot
                // row hidden.
                if (imageList.size() != 1) {
                    ImageView imgView = new ImageView(mContext);
                    imgView.setImageResource(R.drawable.top_point);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            DensityUtil.dip2px(mContext, 5.0F), DensityUtil.dip2px(mContext, 5.0F));
                    if (i != imageList.size() - 1) {
                        params.rightMargin = DensityUtil.dip2px(mContext, 5.0F);
                    }
                    tagLayout.addView(imgView, params);
                    icomImgList.add(imgView);
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }

            }
            // The old listener is removed before the adapter swap and the restore of showIndex, so
            // these programmatic page changes do not reach it. The new listener then writes each
            // later page change back into info.showIndex, which keeps the position when the row is
            // rebound.
            mViewPager.setOnPageChangeListener(null);
            mViewPager.setAdapter(new CPagerAdapter(viewsList));

            setPageCurrentIntem(info.showIndex);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {

                    // Updates the counter and dots, and showIndex is stored on the record so a
                    // later initView restores this page.
                    setPageCurrentIntem(position);
                    info.showIndex = position;

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }

        /**
         * Moves the pager and refreshes the counter and dots. With one image, the counter is
         * INVISIBLE, so it still takes up its space. Otherwise it shows the 1-based page: position
         * 1 of 3 gives "2 / 3", and only the dot at index 1 is enabled.
         */
        void setPageCurrentIntem(int position) {
            currentPage = position;
            mViewPager.setCurrentItem(position);

            if (imageList.size() == 1) {
                pirture_tv.setVisibility(View.INVISIBLE);
            } else {
                pirture_tv.setVisibility(View.VISIBLE);
                pirture_tv.setText((currentPage + 1) + " / " + imageList.size());
                for (int i = 0; i < icomImgList.size(); i++) {
                    ImageView imgView = icomImgList.get(i);
                    if (i == currentPage) {
                        imgView.setEnabled(true);
                    } else {
                        imgView.setEnabled(false);
                    }
                }
            }
        }
    }
}
