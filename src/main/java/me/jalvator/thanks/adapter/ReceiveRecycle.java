/*
 * Adapter for a RecyclerView of received thanks. Each row shows the sender's avatar and name, the
 * message, the send time, a stamp image, an optional pager of attached images with dot indicators
 * and a page counter, a reply button and a special-point area. onCreateViewHolder inflates the row
 * and ViewHolder looks up its views; onBindViewHolder fills them, loads images through the
 * application's shared Volley ImageLoader, and calls ViewHolder.initView to rebuild the image
 * pager. Row clicks open other activities with the sender's id and name as extras, while the reply
 * button goes through the owning fragment with request code 2. Tapping the gif reaches the
 * ThanksAcceptSpPoint callback only if setmThanksAcceptSpPoint was called first.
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
import me.jalvator.thanks.activity.RecordThankListActivity;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.entity.ImageUrlInfo;
import me.jalvator.thanks.entity.ReceiveThanksInfo;
import me.jalvator.thanks.fragment.thankslist.GetThanksRFragment;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.DensityUtil;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.NewTextView;
import me.jalvator.thanks.widget.ReportingComplaintsDialog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The list is held by reference, so changes made through getmReceiveThanksInfo or the caller's own
 * list are seen on the next bind without copying.
 */
public class ReceiveRecycle extends RecyclerView.Adapter<ReceiveRecycle.ViewHolder> {
    Activity mContext;
    ArrayList<ReceiveThanksInfo> mReceiveThanksInfo;
    private LayoutInflater layoutInflater;
    private VolleyRequest mVolleyRequest;
    GetThanksRFragment getThanksRFragment;
    /**
     * Until this is called the field stays null and the gif click listener does nothing.
     */
    public void setmThanksAcceptSpPoint(ThanksAcceptSpPoint mThanksAcceptSpPoint) {
        this.mThanksAcceptSpPoint = mThanksAcceptSpPoint;
    }

    ThanksAcceptSpPoint mThanksAcceptSpPoint;
    public ArrayList<ReceiveThanksInfo> getmReceiveThanksInfo() {
        return mReceiveThanksInfo;
    }

    /**
     * Only swaps the reference; the caller must call a notify method for the RecyclerView to
     * redraw.
     */
    public void setmReceiveThanksInfo(ArrayList<ReceiveThanksInfo> mReceiveThanksInfo) {
        this.mReceiveThanksInfo = mReceiveThanksInfo;
    }

