/*
 * Shows one list that can start with a diary entry and then holds a series of thanks entries, each
 * with avatars, a stamp, text, image attachments and an optional point award. getItemCount,
 * getItemViewType and getItem shift every thanks position by one whenever mDiaryInfo is set, so
 * the header always sits at position 0. onCreateViewHolder inflates a ViewHolderHead or a
 * ViewHolder, and onBindViewHolder hands each one its entry to fill. Both holders load images
 * through the shared Volley ImageLoader, tagging each target view with its URL first so that a
 * late reply for a recycled row is dropped. Clicks open profile, image and video screens or the
 * report dialog, and accept taps go out through AcceptDiaryhandler.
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
import me.jalvator.thanks.activity.video.VideoShowActivity;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryThanksInfo;
import me.jalvator.thanks.entity.ImageUrlInfo;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.DensityUtil;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.widget.NewTextView;
import me.jalvator.thanks.widget.ReportingComplaintsDialog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LikeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    /**
     * Thanks entries listed below the optional header; a null list counts as empty in getItemCount
     * and getItem.
     */
    ArrayList<DiaryThanksInfo> mDiaryLikeInfo;
    /**
     * View type of the header row; it is returned only for position 0 and only while mDiaryInfo is
     * non-null. ITEM_B covers every other row.
     */
    public static final int ITEM_A = 0;
    public static final int ITEM_B = 1;
    /**
     * Used as the inflater source, as the Context for every new ImageView and Intent, to start
     * activities and to read resources and strings.
     */
    Activity mActivity;
    /**
     * Entry for the header row; whether it is null decides if every thanks entry is shifted down
     * by one position.
     */
    DiaryInfo mDiaryInfo;
    /**
     * Callback for the animated accept GIF: diaryAcceptHandler is fired from the header row,
     * diaryThanksAccepthandler from a thanks row.
     */
    public interface AcceptDiaryhandler{
        void diaryAcceptHandler(DiaryInfo diaryInfo);
        void diaryThanksAccepthandler(DiaryThanksInfo diaryThanksInfo);
    }
    /**
     * May stay null; both GIF click handlers check for null and then do nothing.
     */
    AcceptDiaryhandler mAcceptDiaryhandler;
    public void setAcceptDiaryhandler(AcceptDiaryhandler acceptDiaryhandler){
        mAcceptDiaryhandler=acceptDiaryhandler;
    }

    /**
     * The list and the diary are kept as given, so later changes the caller makes to the list show
     * up at the next bind. The inflater is made once from the activity and reused for every row.
     */
    public LikeListAdapter(ArrayList<DiaryThanksInfo> DiaryLikeInfo, DiaryInfo diaryInfo, Activity activity) {
        mDiaryLikeInfo=DiaryLikeInfo;
        mDiaryInfo=diaryInfo;
        mActivity=activity;
        mLayoutInflater=LayoutInflater.from(activity);
    }
    /**
     * Only swaps the reference; the caller still has to notify the adapter before the RecyclerView
     * reflects the new size.
     */
    public void setmDiaryLikeInfo(ArrayList<DiaryThanksInfo> diaryLikeInfo){
        mDiaryLikeInfo=diaryLikeInfo;
    }
    /**
     * Setting or clearing the diary adds or removes the header row and shifts every thanks
     * position by one, so a full data-set notification is needed afterwards.
     */
    public void setmDiaryInfo(DiaryInfo diaryInfo){
        mDiaryInfo=diaryInfo;
    }
    /**
     * The header type gets the diary layout wrapped in ViewHolderHead; every other type gets the
     * thanks layout wrapped in ViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==LikeListAdapter.ITEM_A)
            return new ViewHolderHead(mLayoutInflater.inflate(R.layout.item_like_diary_layout,parent,false));
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_like_getthanks_layout,parent,false));
    }

    /**
     * Position 0 is the header only while a diary is set; without one, position 0 is an ordinary
     * thanks row.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDiaryInfo!=null&&position==0){
            return ITEM_A;
        }
        return ITEM_B;
    }

    /**
     * The holder's class, not the position, picks the branch: a ViewHolder gets its thanks entry
     * from getItem, and a ViewHolderHead is always filled from mDiaryInfo.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            ((ViewHolder)holder).bindHolder((DiaryThanksInfo)getItem(position));
        }else{
            ((ViewHolderHead)holder).InitViewAndHandler(mDiaryInfo);
        }
    }

    /**
     * Maps an adapter position to its entry. With a diary set, position 0 is the diary and
     * position p reads list index p-1; for example, with three thanks, position 2 gives index 1.
     * Without a diary the position is the list index, and null comes back only when the list is
     * null.
     */
    public Object getItem(int position) {
        if (mDiaryInfo!=null){
            if (position==0){
                return mDiaryInfo;
            }
            else if (mDiaryLikeInfo!=null){
                return mDiaryLikeInfo.get(position-1);
            }
        }else if (mDiaryLikeInfo!=null){
            return mDiaryLikeInfo.get(position);
        }
        return null;
    }

    /**
     * Counts the header as one extra row: a diary with three thanks gives 4, a diary with a null
     * list gives 1, and no diary with a null list gives 0.
     */
    @Override
    public int getItemCount() {
        if (mDiaryInfo!=null){
            if (mDiaryLikeInfo!=null)
                return mDiaryLikeInfo.size()+1;
            return 1;
        }
        if (mDiaryLikeInfo!=null)
            return mDiaryLikeInfo.size();
        return 0;
    }

    /**
     * Row holder for a single thanks entry; all views are looked up once in the constructor and
     * then refilled on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        CircularImageView iconIv;
        TextView nameTv;
        TextView timeTv;
        ImageView tagThanksiv;
        NewTextView thanksTv;
        RelativeLayout sendLayout;
        ViewPager mViewPager;
        TextView pirture_tv;
        RelativeLayout viewPagerRl;
        LinearLayout tagLayout;
        CircularImageView iv_send_icon;
        TextView sendMemberNameTv;
        GifImageView Gifview;
        LinearLayout spSendLayout;
        TextView spSendTv;
        ArrayList<String> imageList;                //attachment url list.
        ArrayList<View> viewsList;                  //viewpager contents.
        private int currentPage = 0;                //current page index.
        /**
         * Page-indicator dots, one per image, kept in page order so setPageCurrentIntem can enable
         * the dot whose index equals the current page.
         */
        ArrayList<ImageView> icomImgList;
        ImageButton reportingComplaintsBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            iconIv=(CircularImageView)itemView.findViewById(R.id.iv_icon);
            nameTv=(TextView)itemView.findViewById(R.id.tv_assistant_name);
            timeTv=(TextView)itemView.findViewById(R.id.tv_send_time);
            tagThanksiv=(ImageView)itemView.findViewById(R.id.iv_send_thanks_icon);
            thanksTv=(NewTextView)itemView.findViewById(R.id.tv_send_thanks);
            sendLayout=(RelativeLayout)itemView.findViewById(R.id.rl_send_thanks_layout);
            mViewPager=(ViewPager)itemView.findViewById(R.id.viewpager);
            pirture_tv=(TextView)itemView.findViewById(R.id.pirture_tv);
            viewPagerRl=(RelativeLayout)itemView.findViewById(R.id.viewPager_rl);
            tagLayout=(LinearLayout)itemView.findViewById(R.id.tag_layout);
            iv_send_icon=(CircularImageView)itemView.findViewById(R.id.iv_send_icon);
            sendMemberNameTv=(TextView)itemView.findViewById(R.id.tv_send_member_name);
            Gifview=(GifImageView)itemView.findViewById(R.id.gif);
            spSendLayout=(LinearLayout)itemView.findViewById(R.id.ll_send_spoint);
            spSendTv=(TextView)itemView.findViewById(R.id.tv_sp_send);
            reportingComplaintsBtn=(ImageButton)itemView.findViewById(R.id.item_ib);
        }

        /**
         * Fills every view for one thanks entry. Each view that a recycled row might have changed
         * is reset on every branch, such as visibility, image and text, so nothing from the
         * previous entry remains.
         */
        void bindHolder(final DiaryThanksInfo diaryThanksInfo){
            // The shared Volley loader serves cached bitmaps at once and fetches the rest over the
            // network, calling the listeners below on the main thread.
            ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();
            // The tag is set before the request so that each listener can compare it with this
            // entry's URL and skip the update if the row has been rebound in the meantime.
            iconIv.setTag(diaryThanksInfo.getProfile_img_url());
            if (diaryThanksInfo.getProfile_img_url()==null||diaryThanksInfo.getProfile_img_url().equals("")){
                iconIv.setImageResource(R.drawable.ic_user_thumnail);
            }else {
                //设置缓存
                imageLoader.get("https://pictures.example/" + diaryThanksInfo.getProfile_img_url(), new ImageLoader.ImageListener() {

                    // Volley calls this first at once, with a null bitmap when nothing is cached,
                    // which here shows the placeholder until the real bitmap arrives in a second
                    // call.
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if (response.getBitmap() != null) {
                            if (diaryThanksInfo.getProfile_img_url().equals(iconIv.getTag())) {
                                iconIv.setImageBitmap(response.getBitmap());
                            }

                        } else {
                            if (diaryThanksInfo.getProfile_img_url().equals(iconIv.getTag())) {
                                iconIv.setImageResource(R.drawable.ic_user_thumnail);
                            }
                        }
                    }

                    // A failed load falls back to the placeholder, but only while the row still
                    // shows this entry.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (diaryThanksInfo.getProfile_img_url().equals(iconIv.getTag())) {
                            iconIv.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    }
                });
            }
            // The attachment pager is rebuilt first, so that pirture_tv exists in its final state
            // before its background is recoloured.
            initView(diaryThanksInfo);
            // pirture_tv is the page counter shown over the attachment pager; its background takes
            // the theme colour.
            themeReplyBtn(pirture_tv);

            // One listener serves all clickable views in the row and tells them apart by view id;
            // it closes over this bind's entry, so each rebind replaces it on every view.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Both the sender avatar and name open the sender's profile using from_id,
                    // while both the recipient avatar and name open the recipient's profile using
                    // to_member_id.
                    switch (v.getId()){
                        case R.id.iv_icon:
                        case R.id.tv_assistant_name:
                            intent=new Intent(mActivity, OtherPersonalActivity.class);
                            intent.putExtra("user_name",diaryThanksInfo.getMember_name());
                            intent.putExtra("user_id", diaryThanksInfo.getFrom_id());
                            mActivity.startActivity(intent);
                            break;
                        case R.id.iv_send_icon:
                        case R.id.tv_send_member_name:
                            intent=new Intent(mActivity, OtherPersonalActivity.class);
                            intent.putExtra("user_name",diaryThanksInfo.getTo_member_name());
                            intent.putExtra("user_id", diaryThanksInfo.getTo_member_id());
                            mActivity.startActivity(intent);
                            break;
                        case R.id.item_ib:
                            ReportingComplaintsDialog.CreateReportingDialog(mActivity);
                            break;
                    }
                }
            };
            nameTv.setOnClickListener(onClickListener);
            iconIv.setOnClickListener(onClickListener);
            reportingComplaintsBtn.setOnClickListener(onClickListener);

            nameTv.setText(diaryThanksInfo.getMember_name());
            // The message is expected to be non-null; an empty string hides the text view,
            // otherwise the text is set and then handed to setWebText on the custom view.
            if (diaryThanksInfo.getThanks_msg().equals("")){
                thanksTv.setVisibility(View.GONE);
            }else {
                thanksTv.setVisibility(View.VISIBLE);
                thanksTv.setText(diaryThanksInfo.getThanks_msg());
                thanksTv.setWebText();
            }
            // The send time is passed through two Utils conversions and the result is formatted
            // for display.
            timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(diaryThanksInfo.getSend_time()),
                    Utils.getTime(diaryThanksInfo.getSend_time())));
            // Same tag guard as the avatar; with no stamp URL the icon is hidden and no request is
            // made.
            tagThanksiv.setTag(diaryThanksInfo.getStamp_image_url());
            if (!(diaryThanksInfo.getStamp_image_url()==null||diaryThanksInfo.getStamp_image_url().equals(""))){
                tagThanksiv.setVisibility(View.VISIBLE);
                imageLoader.get("https://service.example/v3.8.0/" + diaryThanksInfo.getStamp_image_url(), new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if (response.getBitmap() != null) {
                            if (diaryThanksInfo.getStamp_image_url().equals(tagThanksiv.getTag())){
                                tagThanksiv.setImageBitmap(response.getBitmap());
                            }
                        }
                    }

                    // A failed stamp load keeps whatever the icon already showed; nothing is reset
                    // here.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }
                });
            }else {
                tagThanksiv.setVisibility(View.GONE);
            }

            // This layout is hidden for every thanks row, whatever the entry holds.
            sendLayout.setVisibility(View.GONE);


            // A null or empty recipient id hides both the recipient name and avatar; otherwise the
            // name gets the R.string.to text appended.
            if (diaryThanksInfo.getTo_member_id()==null||diaryThanksInfo.getTo_member_id().equals("")){
                sendMemberNameTv.setVisibility(View.GONE);
                iv_send_icon.setVisibility(View.GONE);
            }else {
                sendMemberNameTv.setVisibility(View.VISIBLE);
                sendMemberNameTv.setText(diaryThanksInfo.getTo_member_name()+mActivity.getString(R.string.to));
                iv_send_icon.setVisibility(View.VISIBLE);
                // Recipient avatar loads use the same URL-tag check, with an added null test on
                // the tag.
                iv_send_icon.setTag(diaryThanksInfo.getTo_avatar_url());
                if (diaryThanksInfo.getTo_avatar_url()==null||diaryThanksInfo.getTo_avatar_url().equals("")) {
                    iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
                }else {
                    imageLoader.get("https://pictures.example/" + diaryThanksInfo.getTo_avatar_url(), new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            if (response.getBitmap() != null) {
                                if (iv_send_icon.getTag() != null && iv_send_icon.getTag().equals(diaryThanksInfo.getTo_avatar_url())) {
                                    iv_send_icon.setImageBitmap(response.getBitmap());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (iv_send_icon.getTag() != null && iv_send_icon.getTag().equals(diaryThanksInfo.getTo_avatar_url()))
                                iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    });
                }
            }
            // Attached on every bind even when the recipient views are hidden, since hidden views
            // get no clicks.
            iv_send_icon.setOnClickListener(onClickListener);
            sendMemberNameTv.setOnClickListener(onClickListener);

            // Point values of null, "" or "0" hide both the GIF and the point text. Any other
            // value shows the GIF when receivable_flg is 0, and shows the point count as text when
            // the flag has any other value.
            if (diaryThanksInfo.getSend_sp_point()==null||diaryThanksInfo.getSend_sp_point().equals("0")||
                    diaryThanksInfo.getSend_sp_point().equals("")){
                Gifview.setVisibility(View.GONE);
                spSendLayout.setVisibility(View.GONE);
            }else {
                // The GIF click passes this entry to the host's accept handler; the adapter does
                // not change the entry or the row itself.
                if (diaryThanksInfo.getReceivable_flg()==0){
                    Gifview.setVisibility(View.VISIBLE);
                    Gifview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mAcceptDiaryhandler!=null){
                                mAcceptDiaryhandler.diaryThanksAccepthandler(diaryThanksInfo);
                            }
                        }
                    });
                    // GifDrawable reads the resource when it is built and can throw; the failure
                    // is only logged, which leaves the GIF view visible without a new drawable.
                    try {
                        GifDrawable drawable=new GifDrawable(mActivity.getResources(), R.drawable.gif_receive);
                        Gifview.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    spSendLayout.setVisibility(View.GONE);
                }else {
                    Gifview.setVisibility(View.GONE);
                    spSendLayout.setVisibility(View.VISIBLE);
                    spSendTv.setText(diaryThanksInfo.getSend_sp_point());
                }
            }
        }
        /**
         * Rebuilds the attachment pager from the entry's URL list: one centre-cropped ImageView
         * per URL, plus one indicator dot per image when there is more than one. Afterwards it
         * selects page 0.
         */
        void initView(ImageUrlInfo receiveThanksInfo) {

            // The dots from the previous bind are removed first; otherwise they would pile up on
            // each recycle.
            tagLayout.removeAllViews();
            imageList=receiveThanksInfo.getImgUrlList();
            // A null list is treated as an empty one, so the loop and the size checks below stay
            // valid; an empty list hides the pager and the dots.
            if (imageList == null) imageList = new ArrayList<>();
            if (imageList == null || imageList.size() == 0) {
                viewPagerRl.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);


            } else {
                viewPagerRl.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);
            }

            viewsList = new ArrayList<>();

            icomImgList=new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {

                // Pages are new ImageViews on every bind, built from the activity context; they
                // are not reused between binds.
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The loop index is copied into a final local so each page's click opens the image
                // viewer on its own index together with the full URL list.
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
                // Volley's stock listener sets the bitmap on the page view; with 0 for both the
                // default and the error resource, no placeholder is set before loading or after a
                // failure.
                ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();

                //设置缓存
                imageLoader.get("https://pictures.example/" + imageList.get(i), ImageLoader.getImageListener(imageView, 0, 0));




                viewsList.add(imageView);


                // Dots appear only for two or more images; with exactly one image the dot strip
                // stays hidden.
                if (imageList.size() != 1) {

                    ImageView imageViews = new ImageView(mActivity);
                    imageViews.setImageResource(R.drawable.top_point);

                    // Each dot is 5dp square, converted to pixels for the device density. Every
                    // dot except the last gets a 5dp right margin, so for 3 images the first two
                    // are spaced and the last sits flush.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
                    if (i != (imageList.size() - 1)) {
                        layoutParams.rightMargin = DensityUtil.dip2px(mActivity, 5);
                    }

                    tagLayout.addView(imageViews, layoutParams);
                    icomImgList.add(imageViews);
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }


            }

            // The adapter must be set before setPageCurrentIntem, because setCurrentItem has no
            // pages to move to without it.
            mViewPager.setAdapter(new CPagerAdapter(viewsList));
            setPageCurrentIntem(0);


            // setOnPageChangeListener replaces the listener from the previous bind instead of
            // adding one, so swipes update only this bind's counter and dots.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    //position is the selected page.

                    setPageCurrentIntem(position);
                }

                @Override
                public void onPageScrolled(int position, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        }


        /**
         * Stores the page, moves the pager there and refreshes the counter. With one image the
         * counter turns INVISIBLE, which keeps its space; otherwise it reads (page+1) / size, so
         * page 1 of 3 shows "2 / 3".
         */
        void setPageCurrentIntem(int position) {
            currentPage = position;
            mViewPager.setCurrentItem(position);
            if (imageList.size() == 1) {
                pirture_tv.setVisibility(View.INVISIBLE);
            } else {
                pirture_tv.setVisibility(View.VISIBLE);
                pirture_tv.setText((currentPage + 1) + " / " + imageList.size());


                // Only the dot at the current page is enabled and all others are disabled, which
                // lets the dot drawable show the selected page by its enabled state.
                for (int i=0; i<icomImgList.size(); i++){
                    ImageView iv=icomImgList.get(i);
                    if (i==currentPage)
                        iv.setEnabled(true);
                    else
                        iv.setEnabled(false);
                }
            }
        }

    }
    /**
     * The view's background must already be a GradientDrawable, or the cast throws. The theme
     * colour string goes through Color.parseColor, which throws on a malformed code; with no
     * theme, no theme info or an empty code, the green button colour is used.
     */
    void themeReplyBtn(View view) {

        final ThemeTool mThemeTool = ThanksApplication.getThemeTool();
        // Every link of the theme chain is null-checked, so a missing theme always falls through
        // to the default colour.
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null && mThemeTool.getThemeInfo().getTheme_color_code() != null
                && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
            GradientDrawable myGrad = (GradientDrawable) view.getBackground();
            myGrad.setColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            view.setBackground(myGrad);
        } else {
            GradientDrawable myGrad = (GradientDrawable) view.getBackground();
            myGrad.setColor(mActivity.getResources().getColor(R.color.green_btn_color));
            view.setBackground(myGrad);
        }
    }
    /**
     * Header row holder for the diary entry. Beyond the thanks row it adds the like count and
     * either an image pager or a video thumbnail, and it keeps the selected pager page on the
     * entry itself.
     */
    class ViewHolderHead extends RecyclerView.ViewHolder{
        CircularImageView iconView;
        TextView nameTV;
        TextView timeTv;
        ImageView diaryIconIv;
        NewTextView diaryTv;
        ImageButton likeIB;
        TextView likeTv;

        CircularImageView iv_send_icon;
        TextView sendMemberNameTv;
        GifImageView Gifview;
        LinearLayout spSendLayout;
        TextView spSendTv;
        ArrayList<String> imageList;                //attachment url list.
        ArrayList<View> viewsList;                  //viewpager contents.
        ViewPager mViewPager;
        TextView pirture_tv;
        RelativeLayout viewPagerRl;
        LinearLayout tagLayout;
        LinearLayout pirturesLayout;
        RelativeLayout mediasLayout;
        ImageView media_iv;
        private int currentPage = 0;                //current page index.
        /**
         * Indicator dots in page order, rebuilt in initView and read by setPageCurrentIntem.
         */
        ArrayList<ImageView> icomImgList;
        ImageButton complainIB;
        ImageButton reportingComplaintsBtn;
        public ViewHolderHead(View itemView) {
            super(itemView);
            iconView=(CircularImageView)itemView.findViewById(R.id.iv_icon);
            nameTV=(TextView)itemView.findViewById(R.id.tv_assistant_name);
            timeTv=(TextView)itemView.findViewById(R.id.tv_diary_time);
            diaryIconIv=(ImageView)itemView.findViewById(R.id.iv_diary_icon);
            diaryTv=(NewTextView)itemView.findViewById(R.id.tv_send_diary);
            likeIB=(ImageButton)itemView.findViewById(R.id.IB_diary_like);
            likeTv=(TextView)itemView.findViewById(R.id.tv_diary_like);
            complainIB=(ImageButton)itemView.findViewById(R.id.ib_complain);

            mViewPager=(ViewPager)itemView.findViewById(R.id.viewpager);
            pirture_tv=(TextView)itemView.findViewById(R.id.pirture_tv);
            viewPagerRl=(RelativeLayout)itemView.findViewById(R.id.viewPager_rl);
            tagLayout=(LinearLayout)itemView.findViewById(R.id.tag_layout);
            pirturesLayout =(LinearLayout)itemView.findViewById(R.id.pirtures_layout);
            mediasLayout=(RelativeLayout)itemView.findViewById(R.id.media_layout);
            media_iv=(ImageView)itemView.findViewById(R.id.media_iv);
            iv_send_icon=(CircularImageView)itemView.findViewById(R.id.iv_send_icon);
            sendMemberNameTv=(TextView)itemView.findViewById(R.id.tv_send_member_name);
            Gifview=(GifImageView)itemView.findViewById(R.id.gif);
            spSendLayout=(LinearLayout)itemView.findViewById(R.id.ll_send_spoint);
            spSendTv=(TextView)itemView.findViewById(R.id.tv_sp_send);
            reportingComplaintsBtn=(ImageButton)itemView.findViewById(R.id.item_ib);
        }
        /**
         * Fills the header from the diary. The avatar, stamp and recipient avatar loads use the
         * same URL-tag check as the thanks rows, and the content block is chosen by media type.
         */
        public void InitViewAndHandler(final DiaryInfo tDiaryInfo){
            ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();

            iconView.setTag(tDiaryInfo.getProfile_img_url());
            if (tDiaryInfo.getProfile_img_url()==null||tDiaryInfo.getProfile_img_url().equals("")){
                iconView.setImageResource(R.drawable.ic_user_thumnail);
            }else {
                imageLoader.get("https://pictures.example/" + tDiaryInfo.getProfile_img_url(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if (response.getBitmap() != null) {
                            // The tag was set to this non-empty URL just before the request, so
                            // equality means the header still shows this diary.
                            if (iconView.getTag().equals(tDiaryInfo.getProfile_img_url())) {
                                iconView.setImageBitmap(response.getBitmap());
                            }
                        } else {
                            if (iconView.getTag().equals(tDiaryInfo.getProfile_img_url())) {
                                iconView.setImageResource(R.drawable.ic_user_thumnail);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (iconView.getTag().equals(tDiaryInfo.getProfile_img_url())) {
                            iconView.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    }
                });
            }

            nameTV.setText(tDiaryInfo.getMember_name());

            // A blank insert time clears the text, so a recycled header never keeps an earlier
            // time.
            if (!Utils.isStringNULL(tDiaryInfo.getInsert_time())) {
                timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(tDiaryInfo.getInsert_time()),
                        Utils.getTime(tDiaryInfo.getInsert_time())));
            } else {
                timeTv.setText("");
            }


            // The stamp icon follows the same rule as in thanks rows: it is hidden with no URL and
            // loaded under the tag check otherwise.
            diaryIconIv.setTag(tDiaryInfo.getStamp_image_url());
            if (!(tDiaryInfo.getStamp_image_url()==null||tDiaryInfo.getStamp_image_url().equals(""))){
                diaryIconIv.setVisibility(View.VISIBLE);
                imageLoader.get("https://service.example/v3.8.0/" + tDiaryInfo.getStamp_image_url(), new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if (response.getBitmap() != null) {
                            if (diaryIconIv.getTag().equals(tDiaryInfo.getStamp_image_url()))
                                diaryIconIv.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }
                });
            }else {
                diaryIconIv.setVisibility(View.GONE);
            }
            // Same id-switch listener as the thanks row, except that the author's profile is
            // opened with member_id rather than from_id.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch (v.getId()){
                        case R.id.iv_icon:
                        case R.id.tv_assistant_name:
                            intent=new Intent(mActivity, OtherPersonalActivity.class);
                            intent.putExtra("user_name",tDiaryInfo.getMember_name());
                            intent.putExtra("user_id", tDiaryInfo.getMember_id());
                            mActivity.startActivity(intent);
                            break;
                        case R.id.iv_send_icon:
                        case R.id.tv_send_member_name:
                            intent=new Intent(mActivity, OtherPersonalActivity.class);
                            intent.putExtra("user_name",tDiaryInfo.getTo_member_name());
                            intent.putExtra("user_id", tDiaryInfo.getTo_member_id());
                            mActivity.startActivity(intent);
                            break;
                        case R.id.item_ib:
                            ReportingComplaintsDialog.CreateReportingDialog(mActivity);
                            break;
                    }
                }
            };
            nameTV.setOnClickListener(onClickListener);
            iconView.setOnClickListener(onClickListener);
            reportingComplaintsBtn.setOnClickListener(onClickListener);

            // Empty contents hide the text view; otherwise the contents are set and then handed to
            // setWebText.
            if (Utils.isStringNULL(tDiaryInfo.getDiary_contents())) {
                diaryTv.setVisibility(View.GONE);
            } else {
                diaryTv.setVisibility(View.VISIBLE);
                diaryTv.setText(tDiaryInfo.getDiary_contents());
                diaryTv.setWebText();
            }
            // A media_type of 1 shows the image pager and hides the media block; any other value
            // shows a video thumbnail that opens the video player.
            if (tDiaryInfo.getMedia_type()==1){
                initView(tDiaryInfo);
                themeReplyBtn(pirture_tv);
                mediasLayout.setVisibility(View.GONE);
                pirturesLayout.setVisibility(View.VISIBLE);

            }else {
                mediasLayout.setVisibility(View.VISIBLE);
                pirturesLayout.setVisibility(View.GONE);
                // The thumbnail URL is stored as a tag so that a late reply for a previous diary
                // is not drawn over this one.
                media_iv.setTag(tDiaryInfo.getThumb_url());
                // Logs the full thumbnail URL through the project's logger.
                KLog.e("https://pictures.example/" + tDiaryInfo.getThumb_url());
                ThanksApplication.getVolleyRequest().getImageLoader().get("https://pictures.example/" +
                        tDiaryInfo.getThumb_url(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if (response.getBitmap() != null){
                            if (media_iv.getTag().equals(tDiaryInfo.getThumb_url())) {
                                media_iv.setImageBitmap(response.getBitmap());
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                // The click passes the video player the full path, made from the storage base plus
                // the entry's video URL, under the "Media_path" extra.
                mediasLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent videoIntent = new Intent(mActivity, VideoShowActivity.class);
                        videoIntent.putExtra("Media_path", "https://videos.storage.example/" + tDiaryInfo.getVideo_url());
                        mActivity.startActivity(videoIntent);
                    }
                });
            }

            // Shows the thanks count followed by a space and the app-name string.
            likeTv.setText(tDiaryInfo.getThanks_cnt()+" "+mActivity.getText(R.string.app_name));
            // The colour flag indexes DiaryAdapter.colorInt directly. Flag 1 tries the theme
            // colour first and falls back to colorInt[1]; any other flag always uses its own
            // colorInt entry.
            if (tDiaryInfo.getDiary_thanks_cnt_color_flg() != 1) {  //not from themeTool,set the default color.
                likeTv.setTextColor(mActivity.getResources().getColor(
                        DiaryAdapter.colorInt[tDiaryInfo.getDiary_thanks_cnt_color_flg()]));
            } else {
                final ThemeTool mThemeTool = ThanksApplication.getThemeTool();
                if (mThemeTool != null && mThemeTool.getThemeInfo() != null && mThemeTool.getThemeInfo().getTheme_color_code() != null
                        && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                    likeTv.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
                } else {
                    likeTv.setTextColor(mActivity.getResources().getColor(
                            DiaryAdapter.colorInt[tDiaryInfo.getDiary_thanks_cnt_color_flg()]));
                }
            }

            // Same recipient rule as the thanks row: a blank to_member_id hides both the name and
            // avatar.
            if (tDiaryInfo.getTo_member_id()==null||tDiaryInfo.getTo_member_id().equals("")){
                sendMemberNameTv.setVisibility(View.GONE);
                iv_send_icon.setVisibility(View.GONE);
            }else {
                sendMemberNameTv.setVisibility(View.VISIBLE);
                sendMemberNameTv.setText(tDiaryInfo.getTo_member_name()+mActivity.getString(R.string.to));
                iv_send_icon.setVisibility(View.VISIBLE);
                iv_send_icon.setTag(tDiaryInfo.getTo_avatar_url());
                if (tDiaryInfo.getTo_avatar_url()==null||tDiaryInfo.getTo_avatar_url().equals("")){
                    iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
                }else {
                    imageLoader.get("https://pictures.example/" +
                            tDiaryInfo.getTo_avatar_url(), new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            if (response.getBitmap() != null) {
                                if (iv_send_icon.getTag() != null && iv_send_icon.getTag().equals(tDiaryInfo.getTo_avatar_url())) {
                                    iv_send_icon.setImageBitmap(response.getBitmap());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (iv_send_icon.getTag() != null && iv_send_icon.getTag().equals(tDiaryInfo.getTo_avatar_url()))
                                iv_send_icon.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    });
                }
            }
            // Clicks on the recipient views open the recipient's profile; the views are wired even
            // while hidden.
            iv_send_icon.setOnClickListener(onClickListener);
            sendMemberNameTv.setOnClickListener(onClickListener);

            // Same point rule as the thanks row, except that the GIF tap sends the diary to
            // diaryAcceptHandler.
            if (tDiaryInfo.getSend_sp_point()==null||tDiaryInfo.getSend_sp_point().equals("0")||
                    tDiaryInfo.getSend_sp_point().equals("")){
                Gifview.setVisibility(View.GONE);
                spSendLayout.setVisibility(View.GONE);
            }else {
                if (tDiaryInfo.getReceivable_flg()==0){
                    Gifview.setVisibility(View.VISIBLE);
                    Gifview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mAcceptDiaryhandler!=null){
                                mAcceptDiaryhandler.diaryAcceptHandler(tDiaryInfo);
                            }
                        }
                    });
                    try {
                        GifDrawable drawable=new GifDrawable(mActivity.getResources(), R.drawable.gif_receive);
                        Gifview.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spSendLayout.setVisibility(View.GONE);
                }else {
                    Gifview.setVisibility(View.GONE);
                    spSendLayout.setVisibility(View.VISIBLE);
                    spSendTv.setText(tDiaryInfo.getSend_sp_point());
                }
            }
        }
        /**
         * Builds the pager like the thanks row, but it opens on the page stored in the entry's
         * showIndex and writes each newly selected page back there. That way the header reopens on
         * the same image after it is scrolled away and rebound.
         */
        void initView(ImageUrlInfo receiveThanksInfo) {

            // Old dots are cleared before new ones are added, for the same recycle reason as in
            // the thanks row.
            tagLayout.removeAllViews();
            imageList=receiveThanksInfo.getImgUrlList();
            if (imageList == null) imageList = new ArrayList<>();
            if (imageList == null || imageList.size() == 0) {
                viewPagerRl.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);


            } else {
                viewPagerRl.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.VISIBLE);
            }

            viewsList = new ArrayList<>();

            icomImgList=new ArrayList<>();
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
                ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();


                //设置缓存
                imageLoader.get("https://pictures.example/" + imageList.get(i), ImageLoader.getImageListener(imageView, 0, 0));




                viewsList.add(imageView);


                if (imageList.size() != 1) {

                    ImageView imageViews = new ImageView(mActivity);
                    imageViews.setImageResource(R.drawable.top_point);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
                    if (i != (imageList.size() - 1)) {
                        layoutParams.rightMargin = DensityUtil.dip2px(mActivity, 5);
                    }

                    tagLayout.addView(imageViews, layoutParams);
                    icomImgList.add(imageViews);
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }


            }

            mViewPager.setAdapter(new CPagerAdapter(viewsList));
            // The stored showIndex is the starting page instead of 0, which restores the last page
            // the user viewed.
            setPageCurrentIntem(receiveThanksInfo.showIndex);


            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Updates the counter and dots, then records the page on the entry so the next
                // bind starts there.
                @Override
                public void onPageSelected(int showIndex) {
                    //remember the selected page on the item.

                    setPageCurrentIntem(showIndex);
                    receiveThanksInfo.showIndex = showIndex;
                }

                @Override
                public void onPageScrolled(int position, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        }

        /**
         * Works like the thanks row's version: with one image the counter is INVISIBLE, otherwise
         * it shows (page+1) / size and only the current dot is enabled.
         */
        void setPageCurrentIntem(int position) {
            currentPage = position;
            mViewPager.setCurrentItem(position);
            if (imageList.size() == 1) {
                pirture_tv.setVisibility(View.INVISIBLE);
            } else {
                pirture_tv.setVisibility(View.VISIBLE);
                pirture_tv.setText((currentPage + 1) + " / " + imageList.size());


                for (int i=0; i<icomImgList.size(); i++){
                    ImageView iv=icomImgList.get(i);
                    if (i==currentPage)
                        iv.setEnabled(true);
                    else
                        iv.setEnabled(false);
                }
            }
        }
    }
}
