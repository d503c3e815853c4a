/*
 * Binds a list of diary entries to list rows, and reuses each row's views through a holder kept in
 * the row's tag. getView fills in the author, time, stamp and text for each row. It then shows
 * either a swipeable picture pager (media type 1) or a video thumbnail that opens a video screen,
 * followed by the thanks button styling, the first-thanker summary, the recipient and a points
 * indicator. Remote images load asynchronously, and each target view is tagged with its image path
 * first so a late response for a recycled row is dropped. Clicks go to the handler set through
 * setmOnClickHander.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DiaryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	/**
	 * Indexed directly by getThanks_cnt_color_flg and paired index for index with drawableInt;
	 * both hold nine entries, so flags 0 to 8 select a slot, e.g. flag 3 gives diary_2 here and
	 * thanksbtn_c below.
	 */
	public final static int[] colorInt = { R.color.like_color, R.color.diary_0,R.color.diary_1,R.color.diary_2,R.color.diary_3,R.color.diary_4,R.color.diary_5,R.color.diary_6,R.color.diary_7};
	/**
	 * Button images in the same order as colorInt, so one flag picks a matching text color and
	 * button image.
	 */
	private final int[] drawableInt = { R.drawable.thanksbtn, R.drawable.thanksbtn_a,R.drawable.thanksbtn_b,R.drawable.thanksbtn_c,R.drawable.thanksbtn_d,R.drawable.thanksbtn_e,R.drawable.thanksbtn_f,R.drawable.thanksbtn_g,R.drawable.thanksbtn_h};

	/**
	 * Held by reference as given, not copied; getCount reports 0 and getItem returns null while it
	 * is null.
	 */
	private ArrayList<DiaryInfo> mDiaryInfo;
	
	private Activity mActivity;
	private VolleyRequest mVolleyRequest;
	private OnClickHander mOnClickHander;
	
	/**
	 * 0, the default, hides the complain button on every row; any other value, set through the
	 * second constructor, shows it only on rows whose member id equals the stored key_member_id.
	 */
	private int iFlag = 0;
	
	public DiaryAdapter(ArrayList<DiaryInfo> data,Activity activity,VolleyRequest volleyRequest){
		mDiaryInfo = data;
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
		mVolleyRequest = volleyRequest;
	}
	public DiaryAdapter(ArrayList<DiaryInfo> data,Activity activity,VolleyRequest volleyRequest,int flag){
		this(data,activity,volleyRequest);
		iFlag = flag;
	}
	
	public void setmOnClickHander(OnClickHander p) {
		this.mOnClickHander = p;
	}

	public ArrayList<DiaryInfo> getmDiaryInfo() {
		return mDiaryInfo;
	}

	/**
	 * Replaces the whole list and asks the list view to redraw every visible row.
	 */
	public void setmDiaryInfo(ArrayList<DiaryInfo> mDiaryInfo) {
		this.mDiaryInfo = mDiaryInfo;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (mDiaryInfo!=null) {
			return mDiaryInfo.size();
		}
		else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mDiaryInfo != null) {
			return mDiaryInfo.get(position);
		}
		else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		
		// The row position itself serves as the id, so ids only stay stable while the list order
		// does.
		if (mDiaryInfo != null) {
			return position;
		}else {
			return 0;
		}
	}

	/**
	 * Created once per inflated row and stored in that row's tag, so getView skips the
	 * findViewById lookups on reuse; it also carries the picture pager's per-row state that
	 * initView rebuilds on every bind.
	 */
	class HoldView {
		CircularImageView iconView;//发布者头像
		TextView nameTV;//发布者名
		TextView timeTv;
		NewTextView diaryTv;
		TextView likeTv;//点赞文字
		ImageView diaryIconIv;
		ImageView shareOther;
		TextView sendMemberNameTv;
		CircularImageView iv_send_icon;
		ImageButton likeIB,likeIBShadow;//点赞button
		ImageButton complainIB;//投诉button
		
		//图片
		ViewPager mViewPager;
		TextView pirture_tv;
		RelativeLayout viewPagerRl;
		LinearLayout tagLayout;
		LinearLayout pirturesLayout;
		
		RelativeLayout mediasLayout;
		ImageView media_iv;
		
		//点赞list
		LinearLayout likeLayout;
		CircularImageView firstIv;//第一个人的头像
		TextView firstTv;//第一个人问候语
		//发送SP点
		GifImageView Gifview;
		LinearLayout spSendLayout;
		TextView spSendTv;
		
		ArrayList<View> viewsList;//存储图片layout
		ArrayList<String>  imageList;// 图片imgurl
		ArrayList<ImageView> icomImgList;// 进度篮显示图标的list
		/**
		 * Last page passed to setPageCurrentIntem, used for the counter text and for choosing
		 * which dot is enabled.
		 */
		private int currentPage = 0;// 当前第几张图片的index
		
		/**
		 * Rebuilds the picture pager for one entry: clears the old dots, makes one cropped
		 * ImageView per path, adds dots only when there is more than one image, installs a fresh
		 * pager adapter, restores the entry's saved showIndex and then attaches a listener that
		 * writes page changes back to that same entry.
		 */
		void initView(final ImageUrlInfo receiveThanksInfo){
			
			//图片显示
			tagLayout.removeAllViews();
			imageList = receiveThanksInfo.getImgUrlList();
			if (imageList!=null && imageList.size()!=0) {
				viewPagerRl.setVisibility(View.VISIBLE);
				tagLayout.setVisibility(View.VISIBLE);
			} else {
				viewPagerRl.setVisibility(View.GONE);
				tagLayout.setVisibility(View.GONE);
				// A null list becomes an empty one so the loop below and the size checks in
				// setPageCurrentIntem can run without null checks.
				if (imageList == null) {
					imageList = new ArrayList<String>();
				}
			}
			viewsList = new ArrayList<View>();
			icomImgList = new ArrayList<ImageView>();
			for (int i = 0; i < imageList.size(); i++) {
				// 相册图片
				ImageView facepicture = new ImageView(mActivity);
				facepicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Copied into a final local so each image's click opens the viewer on its own
				// position; the full path list goes with it, letting the viewer swipe through all
				// images.
				final int index = i;
				facepicture.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(mActivity, ImageShowActivity.class);
						intent.putExtra("img_url", imageList);
						intent.putExtra("img_index", index);
						mActivity.startActivity(intent);
					}
				});
				
				// 请求图片
				ImageLoader imageLoader = ThanksApplication
						.getVolleyRequest().getImageLoader();
				// Passing 0 for both the default and the error image leaves the view unchanged
				// until a bitmap arrives.
				imageLoader.get("https://img.thanks-app.example/" + imageList.get(i),
						ImageLoader.getImageListener(facepicture, 0, 0));
				viewsList.add(facepicture);
				// Dots are 5dp squares with a 5dp right margin on every dot but the last, e.g.
				// three images give margins after dots 0 and 1 only; a single image gets no dot
				// and the dot row is hidden.
				if (imageList.size() != 1) {
					// 进度条icon
					ImageView icon = new ImageView(mActivity);
					icon.setImageResource(R.drawable.top_point);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 5),
							DensityUtil.dip2px(mActivity, 5));
					if (i != imageList.size() - 1) {
						params.rightMargin = DensityUtil.dip2px(mActivity, 5);
					}

					tagLayout.addView(icon, params);// 加上进度条布局
					icomImgList.add(icon);

					tagLayout.setVisibility(View.VISIBLE);
				} else {
					tagLayout.setVisibility(View.GONE);
				}

			}
			// The old listener is removed before the new adapter is set and the saved page
			// restored; otherwise the page change caused by that restore could reach a listener
			// still bound to the previous entry of this recycled row and overwrite its showIndex.
			mViewPager.setOnPageChangeListener(null);
			mViewPager.setAdapter(new CPagerAdapter(viewsList));
			setPageCurrentIntem(receiveThanksInfo.showIndex);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					setPageCurrentIntem(arg0);// 當图片切换是要改变圆点的颜色
					// Storing the page on the entry lets the pager reopen on the same image when
					// the row scrolls away and is bound again.
					receiveThanksInfo.showIndex = arg0;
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
		 * 根据设置的值来设置进度条
		 * 
		 * @param index
		 *            当前第几个图片的位置
		 */
		void setPageCurrentIntem(int index) {
			currentPage = index;
			// 设置图片的跳转
			mViewPager.setCurrentItem(index);

			// A single image hides the counter but keeps its space (INVISIBLE). Otherwise the
			// counter is 1-based, e.g. index 1 of 3 images shows "2 / 3", and only the dot at the
			// current index is enabled.
			if (imageList.size() == 1) {
				pirture_tv.setVisibility(View.INVISIBLE);
			} else {
				pirture_tv.setVisibility(View.VISIBLE);
				pirture_tv.setText(currentPage + 1 + " / " + imageList.size());
				for (int i = 0; i < icomImgList.size(); i++) {
					ImageView icon = icomImgList.get(i);
					if (i == currentPage) {
						icon.setEnabled(true);
					} else {
						icon.setEnabled(false);
					}
				}
			}
		}
		
	}

	/**
	 * Each bind sets every view on both branches of each condition, because a recycled row still
	 * shows whatever the previous entry left on it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HoldView hodler = null;
		
		if (convertView == null) {
			
			// Inflated against the parent for correct layout params, but not attached, since the
			// list view adds the returned row itself.
			view = mInflater.inflate(R.layout.item_diarylist_layout,
					parent,false);
			hodler = new HoldView();
			hodler.iconView = (CircularImageView) view.findViewById(R.id.iv_icon);
			hodler.nameTV = (TextView) view.findViewById(R.id.tv_assistant_name);
			hodler.timeTv = (TextView) view.findViewById(R.id.tv_diary_time);
			hodler.diaryIconIv = (ImageView) view.findViewById(R.id.iv_diary_icon);
			hodler.diaryTv = (NewTextView) view.findViewById(R.id.tv_send_diary);
			
			hodler.likeIB = (ImageButton) view
					.findViewById(R.id.IB_diary_like);
			hodler.likeIBShadow = (ImageButton) view
					.findViewById(R.id.IB_diary_like_shadow);
			hodler.likeTv = (TextView) view
					.findViewById(R.id.tv_diary_like);
			
			hodler.complainIB = (ImageButton) view.findViewById(R.id.ib_complain);
			
			hodler.mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
			hodler.pirture_tv = (TextView) view.findViewById(R.id.pirture_tv);
			
			hodler.viewPagerRl = (RelativeLayout) view.findViewById(R.id.viewPager_rl);
			hodler.tagLayout = (LinearLayout) view
					.findViewById(R.id.tag_layout);
			hodler.pirturesLayout = (LinearLayout) view
					.findViewById(R.id.pirtures_layout);
			
			hodler.mediasLayout = (RelativeLayout)view.findViewById(R.id.media_layout);
			hodler.media_iv = (ImageView)view.findViewById(R.id.media_iv);
			
			
			hodler.likeLayout = (LinearLayout) view
					.findViewById(R.id.ll_like_layout);
			hodler.firstIv = (CircularImageView) view
					.findViewById(R.id.iv_first_icon);
			hodler.firstTv = (TextView) view
					.findViewById(R.id.tv_first_msg);
			
			hodler.shareOther = (ImageView) view.findViewById(R.id.iv_share_other);
			
			hodler.iv_send_icon = (CircularImageView)view.findViewById(R.id.iv_send_icon);
			hodler.sendMemberNameTv = (TextView)view.findViewById(R.id.tv_send_member_name);
			hodler.Gifview = (GifImageView) view.findViewById(R.id.gif);
			
			hodler.spSendLayout = (LinearLayout)view.findViewById(R.id.ll_send_spoint);
			hodler.spSendTv = (TextView)view.findViewById(R.id.tv_sp_send);
			

			// Holder stored on the row so the else branch can recover it when the row is handed
			// back as convertView.
			view.setTag(hodler);
		} else {
			view = convertView;
			hodler = (HoldView) view.getTag();
		}
		final DiaryInfo tDiaryInfo = (DiaryInfo) getItem(position);
		ImageLoader imageLoader = mVolleyRequest
				.getImageLoader();
		// The tag is set before any request, even to null, so a pending response from this view's
		// previous entry fails the path comparison in its listener and cannot replace the new
		// avatar.
		hodler.iconView.setTag(tDiaryInfo.getProfile_img_url());
		if (tDiaryInfo.getProfile_img_url()!=null && !tDiaryInfo.getProfile_img_url().equals("")) {
			final HoldView h = hodler;
			imageLoader.get("https://img.thanks-app.example/" + tDiaryInfo.getProfile_img_url(),
					new ImageLoader.ImageListener() {
						
						@Override
						public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
							if (arg0.getBitmap() != null) {
								if (tDiaryInfo.getProfile_img_url().equals(h.iconView.getTag())) {
									h.iconView.setImageBitmap(arg0.getBitmap());
								}
							}
							else{
								if (tDiaryInfo.getProfile_img_url().equals(h.iconView.getTag())) {
									// Volley's ImageLoader first calls onResponse with a null
									// bitmap while the request is in flight, so this branch shows
									// the placeholder during loading as well.
									h.iconView.setImageResource(R.drawable.ic_user_thumnail);
								}
							}
						}
						
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if (tDiaryInfo.getProfile_img_url().equals(h.iconView.getTag())) {
								h.iconView.setImageResource(R.drawable.ic_user_thumnail);
							}
						}
					});
		}else{
			hodler.iconView.setImageResource(R.drawable.ic_user_thumnail);
		}
		
		hodler.nameTV.setText(tDiaryInfo.getMember_name());
		// The insert time goes through two formatting helpers and is combined into a display
		// string; an empty time clears the label so a recycled row does not keep an old time.
		if (!Utils.isStringNULL(tDiaryInfo.getInsert_time())) {
			hodler.timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(tDiaryInfo.getInsert_time()),Utils.getTime(tDiaryInfo.getInsert_time())));
		}else{
			hodler.timeTv.setText("");
		}
		
		//diaryIcon
		hodler.diaryIconIv.setTag(tDiaryInfo.getStamp_image_url());
		if (tDiaryInfo.getStamp_image_url() != null && !tDiaryInfo.getStamp_image_url().equals("")) {
			hodler.diaryIconIv.setVisibility(View.VISIBLE);
			final HoldView h1 = hodler;
			// The stamp path is resolved against a different base address than the other images in
			// this adapter.
			imageLoader.get("https://api.thanks-app.example/api/v3.8.0/"+tDiaryInfo.getStamp_image_url(), new ImageLoader.ImageListener() {
				
				@Override
				public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
					if(arg0.getBitmap()!=null){
						if (tDiaryInfo.getStamp_image_url().equals(h1.diaryIconIv.getTag())) {
							h1.diaryIconIv.setImageBitmap(arg0.getBitmap());
						}
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			});
		}else{
			hodler.diaryIconIv.setVisibility(View.GONE);
		}
		
		// Empty contents hide the text view entirely instead of leaving a blank line.
		if (Utils.isStringNULL(tDiaryInfo.getDiary_contents())) {
			hodler.diaryTv.setVisibility(View.GONE);
		} else {
			hodler.diaryTv.setVisibility(View.VISIBLE);
			hodler.diaryTv.setText(tDiaryInfo.getDiary_contents());
			hodler.diaryTv.setWebText();
		}

		
		// Only media type 1 builds the picture pager; every other value is treated as a video with
		// a thumbnail.
		if (tDiaryInfo.getMedia_type() == 1) {
			hodler.initView(tDiaryInfo);
			// The counter's rounded background is recolored on every bind to follow the current
			// theme.
			themeReplyBtn(hodler.pirture_tv);
			hodler.mediasLayout.setVisibility(View.GONE);
			hodler.pirturesLayout.setVisibility(View.VISIBLE);
		} else {
			hodler.mediasLayout.setVisibility(View.VISIBLE);
			hodler.pirturesLayout.setVisibility(View.GONE);
			// The thumbnail tag is checked for null as well as equality in the listener, since
			// getThumb_url may be null.
			hodler.media_iv.setTag(tDiaryInfo.getThumb_url());
			KLog.e("https://img.thanks-app.example/" + tDiaryInfo.getThumb_url());
			final HoldView h3 = hodler;
			ThanksApplication.getVolleyRequest().getImageLoader().get("https://img.thanks-app.example/" + tDiaryInfo.getThumb_url(), new ImageLoader.ImageListener() {
					
				@Override
				public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
					if(arg0.getBitmap()!=null){
						if (h3.media_iv.getTag() != null && h3.media_iv.getTag().equals(tDiaryInfo.getThumb_url())) {
							h3.media_iv.setImageBitmap(arg0.getBitmap());
						}
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			});
			// Replaced on every bind so the click always opens the video of the entry now shown,
			// not the one the row last held.
			hodler.mediasLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 Intent i = new Intent(mActivity,VideoShowActivity.class);
					 i.putExtra("Media_path", "https://videos.storage.example/"+tDiaryInfo.getVideo_url());
					 mActivity.startActivity(i);
				 }
				 
			});
			
		}

		// 感谢数Color
		if (tDiaryInfo.getThanks_cnt_color_flg()!=1) {
			// Every flag except 1 takes its text color and button image straight from the arrays,
			// e.g. flag 0 gives like_color and thanksbtn.
			hodler.likeTv.setTextColor(mActivity.getResources().getColor(
					colorInt[tDiaryInfo.getThanks_cnt_color_flg()]));
			hodler.likeIB.setImageResource(drawableInt[tDiaryInfo.getThanks_cnt_color_flg()]);		
		} else {
			// Flag 1 follows the theme when one with a non-empty color code is loaded: the text
			// takes the parsed theme color, and the button image is handed to the theme tool with
			// drawableInt[1] passed as its resource arguments. Without such a theme it falls back
			// to colorInt[1] and drawableInt[1].
			ThemeTool themeTool = ThanksApplication.getThemeTool();
			if (themeTool != null
					&& themeTool.getThemeInfo() != null
					&& themeTool.getThemeInfo().getTheme_color_code() != null && !themeTool.getThemeInfo().getTheme_color_code().equals("")) {
				hodler.likeTv
						.setTextColor(Color.parseColor(themeTool.getThemeInfo().getTheme_color_code()));
				themeTool.dynamicAddSkinEnableViewBySrc(
						themeTool.getThemeInfo().getIcon_diary_thanks_btn_img_url(),
						hodler.likeIB,drawableInt[tDiaryInfo.getThanks_cnt_color_flg()], drawableInt[tDiaryInfo.getThanks_cnt_color_flg()]);
			} else {
				hodler.likeTv.setTextColor(mActivity.getResources().getColor(
						colorInt[tDiaryInfo.getThanks_cnt_color_flg()]));
				hodler.likeIB.setImageResource(drawableInt[tDiaryInfo.getThanks_cnt_color_flg()]);
			}
		}
		
		
		
		// Only flag 0 gets the shadow shape; other flags clear the background with color 0, which
		// is fully transparent.
		if (tDiaryInfo.getThanks_cnt_color_flg() == 0 ) {
			hodler.likeIBShadow.setBackgroundResource(R.drawable.shape_shadow_bg);
		}else{
			hodler.likeIBShadow.setBackgroundColor(0);
		}
		
		
		
		// The label also depends on the flag: 0 shows the sendmsg_btn text, any other value the
		// app_name text.
		if (tDiaryInfo.getThanks_cnt_color_flg() == 0) {
			hodler.likeTv.setText(mActivity.getText(R.string.sendmsg_btn));
		}else{
			hodler.likeTv.setText(mActivity.getText(R.string.app_name));
		}
		
		// 监听事件
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener is built per bind and shared by every clickable view in the row; it
				// picks the action by view id and uses the captured tDiaryInfo, so each action
				// targets the entry currently shown.
				int id = v.getId();
				// With no handler set, every click in the row is ignored.
				if (mOnClickHander == null) {
					return;
				}
				if (id == R.id.iv_icon || id == R.id.tv_assistant_name) {
					mOnClickHander.goPersonal(mActivity, tDiaryInfo.getMember_name(),tDiaryInfo.getMember_id(),tDiaryInfo.getDiary_id());
				}else if (id == R.id.ll_like_layout) {
					mOnClickHander.goLikeList(mActivity, tDiaryInfo.getMember_id(),tDiaryInfo.getDiary_id(), tDiaryInfo.getThanks_cnt_color_flg());// 点赞list页面
				} else if (id == R.id.ib_complain) {
					mOnClickHander.complain(tDiaryInfo);// 投诉
				} else if (id == R.id.IB_diary_like || id == R.id.tv_diary_like) {
					 mOnClickHander.sendDiaryMsg(mActivity,
					 tDiaryInfo.getMember_id(),
					 tDiaryInfo.getMember_name(), "",2,tDiaryInfo.getDiary_id());
				} else if (id == R.id.iv_share_other) {
					mOnClickHander.shareOther(tDiaryInfo);
				}else if (id == R.id.gif) {
					mOnClickHander.acceptSpPoint(tDiaryInfo);
				}else if (id == R.id.tv_send_member_name || id == R.id.iv_send_icon) {
					// The recipient's name or avatar opens the recipient's profile, still passing
					// this diary's id.
					mOnClickHander.goPersonal(mActivity, tDiaryInfo.getTo_member_name(),tDiaryInfo.getTo_member_id(),tDiaryInfo.getDiary_id());
				}
			}
		};
		
		// These views get the listener on every bind; the thanks summary and the points animation
		// get it only when they are made visible below.
		hodler.iconView.setOnClickListener(clickListener);
		hodler.nameTV.setOnClickListener(clickListener);
		hodler.likeTv.setOnClickListener(clickListener);
		hodler.complainIB.setOnClickListener(clickListener);
		hodler.likeIB.setOnClickListener(clickListener);
		hodler.shareOther.setOnClickListener(clickListener);
		
		
		
		// 点赞list
		if (tDiaryInfo.getThanks_cnt().equals("0")) {
			hodler.likeLayout.setVisibility(View.GONE);
		}else {
			hodler.likeLayout.setVisibility(View.VISIBLE);
			// The count is compared as a string: "0" hides the summary, "1" uses the single-person
			// phrase, and any other value is formatted into like_more, e.g. "5" becomes the first
			// name followed by that phrase containing 5.
			if (tDiaryInfo.getThanks_cnt().equals("1")) {
				hodler.firstTv.setText(tDiaryInfo.getFirst_thanks_name()+mActivity.getText(R.string.like_only_one));
			}else {
				hodler.firstTv.setText(tDiaryInfo.getFirst_thanks_name()+mActivity.getString(R.string.like_more,
						tDiaryInfo.getThanks_cnt()));
			}
			hodler.likeLayout.setOnClickListener(clickListener);
			
			// Same tag-before-request guard as the author avatar, so a recycled row keeps only its
			// own first thanker's image.
			hodler.firstIv.setTag(tDiaryInfo.getFirst_thanks_avatar());
			if (tDiaryInfo.getFirst_thanks_avatar() != null && !tDiaryInfo.getFirst_thanks_avatar().equals("")) {
				final HoldView h = hodler;
				imageLoader.get("https://img.thanks-app.example/" + tDiaryInfo.getFirst_thanks_avatar(),
						new ImageLoader.ImageListener() {
							
							@Override
							public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
								if (arg0.getBitmap() != null) {
									if (tDiaryInfo.getFirst_thanks_avatar().equals(h.firstIv.getTag()))	
										h.firstIv.setImageBitmap(arg0.getBitmap());
								}else{
									if (tDiaryInfo.getFirst_thanks_avatar().equals(h.firstIv.getTag())) {
										h.firstIv.setImageResource(R.drawable.ic_user_thumnail);
									}
								}
							}
							
							@Override
							public void onErrorResponse(VolleyError arg0) {
								if (tDiaryInfo.getFirst_thanks_avatar().equals(h.firstIv.getTag())) {
									h.firstIv.setImageResource(R.drawable.ic_user_thumnail);
								}
							}
						});
			}else{
				hodler.firstIv.setImageResource(R.drawable.ic_user_thumnail);
			}
		}
		
		// Visibility is set on all three branches so a recycled row never keeps the button from a
		// previous entry.
		if (iFlag == 0) {
			hodler.complainIB.setVisibility(View.GONE);
		}else if (tDiaryInfo.getMember_id().equals(ThanksApplication.getConfigInfo().getString("key_member_id"))) {
			hodler.complainIB.setVisibility(View.VISIBLE);
		}else {
			hodler.complainIB.setVisibility(View.GONE);
		}

			// The recipient name and avatar appear only when a recipient id is present; the name
			// is followed by the to string.
			if (tDiaryInfo.getTo_member_id() != null && !tDiaryInfo.getTo_member_id().equals("")) {
				hodler.sendMemberNameTv.setVisibility(View.VISIBLE);
				hodler.sendMemberNameTv.setText(tDiaryInfo.getTo_member_name() + mActivity.getString(R.string.to));
				hodler.iv_send_icon.setVisibility(View.VISIBLE);
				// Tag set before the request; the listener also checks for a null tag before
				// comparing.
				hodler.iv_send_icon.setTag(tDiaryInfo.getTo_avatar_url());
				if (tDiaryInfo.getTo_avatar_url() != null
						&& !tDiaryInfo.getTo_avatar_url().equals("")) {
					final HoldView h2 = hodler;
					imageLoader.get("https://img.thanks-app.example/" + tDiaryInfo.getTo_avatar_url(),
							new ImageLoader.ImageListener() {

								@Override
								public void onResponse(ImageLoader.ImageContainer arg0,
										boolean arg1) {
									if (arg0.getBitmap() != null) {
										if (h2.iv_send_icon.getTag() != null && h2.iv_send_icon.getTag()
												.equals(tDiaryInfo.getTo_avatar_url())) {
											h2.iv_send_icon.setImageBitmap(arg0
													.getBitmap());
										}
									}
								}

								@Override
								public void onErrorResponse(VolleyError arg0) {
									if (h2.iv_send_icon.getTag() != null && h2.iv_send_icon.getTag()
											.equals(tDiaryInfo.getTo_avatar_url())) {
										h2.iv_send_icon
												.setImageResource(R.drawable.ic_user_thumnail);
									}
								}
							});
				} else {
					hodler.iv_send_icon
					.setImageResource(R.drawable.ic_user_thumnail);
				}
			} else {
				hodler.sendMemberNameTv.setVisibility(View.GONE);
				hodler.iv_send_icon.setVisibility(View.GONE);
			}
		
		hodler.sendMemberNameTv.setOnClickListener(clickListener);
		hodler.iv_send_icon.setOnClickListener(clickListener);
		// Points are shown only for a non-null, non-empty value other than "0". A receivable flag
		// of 0 shows a clickable animation that calls acceptSpPoint, and any other flag shows the
		// amount as text.
		if (tDiaryInfo.getSend_sp_point()!=null && !tDiaryInfo.getSend_sp_point().equals("0") && !tDiaryInfo.getSend_sp_point().equals("")) {
			if(tDiaryInfo.getReceivable_flg() == 0){
				hodler.Gifview.setVisibility(View.VISIBLE);
				hodler.Gifview.setOnClickListener(clickListener);
				// If the animation cannot be decoded, the trace is printed and the row is still
				// returned with the animation view visible but without that image.
				try {
					GifDrawable gifFromResource = new GifDrawable(mActivity.getResources(),R.drawable.gif_receive);
					hodler.Gifview.setImageDrawable(gifFromResource);
				} catch (Exception e) {
					e.printStackTrace();
				}
				hodler.spSendLayout.setVisibility(View.GONE);
			}else{
				hodler.Gifview.setVisibility(View.GONE);
				hodler.spSendLayout.setVisibility(View.VISIBLE);
				hodler.spSendTv.setText(tDiaryInfo.getSend_sp_point());
			}
		}else{
			hodler.Gifview.setVisibility(View.GONE);
			hodler.spSendLayout.setVisibility(View.GONE);
		}
		// The same view is returned whether newly inflated or recycled.
		return view;
	}

	/**
	 * 设置圆弧的颜色
	 */
	void themeReplyBtn(View replyBtn) {
		// The view's background must be a GradientDrawable, as the cast assumes. Its fill is
		// changed to the theme color when a non-empty code is available, otherwise to
		// green_btn_color, and the same drawable is set back on the view.
		ThemeTool themeTool = ThanksApplication.getThemeTool();
		if (themeTool != null
				&& themeTool.getThemeInfo() != null
				&& themeTool.getThemeInfo().getTheme_color_code() != null && !themeTool.getThemeInfo().getTheme_color_code().equals("")) {
			GradientDrawable myGrad = (GradientDrawable) replyBtn.getBackground();
			myGrad.setColor(Color.parseColor(themeTool.getThemeInfo().getTheme_color_code()));
			replyBtn.setBackground(myGrad);
		}else {
			GradientDrawable myGrad = (GradientDrawable) replyBtn.getBackground();
			myGrad.setColor(mActivity.getResources().getColor(R.color.green_btn_color));
			replyBtn.setBackground(myGrad);
		}
	}
}