    /**
     * The fragment is kept so the reply screen is started through it and its onActivityResult
     * receives the result.
     */
    public ReceiveRecycle(ArrayList<ReceiveThanksInfo> mReceiveThanksInfo,
                          Activity context,
                          GetThanksRFragment getThanksRFragment) {
        this.mReceiveThanksInfo = mReceiveThanksInfo;
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        // Taken once here; every bind reuses its ImageLoader.
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        this.getThanksRFragment = getThanksRFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.item_getthanks_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns null only when the list is null; a position outside the list still throws from
     * ArrayList.get. getItemCount reports 0 for a null list, so binding does not reach this with a
     * null list.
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
        // The avatar URL is stored as the view's tag before the request so each listener can
        // compare it with its own item's URL. Example: a holder bound to "a.png" is recycled and
        // rebound to "b.png" before the first response returns; the tag now reads "b.png", so the
        // late "a.png" bitmap is dropped.
        holder.iconIv.setTag(receiveThanksInfo.getProfile_img_url());
        // A null or empty URL skips the network request and shows the placeholder at once.
        if (receiveThanksInfo.getProfile_img_url() != null && !receiveThanksInfo.getProfile_img_url().equals("")) {
            imageLoader.get("https://images.example/" + receiveThanksInfo.getProfile_img_url(),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (holder.iconIv.getTag() != null) {
                                if (response.getBitmap() != null) {
                                    if (((String) holder.iconIv.getTag()).equals(receiveThanksInfo.getProfile_img_url())) {
                                        holder.iconIv.setImageBitmap(response.getBitmap());
                                    }
                                } else {
                                    if (((String) holder.iconIv.getTag()).equals(receiveThanksInfo.getProfile_img_url())) {

                                        holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (holder.iconIv.getTag() != null
                                    && ((String) holder.iconIv.getTag()).equals(receiveThanksInfo.getProfile_img_url())) {

                                holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
                            }
                        }
                    });
        } else {
            holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
        }

        // Rebuilds the image pager and dots for this item before the rest of the row is filled.
        holder.initView(receiveThanksInfo);
        // Tints the page counter's background to the theme colour.
        themeReplyBtn(holder.pirture_tv);
        holder.sendLayout.setVisibility(View.VISIBLE);
        // A reply_flg of "0" gets the plain reply image; any other value gets the themed light
        // image.
        if (receiveThanksInfo.getReply_flg().equals("0")) {
            holder.sendBtn.setImageResource(R.drawable.reply_thanks);
        } else {
            themeReplyImgBtn(holder.sendBtn);
        }
        holder.item_ibBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportingComplaintsDialog.CreateReportingDialog(mContext);
            }
        });
        holder.nameTv.setText(receiveThanksInfo.getMember_name());
        // An empty message hides the text view; otherwise the text is set first and then
        // setWebText is applied to it.
        if (receiveThanksInfo.getThanks_msg().equals(""))
            holder.thanksTv.setVisibility(View.GONE);
        else {
            holder.thanksTv.setVisibility(View.VISIBLE);
            holder.thanksTv.setText(receiveThanksInfo.getThanks_msg());
            holder.thanksTv.setWebText();
        }
        // The displayed time is built by the Utils helpers from the raw send_time string.
        holder.timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(receiveThanksInfo.getSend_time()), Utils.getTime(receiveThanksInfo.getSend_time())));
        // Same tag guard as the avatar, here for the stamp image.
        holder.tagThanksiv.setTag(receiveThanksInfo.getStamp_image_url());

        // Unlike the avatar, a failed or empty stamp response clears the image instead of showing
        // a placeholder.
        if (receiveThanksInfo.getStamp_image_url() != null
                && !receiveThanksInfo.getStamp_image_url().equals("")) {
            holder.tagThanksiv.setVisibility(View.VISIBLE);
            imageLoader.get("https://api.example/api/v3.8.0/" + receiveThanksInfo.getStamp_image_url(),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                if (receiveThanksInfo.getStamp_image_url().equals(holder.tagThanksiv.getTag()))
                                    holder.tagThanksiv.setImageBitmap(response.getBitmap());
                            } else {
                                if (receiveThanksInfo.getStamp_image_url().equals(holder.tagThanksiv.getTag()))
                                    holder.tagThanksiv.setImageDrawable(null);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (receiveThanksInfo.getStamp_image_url().equals(holder.tagThanksiv.getTag()))
                                holder.tagThanksiv.setImageDrawable(null);
                        }
                    });
        } else {
            holder.tagThanksiv.setVisibility(View.GONE);
        }
        // Tapping the message area opens the thanks record list for the sender; the name and
        // avatar open the sender's profile with the same two extras.
        holder.icon_msg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RecordThankListActivity.class);
                intent.putExtra("user_name", receiveThanksInfo.getMember_name());
                intent.putExtra("user_id", receiveThanksInfo.getFrom_id());
                mContext.startActivity(intent);
            }
        });
        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OtherPersonalActivity.class);
                intent.putExtra("user_name", receiveThanksInfo.getMember_name());
                intent.putExtra("user_id", receiveThanksInfo.getFrom_id());
                mContext.startActivity(intent);            }
        });
        holder.iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OtherPersonalActivity.class);
                intent.putExtra("user_name", receiveThanksInfo.getMember_name());
                intent.putExtra("user_id", receiveThanksInfo.getFrom_id());
                mContext.startActivity(intent);            }
        });
        // Logs a tracking event, then opens SendThanksActivity in reply mode with the sender,
        // reply flag and thanks id.
        holder.sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ThanksApplication.setTrackerSend("receive_thanks_list_reply_thanks_btn", "receive_thanks_list");
                Intent intent = new Intent(mContext, SendThanksActivity.class);
                intent.putExtra("member_id", receiveThanksInfo.getFrom_id());
                intent.putExtra("member_name", receiveThanksInfo.getMember_name());
                intent.putExtra("profile_img_url", receiveThanksInfo.getProfile_img_url());
                intent.putExtra("type", SendThanksActivity.REPLYMSG);
                intent.putExtra("reply_flg", receiveThanksInfo.getReply_flg());
                intent.putExtra("thanks_id", receiveThanksInfo.getThanks_id());
                // Started through the fragment, not mContext, so the fragment's onActivityResult
                // sees request code 2.
                getThanksRFragment.startActivityForResult(intent, 2);
            }
        });
        // A single tap on the message text opens the record list like the message area; double
        // taps are ignored.
        holder.thanksTv.setcMOnClickListener(new NewTextView.OnClickListener() {
            @Override
            public void oneClick() {
                Intent intent = new Intent(mContext, RecordThankListActivity.class);
                intent.putExtra("user_name", receiveThanksInfo.getMember_name());
                intent.putExtra("user_id", receiveThanksInfo.getFrom_id());
                mContext.startActivity(intent);
            }

            @Override
            public void doubleClick() {

            }
        });
        // The point area appears only when send_sp_point is non-null, not "0" and not empty. With
        // receive flag 0 the clickable gif is shown and the point text hidden; any other flag
        // shows the point text instead. Every branch sets both views' visibility because a
        // recycled holder may carry the previous row's state.
        if (receiveThanksInfo.getSend_sp_point() != null
                && !receiveThanksInfo.getSend_sp_point().equals("0")
                && !receiveThanksInfo.getSend_sp_point().equals("")) {
            if (receiveThanksInfo.getReceive_sp_point_flg() == 0) {
                holder.Gifview.setVisibility(View.VISIBLE);
                holder.Gifview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mThanksAcceptSpPoint != null) {
                            mThanksAcceptSpPoint.acceptSpPoint(receiveThanksInfo);
                        }
                    }
                });
                // The GifDrawable constructor can throw; the error is only printed and the gif
                // view keeps whatever drawable it had.
                try {
                    GifDrawable gifFromResource = new GifDrawable(mContext.getResources(), R.drawable.gif_receive);
                    holder.Gifview.setImageDrawable(gifFromResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.spSendLayout.setVisibility(View.GONE);
            } else {
                holder.Gifview.setVisibility(View.GONE);
                holder.spSendLayout.setVisibility(View.VISIBLE);
                holder.spSendTv.setText(receiveThanksInfo.getSend_sp_point());
            }
        } else {
            holder.Gifview.setVisibility(View.GONE);
            holder.spSendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mReceiveThanksInfo != null ? mReceiveThanksInfo.size() : 0;
    }

    /**
     * Holds one row's views plus the image pager state rebuilt by initView on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView iconIv;
        TextView nameTv;
        TextView timeTv;
        LinearLayout icon_msg_layout;
        NewTextView thanksTv;
        RelativeLayout sendLayout;
        ImageButton sendBtn, item_ibBtn;// 送信
        ImageView tagThanksiv;
        // 图片部分
        ViewPager mViewPager;
        LinearLayout tagLayout;
        TextView pirture_tv;
        RelativeLayout viewPagerRl;
        /**
         * Index of the page shown, kept in step with the pager by setPageCurrentIntem.
         */
        private int currentPage = 0;
        GifImageView Gifview;
        LinearLayout spSendLayout;
        TextView spSendTv;

        ArrayList<View> viewsList; // 用于存放图片的view
        ArrayList<ImageView> icomImgList; // 用于存放小点的ImageView集合
        /**
         * URL list of the bound item, shared with the click listeners and setPageCurrentIntem;
         * never null after initView.
         */
        ArrayList<String> imageList;

        public ViewHolder(View itemView) {
            super(itemView);
            iconIv = (CircularImageView) itemView.findViewById(R.id.iv_icon);
            nameTv = (TextView) itemView.findViewById(R.id.tv_assistant_name);
            timeTv = (TextView) itemView.findViewById(R.id.tv_send_time);
            tagThanksiv = (ImageView) itemView.findViewById(R.id.iv_send_thanks_icon);
            thanksTv = (NewTextView) itemView.findViewById(R.id.tv_send_thanks);
            icon_msg_layout = (LinearLayout) itemView.findViewById(R.id.icon_msg_layout);
            sendBtn = (ImageButton) itemView.findViewById(R.id.send_btn);
            sendLayout = (RelativeLayout) itemView.findViewById(R.id.rl_send_thanks_layout);
            item_ibBtn = (ImageButton) itemView.findViewById(R.id.item_ib);
            // The report button is made visible for every row of this list.
            item_ibBtn.setVisibility(View.VISIBLE);

            mViewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            pirture_tv = (TextView) itemView.findViewById(R.id.pirture_tv);
            viewPagerRl = (RelativeLayout) itemView.findViewById(R.id.viewPager_rl);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
            Gifview = (GifImageView) itemView.findViewById(R.id.gif);
            spSendLayout = (LinearLayout) itemView.findViewById(R.id.ll_send_spoint);
            spSendTv = (TextView) itemView.findViewById(R.id.tv_sp_send);
        }

        /**
         * Takes the row's ImageUrlInfo, clears old dots and replaces a null URL list with an empty
         * one so the loop and setPageCurrentIntem can use its size. One ImageView per URL is
         * built, plus one dot each when there is more than one image. The pager then gets a new
         * adapter, the page saved in showIndex is restored, and a listener writes later page
         * changes back to showIndex so the page survives recycling.
         */
        void initView(final ImageUrlInfo receiveThanksInfo) {
            tagLayout.removeAllViews();
            imageList = receiveThanksInfo.getImgUrlList();
            if (imageList != null && imageList.size() != 0) {
                viewPagerRl.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);

            } else {
                viewPagerRl.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                if (imageList == null) {
                    imageList = new ArrayList<String>();
                }
            }
            viewsList = new ArrayList<View>();
            icomImgList = new ArrayList<ImageView>();
            for (int i = 0; i < imageList.size(); i++) {
                View view = null;
                final ImageView imageView = new ImageView(mContext);

                view = imageView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Passes the whole URL list and this image's index so the viewer opens on
                        // the tapped image.
                        Intent intent = new Intent(mContext, ImageShowActivity.class);
                        intent.putExtra("img_url", imageList);
                        intent.putExtra("img_index", finalI);
                        mContext.startActivity(intent);
                    }
                });
                ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();
                // Resource ids of 0 mean Volley's listener sets no placeholder or error image;
                // these ImageViews are new on each bind, so a late response only reaches a
                // discarded view.
                imageLoader.get("https://images.example/" + imageList.get(i),
                        ImageLoader.getImageListener(imageView, 0, 0));
                viewsList.add(view);

                ImageView point = null;
                // A single image gets no dots. Dots are 5dp squares with a 5dp right margin on all
                // but the last; with 3 images dots 0 and 1 get the margin and dot 2 does not.
                if (imageList.size() != 1) {
                    // 初始化指示小圆点图片
                    point = new ImageView(mContext);
                    point.setImageResource(R.drawable.top_point);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5));
                    if (i != imageList.size() - 1) {
                        params.rightMargin = DensityUtil.dip2px(mContext, 5);
                    }
                    // 向布局中添加指示小圆点
                    tagLayout.addView(point, params);
                    // 保存指示图片资源
                    icomImgList.add(point);
                    // Visibility is reset on every pass, so the last pass decides it, which
                    // depends only on the list size.
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);

                }
            }
            // The old listener still points at the previous item; removing it before
            // setCurrentItem stops the restore from writing this page into that item's showIndex.
            mViewPager.setOnPageChangeListener(null);
            mViewPager.setAdapter(new CPagerAdapter(viewsList));
            setPageCurrentIntem(receiveThanksInfo.showIndex);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // 对应的设置当前选项图片
                    setPageCurrentIntem(position);
                    receiveThanksInfo.showIndex = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }

        //对应的设置当前选项图片
        void setPageCurrentIntem(int indeces) {
            // Moves the pager and updates the counter and dots. Addition runs left to right before
            // the string join, so index 1 of 3 images shows "2 / 3". With one image the counter is
            // made INVISIBLE, keeping its space; otherwise only the current dot is enabled and the
            // rest disabled.
            currentPage = indeces;
            mViewPager.setCurrentItem(indeces);
            if (imageList.size() == 1) {
                pirture_tv.setVisibility(View.INVISIBLE);
            } else {
                pirture_tv.setVisibility(View.VISIBLE);
                pirture_tv.setText(currentPage + 1 + " / " + imageList.size());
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
     * With theme info, ThemeTool sets the image from the theme's reply-button URL, passing the
     * light drawable for both fallback ids; without it the light drawable is set directly.
     */
    void themeReplyImgBtn(ImageButton imageButton) {
        final ThemeTool themeTool = ThanksApplication.getThemeTool();
        if (themeTool != null && themeTool.getThemeInfo() != null) {
            themeTool.dynamicAddSkinEnableViewBySrc(themeTool.getThemeInfo().getIcon_reply_thanks_btn_img_url(),
                    imageButton,
                    R.drawable.reply_thanks_light,
                    R.drawable.reply_thanks_light);
        } else
            imageButton.setImageResource(R.drawable.reply_thanks_light);
    }

    /**
     * Requires the view's background to be a GradientDrawable or the cast throws. A theme colour
     * code is parsed with Color.parseColor, so it must be in a format that method accepts; an
     * empty code falls back to the green button colour, and no theme at all makes the background
     * transparent.
     */
    void themeReplyBtn(View view) {
        final ThemeTool themeTool = ThanksApplication.getThemeTool();
        if (themeTool != null && themeTool.getThemeInfo() != null) {
            if (themeTool.getThemeInfo().getTheme_color_code() != null
                    &&
                    !themeTool.getThemeInfo().getTheme_color_code().equals("")) {
                GradientDrawable myGrad = (GradientDrawable) view.getBackground();
                int color = Color.parseColor(themeTool.getThemeInfo().getTheme_color_code());
                myGrad.setColor(color);
                view.setBackground(myGrad);
            } else {
                GradientDrawable myGrad = (GradientDrawable) view.getBackground();
                int color = mContext.getResources().getColor(R.color.green_btn_color);
                myGrad.setColor(color);
                view.setBackground(myGrad);
            }
        } else {
            GradientDrawable myGrad = (GradientDrawable) view.getBackground();
            int color = Color.TRANSPARENT;
            myGrad.setColor(color);
            view.setBackground(myGrad);
        }
    }

}
