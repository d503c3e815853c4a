/*
 * Binds a list of diary entries to RecyclerView rows, one inflated layout per row. Each row has an
 * author avatar, name and time, an optional stamp icon, text, either a swipeable picture pager or
 * a video thumbnail, a thanks button styled by a colour flag, a thanks summary, an optional
 * recipient and an optional point reward. Images load asynchronously through Volley's ImageLoader,
 * and each target view's tag is checked before a late response is applied. Every click in a row is
 * routed through one listener to an OnClickHander, which the owner must set with
 * setmOnClickHander; until then those clicks do nothing.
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
import me.jalvator.thanks.activity.video.VideoShowActivity;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.ImageUrlInfo;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.DensityUtil;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.NewTextView;
import me.jalvator.thanks.widget.ReportingComplaintsDialog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The adapter reads the list it was given directly. onBindViewHolder rebuilds every view state of
 * a holder, showing and hiding sections both ways, so a recycled row never keeps values from its
 * previous item.
 */
public class DiaryRAdapter extends RecyclerView.Adapter<DiaryRAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<DiaryInfo> mDiaryInfo;
    private VolleyRequest mVolleyRequest;
    private Activity mActivity;
    private OnClickHander mOnClickHander;

    /**
     * Selects how the complain button behaves. Zero, the default, always opens the reporting
     * dialog; any other value lets the handler take complaints on matching entries.
     */
    private int iFlag = 0;

    /**
     * The inflater comes from the activity, and the VolleyRequest supplies the loader for avatars
     * and stamps. iFlag stays 0.
     */
    public DiaryRAdapter(ArrayList<DiaryInfo> mDiaryInfo, Activity mActivity, VolleyRequest mVolleyRequest) {
        this.mDiaryInfo = mDiaryInfo;
        this.mActivity = mActivity;
        mInflater = mActivity.getLayoutInflater();
        this.mVolleyRequest = mVolleyRequest;
    }

    /**
     * Same as the three-argument constructor, then sets the complain mode described at iFlag.
     */
    public DiaryRAdapter(ArrayList<DiaryInfo> mDiaryInfo, Activity mActivity, VolleyRequest mVolleyRequest, int iFlag) {
        this(mDiaryInfo, mActivity, mVolleyRequest);
        this.iFlag = iFlag;
    }

    public void setmOnClickHander(OnClickHander mOnClickHander) {
        this.mOnClickHander = mOnClickHander;
    }

    public ArrayList<DiaryInfo> getmDiaryInfo() {
        return mDiaryInfo;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter itself before the RecyclerView
     * shows the new list.
     */
    public void setmDiaryInfo(ArrayList<DiaryInfo> mDiaryInfo) {
        this.mDiaryInfo = mDiaryInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_diarylist_r_layout, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Returns null when no list is set. Otherwise ArrayList.get applies, so an index outside
     * 0..size-1 throws.
     */
    public Object getItem(int position) {
        if (mDiaryInfo != null) {
            return mDiaryInfo.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The entry is captured as final so the image callbacks and click listeners made in this
        // bind keep referring to this item, even after the holder is rebound.
        final DiaryInfo tDiaryInfo = (DiaryInfo) getItem(position);
        // Avatars, stamp and recipient images use the loader from the VolleyRequest passed in. The
        // video thumbnail and pager pictures use the application-wide loader.
        ImageLoader imageLoader = mVolleyRequest.getImageLoader();
        // the tag guards against a recycled holder receiving a stale image
        holder.iconView.setTag(tDiaryInfo.getProfile_img_url());
        // Both null and "" skip the network request and show the default thumbnail straight away.
        if (tDiaryInfo.getProfile_img_url() != null && !tDiaryInfo.getProfile_img_url().equals("")) {
            imageLoader.get("https://img.service.example/" + tDiaryInfo.getProfile_img_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (holder.iconView.getTag() != null) {
                        // Volley calls onResponse immediately with a null bitmap when the image is
                        // not cached, then again once it has loaded. The placeholder set here
                        // therefore shows while the load is in flight and is replaced when the
                        // bitmap arrives.
                        if (response.getBitmap() != null) {
                            if (holder.iconView.getTag().equals(tDiaryInfo.getProfile_img_url()))
                                holder.iconView.setImageBitmap(response.getBitmap());
                        } else {
                            if (holder.iconView.getTag().equals(tDiaryInfo.getProfile_img_url()))
                                holder.iconView.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (holder.iconView.getTag() != null) {
                        if (holder.iconView.getTag().equals(tDiaryInfo.getProfile_img_url()))
                            holder.iconView.setImageResource(R.drawable.ic_user_thumnail);
                    }
                }
            });
        } else {
            holder.iconView.setImageResource(R.drawable.ic_user_thumnail);
        }
        holder.nameTV.setText(tDiaryInfo.getMember_name());
        // With no insert time the text is cleared rather than left as it was, so a recycled row
        // cannot show another entry's time.
        if (!Utils.isStringNULL(tDiaryInfo.getInsert_time())) {
            holder.timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(tDiaryInfo.getInsert_time()), Utils.getTime(tDiaryInfo.getInsert_time())));
        } else {
            holder.timeTv.setText("");
        }
        holder.diaryIconIv.setTag(tDiaryInfo.getStamp_image_url());
        if (tDiaryInfo.getStamp_image_url() != null && !tDiaryInfo.getStamp_image_url().equals("")) {
            holder.diaryIconIv.setVisibility(View.VISIBLE);
            // Clearing the drawable before the request keeps the previous item's stamp from
            // showing while this one loads. On error the view simply stays empty.
            holder.diaryIconIv.setImageDrawable(null);
            imageLoader.get("https://api.service.example/api/v3.8.0/" + tDiaryInfo.getStamp_image_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    if (response.getBitmap() != null && holder.diaryIconIv.getTag() != null)
                        if (holder.diaryIconIv.getTag().equals(tDiaryInfo.getStamp_image_url())) {
                            holder.diaryIconIv.setImageBitmap(response.getBitmap());
                        }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } else {
            holder.diaryIconIv.setVisibility(View.GONE);
        }
        if (Utils.isStringNULL(tDiaryInfo.getDiary_contents())) {
            holder.diaryTv.setVisibility(View.GONE);
        } else {
            holder.diaryTv.setVisibility(View.VISIBLE);
            holder.diaryTv.setText(tDiaryInfo.getDiary_contents());
            holder.diaryTv.setWebText();
        }
        // A media type of 1 shows the picture pager. Any other value shows the video thumbnail,
        // which opens the video screen with the full video path when tapped.
        if (tDiaryInfo.getMedia_type() == 1) {
            // Passing the entry as an ImageUrlInfo means DiaryInfo must be that type. The pager
            // also writes the viewed page back into this same object.
            holder.initView(tDiaryInfo);
            themeReplyBtn(holder.pirture_tv);
            holder.mediasLayout.setVisibility(View.GONE);
            holder.pirturesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mediasLayout.setVisibility(View.VISIBLE);
            holder.pirturesLayout.setVisibility(View.GONE);
            holder.media_iv.setTag(tDiaryInfo.getThumb_url());
            // The thumbnail is cleared and tagged before loading, so only a response for this
            // entry's thumbnail is drawn into the reused view.
            holder.media_iv.setImageDrawable(null);
            KLog.e("https://img.service.example/" + tDiaryInfo.getThumb_url());
            ThanksApplication.getVolleyRequest().getImageLoader().get("https://img.service.example/" + tDiaryInfo.getThumb_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    if (response.getBitmap() != null && holder.media_iv.getTag() != null) {
                        if (holder.media_iv.getTag().equals(tDiaryInfo.getThumb_url()))
                            holder.media_iv.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // A fresh listener is attached on every bind so the click opens the video of the item
            // now shown, not of an earlier one.
            holder.mediasLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, VideoShowActivity.class);
                    intent.putExtra("Media_path", "https://videos.storage.example/" + tDiaryInfo.getVideo_url());
                    mActivity.startActivity(intent);
                }
            });
        }

        // The thanks colour flag indexes both colorInt and drawableInt, which hold nine entries
        // each, so it must lie in 0..8. Only flag 1 can take the theme colour and the skin image,
        // and only when a non-empty theme colour code exists; otherwise the table entries are
        // used.
        if (tDiaryInfo.getThanks_cnt_color_flg() == 1) {
            ThemeTool tool = ThanksApplication.getThemeTool();
            if (tool != null && tool.getThemeInfo() != null && tool.getThemeInfo().getTheme_color_code() != null
                    && !tool.getThemeInfo().getTheme_color_code().equals("")) {
                holder.likeTv.setTextColor(Color.parseColor(tool.getThemeInfo().getTheme_color_code()));
                // The same drawableInt entry is passed for both resource arguments, so flag 1
                // gives thanksbtn_a in either state.
                tool.dynamicAddSkinEnableViewBySrc(tool.getThemeInfo().getIcon_diary_thanks_btn_img_url(), holder.likeIB, drawableInt[tDiaryInfo.getThanks_cnt_color_flg()], drawableInt[tDiaryInfo.getThanks_cnt_color_flg()]);
            } else {
                holder.likeTv.setTextColor(mActivity.getResources().getColor(colorInt[tDiaryInfo.getThanks_cnt_color_flg()]));
                holder.likeIB.setImageResource(drawableInt[tDiaryInfo.getThanks_cnt_color_flg()]);
            }
        } else {
            holder.likeTv.setTextColor(mActivity.getResources().getColor(colorInt[tDiaryInfo.getThanks_cnt_color_flg()]));
            holder.likeIB.setImageResource(drawableInt[tDiaryInfo.getThanks_cnt_color_flg()]);
        }

        // The shadow background appears only for flag 0. Every other flag makes it transparent,
        // and both cases are set explicitly because holders are reused.
        if (tDiaryInfo.getThanks_cnt_color_flg() != 0)
            holder.likeIBShadow.setBackgroundColor(Color.TRANSPARENT);
        else {
            holder.likeIBShadow.setBackgroundResource(R.drawable.shape_shadow_bg);
        }
        if (tDiaryInfo.getThanks_cnt_color_flg() == 0) {
            holder.likeTv.setText(mActivity.getText(R.string.sendmsg_btn));
        } else {
            holder.likeTv.setText(mActivity.getText(R.string.app_name));
        }

        // A single listener serves all clickable views in the row and chooses its action by view
        // id. It is created per bind so it captures the current entry. With no handler set it
        // returns at once, so no click in the row does anything.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (mOnClickHander == null)
                    return;
                // Both the avatar and the author name open the author's page, passing the author's
                // name and id along with the diary id.
                if (id == R.id.iv_icon || id == R.id.tv_assistant_name) {
                    mOnClickHander.goPersonal(mActivity, tDiaryInfo.getMember_name(), tDiaryInfo.getMember_id(), tDiaryInfo.getDiary_id());
                } else if (id == R.id.ll_like_layout) {
                    mOnClickHander.goLikeList(mActivity, tDiaryInfo.getMember_id(), tDiaryInfo.getDiary_id(), tDiaryInfo.getThanks_cnt_color_flg());
                } else if (id == R.id.ib_complain) {
                    // With iFlag 0 the reporting dialog always opens. Otherwise the handler
                    // receives the complaint only when the entry's member id equals the stored
                    // "key_member_id"; any other entry still opens the dialog.
                    if (iFlag == 0) {
                        ReportingComplaintsDialog.CreateReportingDialog(mActivity);
                    } else {
                        if (tDiaryInfo.getMember_id().equals(ThanksApplication.getConfigInfo().getString("key_member_id"))) {
                            mOnClickHander.complain(tDiaryInfo);
                        } else {
                            ReportingComplaintsDialog.CreateReportingDialog(mActivity);
                        }
                    }
                } else if (id == R.id.IB_diary_like || id == R.id.tv_diary_like) {
                    // Both the thanks button and its label send the same message request, with an
                    // empty text argument and a fixed 2.
                    mOnClickHander.sendDiaryMsg(mActivity, tDiaryInfo.getMember_id(),
                            tDiaryInfo.getMember_name(), "", 2, tDiaryInfo.getDiary_id());
                } else if (id == R.id.iv_share_other) {
                    mOnClickHander.shareOther(tDiaryInfo);
                } else if (id == R.id.gif) {
                    mOnClickHander.acceptSpPoint(tDiaryInfo);
                } else if (id == R.id.tv_send_member_name || id == R.id.iv_send_icon) {
                    mOnClickHander.goPersonal(mActivity, tDiaryInfo.getTo_member_name(), tDiaryInfo.getTo_member_id(), tDiaryInfo.getDiary_id());
                }
            }
        };
        holder.iconView.setOnClickListener(clickListener);
        holder.nameTV.setOnClickListener(clickListener);
        holder.likeTv.setOnClickListener(clickListener);
        holder.complainIB.setOnClickListener(clickListener);
        holder.likeIB.setOnClickListener(clickListener);
        holder.shareOther.setOnClickListener(clickListener);

        // The thanks count is compared as a string. "0" hides the summary, "1" uses the
        // single-thanker text, and any other value formats like_more with the count; for "5" the
        // line is the first thanker's name followed by like_more formatted with "5".
        if (tDiaryInfo.getThanks_cnt().equals("0")) {
            holder.likeLayout.setVisibility(View.GONE);
        } else {
            holder.likeLayout.setVisibility(View.VISIBLE);
            if (tDiaryInfo.getThanks_cnt().equals("1")) {
                holder.firstTv.setText(tDiaryInfo.getFirst_thanks_name() + mActivity.getText(R.string.like_only_one));
            } else {
                holder.firstTv.setText(tDiaryInfo.getFirst_thanks_name() + mActivity.getString(R.string.like_more, tDiaryInfo.getThanks_cnt()));
            }
            // The summary row gets the shared listener only when it is visible. A click on it
            // reaches goLikeList with the entry's colour flag.
            holder.likeLayout.setOnClickListener(clickListener);
            // The first thanker avatar is tagged with its path before loading. The callbacks
            // compare in the order path.equals(tag), and the path is known to be non-empty inside
            // this branch.
            holder.firstIv.setTag(tDiaryInfo.getFirst_thanks_avatar());
            if (tDiaryInfo.getFirst_thanks_avatar() != null && !tDiaryInfo.getFirst_thanks_avatar().equals("")) {
                imageLoader.get("https://img.service.example/" + tDiaryInfo.getFirst_thanks_avatar(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            if (tDiaryInfo.getFirst_thanks_avatar().equals(holder.firstIv.getTag()))
                                holder.firstIv.setImageBitmap(response.getBitmap());
                        } else {
                            if (tDiaryInfo.getFirst_thanks_avatar().equals(holder.firstIv.getTag()))
                                holder.firstIv.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (tDiaryInfo.getFirst_thanks_avatar().equals(holder.firstIv.getTag()))
                            holder.firstIv.setImageResource(R.drawable.ic_user_thumnail);
                    }
                });
            } else {
                holder.firstIv.setImageResource(R.drawable.ic_user_thumnail);
            }
        }

        //thanks to
        if (tDiaryInfo.getTo_member_id() == null || tDiaryInfo.getTo_member_id().equals("")) {
            // With no recipient id, both the recipient name and its avatar are hidden. Their click
            // listeners are still attached below but cannot be reached while the views are gone.
            holder.sendMemberNameTv.setVisibility(View.GONE);
            holder.iv_send_icon.setVisibility(View.GONE);
        } else {
            holder.sendMemberNameTv.setVisibility(View.VISIBLE);
            // The recipient label is the recipient's name followed by the "to" string resource.
            holder.sendMemberNameTv.setText(tDiaryInfo.getTo_member_name() + mActivity.getString(R.string
                    .to));
            holder.iv_send_icon.setVisibility(View.VISIBLE);
            holder.iv_send_icon.setTag(tDiaryInfo.getTo_avatar_url());
            if (tDiaryInfo.getTo_avatar_url() != null && !tDiaryInfo.getTo_avatar_url().equals("")) {
                imageLoader.get("https://img.service.example/" + tDiaryInfo.getTo_avatar_url(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null && holder.iv_send_icon.getTag() != null)
                            if (holder.iv_send_icon.getTag().equals(tDiaryInfo.getTo_avatar_url()))
                                holder.iv_send_icon.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (tDiaryInfo.getTo_avatar_url().equals(holder.iv_send_icon.getTag()))
                            holder.iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
                    }
                });
            } else {
                holder.iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
            }
        }
        // The recipient name and avatar open the recipient's page rather than the author's, using
        // the to_member fields in the shared listener.
        holder.sendMemberNameTv.setOnClickListener(clickListener);
        holder.iv_send_icon.setOnClickListener(clickListener);

        //send spoint
        if (tDiaryInfo.getSend_sp_point() == null || tDiaryInfo.getSend_sp_point().equals("0") || tDiaryInfo.getSend_sp_point().equals("")) {
            // A point value of null, "" or "0" hides both the claim animation and the amount row.
            holder.Gifview.setVisibility(View.GONE);
            holder.spSendLayout.setVisibility(View.GONE);
        } else {
            // Receivable flag 0 shows the animated claim button, whose click goes to
            // acceptSpPoint. Any other flag shows the point amount as text instead.
            if (tDiaryInfo.getReceivable_flg() == 0) {//可领取
                holder.Gifview.setVisibility(View.VISIBLE);
                holder.Gifview.setOnClickListener(clickListener);
                // GifDrawable reads the resource when it is built and can throw. The exception is
                // only printed, and the view keeps whatever drawable it had.
                try {
                    GifDrawable gifFromResource = new GifDrawable(mActivity.getResources(), R.drawable.gif_receive);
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
        }
    }

    /**
     * Text colours for the thanks label, indexed by the entry's thanks colour flag. Index 0 is the
     * colour used when the entry has no flag.
     */
    public static final int colorInt[] = {R.color.like_color, R.color.diary_0, R.color.diary_1, R.color.diary_2,
            R.color.diary_3, R.color.diary_4, R.color.diary_5, R.color.diary_6, R.color.diary_7};

    /**
     * Thanks button images indexed by the same flag. It must stay the same length as colorInt
     * because one value indexes both.
     */
    private final int drawableInt[] = {R.drawable.thanksbtn, R.drawable.thanksbtn_a, R.drawable.thanksbtn_b,
            R.drawable.thanksbtn_c, R.drawable.thanksbtn_d, R.drawable.thanksbtn_e, R.drawable.thanksbtn_f, R.drawable
            .thanksbtn_g, R.drawable.thanksbtn_h};

    /**
     * A null list counts as empty, so a list-less adapter shows no rows instead of failing.
     */
    @Override
    public int getItemCount() {
        if (mDiaryInfo != null) {
            return mDiaryInfo.size();
        }
        return 0;
    }

    /**
     * Recolours the background of the given view with the theme colour code when a non-empty one
     * exists, or with green_btn_color otherwise. The background must be a GradientDrawable or the
     * cast throws ClassCastException.
     */
    void themeReplyBtn(View v) {
        ThemeTool tool = ThanksApplication.getThemeTool();
        if (tool != null && tool.getThemeInfo() != null && tool.getThemeInfo().getTheme_color_code() != null
                && !tool.getThemeInfo().getTheme_color_code().equals("")) {
            GradientDrawable gradientDrawable = (GradientDrawable) v.getBackground();
            gradientDrawable.setColor(Color.parseColor(tool.getThemeInfo().getTheme_color_code()));
            v.setBackground(gradientDrawable);
        } else {
            GradientDrawable gradientDrawable = (GradientDrawable) v.getBackground();
            gradientDrawable.setColor(mActivity.getResources().getColor(R.color.green_btn_color));
            v.setBackground(gradientDrawable);
        }
    }

    /**
     * Finds each row view once at creation. It also holds the pager state of the row it is
     * showing: the image paths, the page views, the indicator dots and the current page.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CircularImageView iconView;
        TextView nameTV;
        TextView timeTv;
        ImageView diaryIconIv;
        NewTextView diaryTv;
        ImageButton likeIB;
        ImageButton likeIBShadow;
        TextView likeTv;
        ImageButton complainIB;
        ViewPager mViewPager;
        TextView pirture_tv;
        RelativeLayout viewPagerRl;
        LinearLayout tagLayout;
        LinearLayout pirturesLayout;
        RelativeLayout mediasLayout;
        ImageView media_iv;
        LinearLayout likeLayout;
        CircularImageView firstIv;
        TextView firstTv;
        ImageView shareOther;
        CircularImageView iv_send_icon;
        TextView sendMemberNameTv;

        GifImageView Gifview;
        LinearLayout spSendLayout;
        TextView spSendTv;

        /**
         * Index of the page shown in the pager. It is kept in step with the ViewPager by
         * setPageCurrentIntem.
         */
        private int currentPage = 0;
        ArrayList<String> imageList;
        ArrayList<View> viewsList;
        ArrayList<ImageView> icomImgList;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (CircularImageView) itemView.findViewById(R.id.iv_icon);
            nameTV = (TextView) itemView.findViewById(R.id.tv_assistant_name);
            timeTv = (TextView) itemView.findViewById(R.id.tv_diary_time);
            diaryIconIv = (ImageView) itemView.findViewById(R.id.iv_diary_icon);
            diaryTv = (NewTextView) itemView.findViewById(R.id.tv_send_diary);
            likeIB = (ImageButton) itemView.findViewById(R.id.IB_diary_like);
            likeIBShadow = (ImageButton) itemView.findViewById(R.id.IB_diary_like_shadow);
            likeTv = (TextView) itemView.findViewById(R.id.tv_diary_like);
            complainIB = (ImageButton) itemView.findViewById(R.id.ib_complain);
            mViewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            pirture_tv = (TextView) itemView.findViewById(R.id.pirture_tv);
            viewPagerRl = (RelativeLayout) itemView.findViewById(R.id.viewPager_rl);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
            pirturesLayout = (LinearLayout) itemView.findViewById(R.id.pirtures_layout);
            mediasLayout = (RelativeLayout) itemView.findViewById(R.id.media_layout);
            media_iv = (ImageView) itemView.findViewById(R.id.media_iv);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_layout);
            firstIv = (CircularImageView) itemView.findViewById(R.id.iv_first_icon);
            firstTv = (TextView) itemView.findViewById(R.id.tv_first_msg);
            shareOther = (ImageView) itemView.findViewById(R.id.iv_share_other);
            iv_send_icon = (CircularImageView) itemView.findViewById(R.id.iv_send_icon);
            sendMemberNameTv = (TextView) itemView.findViewById(R.id.tv_send_member_name);
            Gifview = (GifImageView) itemView.findViewById(R.id.gif);
            spSendLayout = (LinearLayout) itemView.findViewById(R.id.ll_send_spoint);
            spSendTv = (TextView) itemView.findViewById(R.id.tv_sp_send);
        }

        /**
         * Rebuilds the pager and its dots from the entry's image paths on every bind. An empty or
         * null list hides the pager and the dots, and a null list becomes an empty list so later
         * size checks work. Each path gets a centre-cropped ImageView that opens the full image
         * viewer at its index. Dots appear only when there is more than one image; with 3 images
         * the first two dots get a 5dp right margin and the last gets none.
         */
        void initView(final ImageUrlInfo receiveThanksInfo) {

            // Removing the old dots first stops them from piling up when the holder is reused for
            // another entry.
            tagLayout.removeAllViews();

            imageList = receiveThanksInfo.getImgUrlList();
            if (imageList == null || imageList.size() == 0) {
                viewPagerRl.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                if (imageList == null)
                    imageList = new ArrayList<>();
            } else {
                viewPagerRl.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);
            }
            viewsList = new ArrayList<>();
            icomImgList = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                final ImageView iv = new ImageView(mActivity);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int index = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, ImageShowActivity.class);
                        intent.putExtra("img_url", imageList);
                        intent.putExtra("img_index", index);
                        mActivity.startActivity(intent);
                    }
                });
                // getImageListener with 0 and 0 sets no default or error image, so a page stays
                // blank until its bitmap arrives.
                ThanksApplication.getVolleyRequest().getImageLoader().get("https://img.service.example/" + imageList.get(i),
                        ImageLoader.getImageListener(iv, 0, 0));
                viewsList.add(iv);
                if (imageList.size() != 1) {
                    ImageView iconIv = new ImageView(mActivity);
                    iconIv.setImageResource(R.drawable.top_point);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 5.0F), DensityUtil.dip2px(mActivity, 5.0F));
                    if (i != imageList.size() - 1)
                        params.rightMargin = DensityUtil.dip2px(mActivity, 5.0F);
                    tagLayout.addView(iconIv, params);
                    icomImgList.add(iconIv);
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
            }
            // The previous listener is detached before the new adapter and page are set. Otherwise
            // the last bind's listener could react to setCurrentItem and write this page into the
            // old entry's showIndex.
            mViewPager.setOnPageChangeListener(null);
            mViewPager.setAdapter(new CPagerAdapter(viewsList));
            // Restores the page saved on the entry, so a row scrolled away and rebound reopens on
            // the picture last viewed.
            setPageCurrentIntem(receiveThanksInfo.showIndex);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int index, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    setPageCurrentIntem(index);
                    // Saves the selected page into the entry so it survives recycling; this is the
                    // value read back by initView.
                    receiveThanksInfo.showIndex = index;
                }

            });
        }

        /**
         * Moves the pager and updates the counter and dots. A single image hides the counter while
         * keeping its space. Otherwise index 1 of 3 images shows "2 / 3", and only the second dot
         * is enabled, so the dot's drawable can reflect its enabled state.
         */
        void setPageCurrentIntem(int currentIntem) {
            currentPage = currentIntem;
            mViewPager.setCurrentItem(currentPage);
            if (imageList.size() == 1) {
                pirture_tv.setVisibility(View.INVISIBLE);
            } else {
                pirture_tv.setVisibility(View.VISIBLE);
                pirture_tv.setText((currentPage + 1) + " / " + imageList.size());
                for (int i = 0; i < icomImgList.size(); i++) {
                    ImageView iv = icomImgList.get(i);
                    if (i == currentPage) {
                        iv.setEnabled(true);
                    } else {
                        iv.setEnabled(false);
                    }
                }
            }
        }
    }
}
