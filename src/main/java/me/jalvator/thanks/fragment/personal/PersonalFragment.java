/*
 * Shows the member's own profile page. It has a header with profile details, a thanks level bar
 * and point counters, a list of that member's diary entries, and a "more" footer. Two Volley
 * requests supply the data: one for the profile and one for the diary list. They are issued on
 * every resume, on first view creation, on a refresh broadcast and after thanks are sent. The
 * profile response is stored in mAssistant and written into the header by initView, with the
 * locally saved profile used as a fallback. Theme hooks from the base class recolor the title,
 * counters, level bar and add-diary button. The header views must exist before initView or any
 * theme method touches them.
 */
package me.jalvator.thanks.fragment.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.MoreDiaryListActivity;
import me.jalvator.thanks.activity.PostDiaryActivity;
import me.jalvator.thanks.activity.Register1Activity;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.activity.SettingActivity;
import me.jalvator.thanks.activity.ThanksPointChangeActivity;
import me.jalvator.thanks.activity.ThanksSpPointActivity;
import me.jalvator.thanks.adapter.DiaryAdapter;
import me.jalvator.thanks.adapter.DiaryListClickHander;
import me.jalvator.thanks.entity.Assistant;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryInfoResponse;
import me.jalvator.thanks.entity.ProfileResponse;
import me.jalvator.thanks.fragment.diary.DiaryListFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.DensityUtil;
import me.jalvator.thanks.util.DigestUtils;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.ListViewForScrollView;
import me.jalvator.thanks.widget.TeamSpinnerView;

public class PersonalFragment extends DiaryBaseFragment{
	/**
	 * Any broadcast with this action makes RefreshReceiver reload both the profile and the diary
	 * list, for as long as the fragment is between onCreate and onDestroy.
	 */
	public static final String ACTION_NEED_REFRESH = PersonalFragment.class.getSimpleName() + ".action.ACTION>NEED_REFRESH";
	
	ImageView titleIV;
	
	ImageButton addDiaryIBtn;
	
	ListViewForScrollView mListView;
	
	CircularImageView headIcon;
	TextView nametv,lastLoginTimeTv,workStartTimetv,getThanksNumTv,sendThanksNumTv,workStartDaysTv,birthdayTv,selfIntroductionTv,hobbyTv;

	/**
	 * Backing list for the diary adapter. A successful diary response replaces this reference
	 * rather than refilling it, and releaseView clears it and sets it to null.
	 */
	ArrayList<DiaryInfo> mDiaryInfoList;
	DiaryAdapter mDiaryAdapter;

	/**
	 * Profile from the last successful response, or read back from config after a failure. It is
	 * null until the first profile response arrives, and initView does nothing while it is null.
	 */
	Assistant mAssistant;

	LinearLayout nodataLayout;
	TextView nodataTv;
	ImageView nodataIv;

	RelativeLayout rl_thanks_spoints;
	ProgressBar levelPB;
	TextView tv_thanks_spoint;

	LinearLayout thankspoint_llayout;
	
	TeamSpinnerView mTeamSpinnerView;
	
	LinearLayout moreLayout;

	RelativeLayout pointsRL;
	ImageView pointBg;
	ImageButton arrowBtn;
	TextView levelTv,pointsTV;
	LinearLayout teamSpinnerLayout;


	RefreshReceiver mRefreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so a refresh broadcast is handled even
		// while the fragment is not resumed.
		mRefreshReceiver = new RefreshReceiver();
		mRefreshReceiver.register();
		mDiaryInfoList = new ArrayList<DiaryInfo>();
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// Every resume re-requests both the profile and the diary list, so the page reflects edits
    	// made in activities started from here.
    	ResumeData();
    }
    
    @Override
	public void ResumeData() {
    	// The theme is rebuilt only when the base class reports a shop change. Otherwise the
    	// existing theme is kept.
    	if(super.isChangeShop()){
    		refreshTheme();
    	}
    	this.initData();
		this.initDiaryData();

		ThanksApplication.sendScreenName("mypage");
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mRefreshReceiver != null){
			mRefreshReceiver.unregister();
		}
	}

	void initView() {
		// Guards calls made before any profile has arrived. Every field read below assumes a
		// profile exists.
		if(mAssistant == null) return;
		
		// A null or empty image path shows the placeholder. Otherwise the image is loaded through
		// Volley's ImageLoader, with the same placeholder shown while loading and on error.
		if(mAssistant.getProfile_img_url() != null && !mAssistant.getProfile_img_url().equals("")){
			ImageLoader il = mVolleyRequest.getImageLoader();
			il.get("https://images.example/" + mAssistant.getProfile_img_url(),
					ImageLoader.getImageListener(headIcon, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
		}else{
			headIcon.setImageResource(R.drawable.ic_user_thumnail);
		}
		nametv.setText(mAssistant.getMember_name());
		// Empty date fields are cleared explicitly so a value from an earlier render does not
		// linger when the header is redrawn.
		if(mAssistant.getFinal_login_time() != null && !mAssistant.getFinal_login_time().equals(""))
		lastLoginTimeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(mAssistant.getFinal_login_time()), Utils.getTime(mAssistant.getFinal_login_time())));
		else lastLoginTimeTv.setText("");
		if(mAssistant.getService_start_day() != null && !mAssistant.getService_start_day().equals(""))
		workStartTimetv.setText(Utils.getTimeFormat(mAssistant.getService_start_day()));
		else workStartTimetv.setText("");
		getThanksNumTv.setText(mAssistant.getReceive_thanks_cnt());
		sendThanksNumTv.setText(mAssistant.getSend_thanks_cnt());
		workStartDaysTv.setText(mAssistant.getService_days());
		if(mAssistant.getBirthday() != null && !mAssistant.getBirthday().equals(""))
		birthdayTv.setText(Utils.getTimeFormatBirthday(mAssistant.getBirthday()));
		else birthdayTv.setText("");
		selfIntroductionTv.setText(mAssistant.getSelf_introduction());
		hobbyTv.setText(mAssistant.getInterest());
		
		// This must run before the point_sp_flg block below, because initThanksLevelView always
		// makes the special-points row visible. The block below then decides its final visibility.
		this.initThanksLevelView();

		// With point_sp_flg 0, the special-points row is hidden and the points layout is centered
		// in its parent. Any other value shows the row and centers the points layout vertically
		// with an 11dp left margin. The -1 passed to addRule is RelativeLayout.TRUE.
		if(mAssistant.getPoint_sp_flg() == 0){
			rl_thanks_spoints.setVisibility(View.GONE);
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			thankspoint_llayout.setLayoutParams(mParams);
		}else{
			rl_thanks_spoints.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			mParams.leftMargin=DensityUtil.dip2px(getActivity(),11);
			thankspoint_llayout.setLayoutParams(mParams);
		}
	}
	
	/**
	 * The level percent is a fraction scaled to a whole number before animating. For example, 0.37
	 * becomes 37, and the bar animates from 0 up to 37.
	 */
	void initThanksLevelView(){
		levelTv.setText("" + mAssistant.getThanks_level());
		setProgressAnimation((int) (mAssistant.getThanks_level_percent() * 100f), 0);
		pointsTV.setText("" + DigestUtils.formatString(mAssistant.getHolding_points()));
		tv_thanks_spoint.setText("" + DigestUtils.formatString(mAssistant.getHolding_sp_points()));
		// Point status 0 shows a clickable points row with its arrow. If exchange status is also
		// 1, the row stays visible but is disabled and the arrow is hidden. Any other point status
		// hides the row.
		if(mAssistant.getPoint_status() == 0){
			pointsRL.setVisibility(View.VISIBLE);
			pointsRL.setEnabled(true);
			arrowBtn.setVisibility(View.VISIBLE);
			if(mAssistant.getPoint_exchange_status() == 1){
				pointsRL.setVisibility(View.VISIBLE);
				pointsRL.setEnabled(false);
				arrowBtn.setVisibility(View.GONE);
			}
		}else{
			pointsRL.setVisibility(View.GONE);
		}
		rl_thanks_spoints.setVisibility(View.VISIBLE);
	}

	void headViewInit(){
		// Everything below looks up views inside this inflated header, which is attached to
		// mListView. So mListView must already be assigned when this runs.
		View mHeadView = View.inflate(getActivity(), R.layout.item_personal_head, null);
		headIcon = (CircularImageView)mHeadView.findViewById(R.id.iv_icon);
		nametv = (TextView)mHeadView.findViewById(R.id.tv_name);
		lastLoginTimeTv = (TextView) mHeadView.findViewById(R.id.tv_last_logintime);
		workStartTimetv = (TextView) mHeadView.findViewById(R.id.tv_work_start_time);
		getThanksNumTv = (TextView) mHeadView.findViewById(R.id.tv_get_thanks_num);
		sendThanksNumTv = (TextView) mHeadView.findViewById(R.id.tv_send_thanks_num);
		workStartDaysTv = (TextView) mHeadView.findViewById(R.id.tv_work_days);
		birthdayTv = (TextView) mHeadView.findViewById(R.id.tv_birthday);
		selfIntroductionTv = (TextView) mHeadView.findViewById(R.id.tv_self_introduction);
		hobbyTv = (TextView) mHeadView.findViewById(R.id.tv_hobby);
		addDiaryIBtn = (ImageButton) mHeadView.findViewById(R.id.add_diary_ibtn);
		
		nodataLayout = (LinearLayout) mHeadView.findViewById(R.id.ll_nodata);
		nodataTv = (TextView) nodataLayout.findViewById(R.id.nodata_tv);
		// The no-data placeholder's text and image are set once here. The diary callbacks toggle
		// only its visibility.
		nodataTv.setText(getString(R.string.diary_no_data));
		nodataIv = (ImageView) nodataLayout.findViewById(R.id.nodata_iv);
		nodataIv.setImageResource(R.drawable.ic_no_diary);

		// Adding the profile as a list header lets it scroll together with the diary entries.
		mListView.addHeaderView(mHeadView);
		addDiaryIBtn.setOnClickListener(mOnClickListener);

		pointsRL = (RelativeLayout) mHeadView.findViewById(R.id.rl_thanks_points);
		pointBg = (ImageView) mHeadView.findViewById(R.id.iv_thanks_points);
		arrowBtn = (ImageButton) mHeadView.findViewById(R.id.arrowBtn);
		levelTv = (TextView) mHeadView.findViewById(R.id.tv_thanks_level);
		levelPB = (ProgressBar) mHeadView.findViewById(R.id.pbSmall);
		pointsTV = (TextView) mHeadView.findViewById(R.id.tv_thanks_point);
		rl_thanks_spoints = (RelativeLayout)mHeadView.findViewById(R.id.rl_thanks_spoints);
		tv_thanks_spoint = (TextView)mHeadView.findViewById(R.id.tv_thanks_spoint);
		thankspoint_llayout = (LinearLayout) mHeadView.findViewById(R.id.thankspoint_llayout);
		// Both point rows share mOnClickListener, which dispatches on view id.
		pointsRL.setOnClickListener(mOnClickListener);
		rl_thanks_spoints.setOnClickListener(mOnClickListener);
	}

	void footerViewInit(){
		// The footer starts hidden. Only a diary response with a non-zero more flag reveals it.
		View mFootView = View.inflate(getActivity(), R.layout.item_personal_footer, null);
		moreLayout = (LinearLayout)mFootView.findViewById(R.id.btn_more_layout);
		moreLayout.setOnClickListener(mOnClickListener);
		
		mListView.addFooterView(mFootView);
		
		footerViewGone(0);
	}
	
	void footerViewGone(final int more_flag){
		// The change is posted to the main looper, so it is applied after the current message
		// finishes. A more_flag of 0 hides the footer, and any other value shows it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				KLog.i("more_flag=" + more_flag);
				if(more_flag == 0) moreLayout.setVisibility(View.GONE);
				else moreLayout.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	@Override
	protected View onCreateContent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_layout, container, false);
		
		// Order matters here. The list view is found first, then the footer is added, the adapter
		// is set, the header is built, and only then is data requested or rendered into the header
		// fields.
		mListView = (ListViewForScrollView) view.findViewById(R.id.listView);
		
		footerViewInit();
		
		mDiaryAdapter = new DiaryAdapter(mDiaryInfoList, getActivity(),mVolleyRequest,1);
		mListView.setAdapter(mDiaryAdapter);
		
		headViewInit();
		mDiaryAdapter.setmOnClickHander(new DiaryListClickHander() {
			
			@Override
			public void sendDiaryMsg(Context mContext,
					String member_id, String member_name,
					String profile_img_url, int type, String diary_id) {
				ThanksApplication.setTrackerSend("diary_list_thanks_btn", "mypage");
				Intent mIntent = new Intent(getActivity(), SendThanksActivity.class);
				mIntent.putExtra("member_id", member_id);
				mIntent.putExtra("member_name", member_name);
				mIntent.putExtra("profile_img_url", profile_img_url);
				mIntent.putExtra("type", type);
				mIntent.putExtra("diary_id", diary_id);
				// Request code 2 is matched in onActivityResult to reload the diary list after a
				// thanks is sent.
				startActivityForResult(mIntent, 2);
			}
			
			@Override
			public void complain(DiaryInfo mDiaryInfo) {
				// Complaint and share both open the same dialog. The boolean is true for a
				// complaint and false for sharing.
				CreateDiaryDialog(mDiaryInfo,true);
			}

			@Override
			public void shareOther(DiaryInfo mDiaryInfo) {
				CreateDiaryDialog(mDiaryInfo,false);
			}

			@Override
			public void acceptSpPoint(DiaryInfo mDiaryInfo) {
				initAcceptSpPoint(mDiaryInfo);
			}
		});
		
		// On first creation there is no profile yet, so both requests are sent. When the view is
		// recreated with a profile already held, only the header is redrawn; the following
		// onResume re-requests the data anyway.
		if(mAssistant == null){
			this.initData();
			this.initDiaryData();
		}else{
			this.initView();
		}


		initTeamSpinner(view);
		return view;
	}

	@Override
	public void acceptSpPointAfter() {
		// Reloads the diary list after special points are accepted, so entries and the stored
		// special-point total update.
		initDiaryData();
	}

	void initTeamSpinner(View view){
		teamSpinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
		mTeamSpinnerView = new TeamSpinnerView(getActivity(), teamSpinnerLayout);
		// This fragment receives team-change callbacks, such as refreshSpinnerTeam below.
		mTeamSpinnerView.setmChangeTeamHandler(this);
		mTeamSpinnerView.refreshTeamInfo();
	}
	
	@Override
	public void refreshSpinnerTeam() {
		// teamSpinnerLayout is set only by initTeamSpinner, so this skips the refresh when no view
		// has been created yet.
		if(teamSpinnerLayout != null){
			mTeamSpinnerView.refreshTeamInfo();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	    // Only a successful send from SendThanksActivity (request code 2) triggers a reload.
	    // Request code 1 from the profile editor has no handling here.
	    if(requestCode == 2 && resultCode == SendThanksActivity.SEND_RESULT_CODE) {
	    	initDiaryData();
	    }
	}
	
	@Override
	protected View onCreateHeader(LayoutInflater inflater, ViewGroup parent) {
		// The header bar has a left settings button, a right edit-profile button and a title
		// image, and the extra right button is hidden. The cast below requires the hosting
		// activity to be a MainActivity.
		View header = inflater.inflate(R.layout.header_nav_image, parent, false);
		leftBtn = (ImageButton)header.findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(mOnClickListener);

		((MainActivity) getActivity()).OtherTeamUnread();

		rightIBtn = (ImageButton)header.findViewById(R.id.right_btn);
		rightIBtn.setOnClickListener(mOnClickListener);

		ImageButton right_btn1 = (ImageButton)header.findViewById(R.id.right_btn1);
		right_btn1.setVisibility(View.GONE);

		titleIV = (ImageView)header.findViewById(R.id.iv_title);
		
		return header;
	}

	@Override
	public void initData(){
			// Requests the profile of the member and shop whose ids are stored in config.
			UrlBuilder mBuilder = new UrlBuilder();
			mBuilder.put("c", "members");
			mBuilder.put("a", "profile");
			mBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
			mBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
			
			String url = mBuilder.build();
			KLog.i("url:" + url);
			
			GsonRequest<ProfileResponse> mRequest = new GsonRequest<ProfileResponse>(url, ProfileResponse.class, null, new Response.Listener<ProfileResponse>() {

				@Override
				public void onResponse(ProfileResponse response) {
					try {
						// An error code of "0" means success. The profile is saved to config so
						// that later failures can fall back to it through Read.
						if("0".equals(response.getResult().getError())){
							mAssistant = response.getResult().getList();
							mAssistant.Save(ThanksApplication.getConfigInfo());
							initView();
						}else{
							toast(response.getResult().getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while reading the response, such as a missing result, ends
						// in a generic error toast instead of a crash.
						toast(R.string.request_error);
					}
					// Fall back to the locally saved profile
					if(mAssistant == null){
						// This runs after every response, successful or not, but only if nothing
						// was loaded before. A later failed refresh therefore keeps the profile
						// already shown.
						mAssistant = new Assistant();
						mAssistant.Read(ThanksApplication.getConfigInfo());
						initView();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					KLog.i("onErrorResponse, error:" + error.getMessage());
					toast(ThanksApplication.getConfigInfo().request_failed);
					if(mAssistant == null){
						mAssistant = new Assistant();
						mAssistant.Read(ThanksApplication.getConfigInfo());
						initView();
					}
				}
			});
			mRequest.setTag("profile");
			// Any queued or in-flight profile request is cancelled before the new one is added, so
			// overlapping triggers such as a resume plus a broadcast lead to a single response.
			mVolleyRequest.getRequestQueue().cancelAll("profile");
			mVolleyRequest.addToRequestQueue(mRequest);
	}

	@Override
	public void initDiaryData() {
        // Both the login member and the target member are the stored member id, so the list holds
        // only the member's own diaries.
        UrlBuilder mBuilder = new UrlBuilder();
        mBuilder.put("c", "diary");
        mBuilder.put("a", "get_diary_list");
        mBuilder.put("login_member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        mBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        mBuilder.put("get_flg", "2");
        mBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        String url = mBuilder.build();
        KLog.i("url:" + url);

        GsonRequest<DiaryInfoResponse> mRequest = new GsonRequest<DiaryInfoResponse>(url, DiaryInfoResponse.class, null, new Response.Listener<DiaryInfoResponse>() {

            @Override
            public void onResponse(DiaryInfoResponse response) {
                try {
                    KLog.i("PersonalFragment response=" + response.toString());
                    if("0".equals(response.getResult().getError())){
                        // Old entries are cleared first, so a null diary_list leaves an empty list
                        // rather than stale rows. A non-null list replaces the reference and is
                        // handed to the adapter.
                        mDiaryInfoList.clear();
                        if(response.getResult().getList().getDiary_list() != null)
                            mDiaryInfoList = response.getResult().getList().getDiary_list();
                        mDiaryAdapter.setmDiaryInfo(mDiaryInfoList);
                        // The special-point total is cached in config. add_note_flg is a static
                        // field shared with DiaryListFragment, and AddDiaryTheme reads it right
                        // away to enable or disable the add button.
                        ThanksApplication.getConfigInfo().putInt("key_sspoint", response.getResult().getList().getHolding_sp_points());
                        DiaryListFragment.add_note_flg = response.getResult().getList().getAdd_note_flg();
                        AddDiaryTheme();
                    }else{
                        toast(response.getResult().getMsg());
                    }

                    // Guards against a response arriving before headViewInit has created the
                    // placeholder.
                    if(nodataLayout == null) return;

                    if(mDiaryInfoList == null || mDiaryInfoList.size() == 0)
                        nodataLayout.setVisibility(View.VISIBLE);
                    else nodataLayout.setVisibility(View.GONE);

                    // The footer's visibility follows the server's more flag. See footerViewGone
                    // for how 0 and other values are handled.
                    if(response.getResult().getList() != null)
                        footerViewGone(response.getResult().getList().getMore_flg());

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());

                // On a network error the list is left as it was, and the placeholder reflects
                // whatever entries are already held.
                if(nodataLayout == null) return;

                if(mDiaryInfoList == null || mDiaryInfoList.size() == 0)
                    nodataLayout.setVisibility(View.VISIBLE);
                else nodataLayout.setVisibility(View.GONE);


            }
        });
        mRequest.setTag("get_diary_list");
        // Uses the same cancel-then-enqueue pattern as the profile request, under a separate tag.
        mVolleyRequest.getRequestQueue().cancelAll("get_diary_list");
        mVolleyRequest.addToRequestQueue(mRequest);
    }

	void spointHandler() {
		// Each navigation helper passes the stored member id as "user_id".
		Intent intent = new Intent(getActivity(), ThanksSpPointActivity.class);
		intent.putExtra("user_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
		startActivity(intent);
	}

	void pointsDetail() {
		Intent intent = new Intent(getActivity(), ThanksPointChangeActivity.class);
		intent.putExtra("user_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
		startActivity(intent);
	}

	void moreHandler(){
		Intent mIntent = new Intent(getActivity(),MoreDiaryListActivity.class);
		mIntent.putExtra("user_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
		// Marks the list as the member's own diaries.
		mIntent.putExtra("isSelf", true);
		startActivity(mIntent);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A single listener serves the nav buttons, the header rows, the add button and the
			// footer, branching on the clicked view's id.
			switch (v.getId()) {
			case R.id.left_btn:
				Intent settingIntent = new Intent(getActivity(),SettingActivity.class);
				startActivity(settingIntent);
				break;
			case R.id.right_btn:
				// Opens the registration screen in edit mode, with the current profile passed as
				// "user".
				Intent mRegister1Intent = new Intent(getActivity(),Register1Activity.class);
				mRegister1Intent.putExtra("isRegister", false);
				mRegister1Intent.putExtra("user", mAssistant);
				startActivityForResult(mRegister1Intent, 1);
				break;
			case R.id.add_diary_ibtn:
				Intent intent = new Intent(getActivity(),PostDiaryActivity.class);
				// Reads mAssistant, so this needs a loaded profile when the add button is tapped.
				intent.putExtra("point_sp_flg", mAssistant.getPoint_sp_flg());
				startActivity(intent);
				break;
			case R.id.rl_thanks_spoints:
				spointHandler();
				break;
			case R.id.rl_thanks_points:
				pointsDetail();
				break;
			case R.id.btn_more_layout:
				moreHandler();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void releaseView() {
		// Detaches the adapter before dropping the list view reference. After this, mDiaryInfoList
		// is null until onCreate builds a new one.
		if(mListView != null){
			mListView.setAdapter(null);
			mListView = null;
		}
		
		if(mDiaryInfoList != null){
			mDiaryInfoList.clear();
			mDiaryInfoList = null;
		}
	}
	
	@Override
	public void leftThemeRefresh() {
		leftIsSettingNotice();
	}

	@Override
	public void rightNavBarTheme() {
		editProfileTheme();
	}
	
	@Override
	public void OtherPartTheme() {
		// Uses the themed logo URL, falling back to the bundled logo. Without theme info, the
		// title image is cleared. The remaining parts of the page are themed after this.
		if(mThemeTool != null && mThemeTool.getThemeInfo() != null){
			mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getThanks_logo_img_url(), titleIV,
					R.drawable.navbar_bartitle_logo,
					R.drawable.navbar_bartitle_logo);
		}else{
			titleIV.setImageDrawable(null);
		}
		AddDiaryTheme();

		numTheme();

		levelPointTheme();
	}

	void AddDiaryTheme() {
		// A flag of 1 enables the add button with the themed icon; without theme info its image is
		// cleared but it stays enabled. Any other flag shows the disabled icon and blocks taps.
		if (DiaryListFragment.add_note_flg == 1) {
			if(mThemeTool != null && mThemeTool.getThemeInfo() != null){
				mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_add_diary_img_url(), addDiaryIBtn,
						R.drawable.ic_diary_edit,
						R.drawable.ic_diary_edit);
			}else{
				addDiaryIBtn.setImageDrawable(null);
			}
			addDiaryIBtn.setEnabled(true);
		}else{
			addDiaryIBtn.setImageResource(R.drawable.ic_diary_edit_un);
			addDiaryIBtn.setEnabled(false);
		}
	}

	void numTheme() {
		// The theme color code is parsed by Color.parseColor, for example "#FF8800". An empty code
		// falls back to green_btn_color. Without theme info, the counters get color value 0 and
		// the spinner uses spinner_background.
		if(mThemeTool != null && mThemeTool.getThemeInfo() != null){
			if(mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")){
				getThanksNumTv.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
				sendThanksNumTv.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
				workStartDaysTv.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
				// The spinner layout is null until initTeamSpinner has run, so it is skipped
				// before then.
				if (teamSpinnerLayout != null) {
					teamSpinnerLayout.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
				}
			}else{
				getThanksNumTv.setTextColor(getResources().getColor(R.color.green_btn_color));
				sendThanksNumTv.setTextColor(getResources().getColor(R.color.green_btn_color));
				workStartDaysTv.setTextColor(getResources().getColor(R.color.green_btn_color));
				if (teamSpinnerLayout != null) {
					teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.green_btn_color));
				}
			}
		}else{
			getThanksNumTv.setTextColor(0);
			sendThanksNumTv.setTextColor(0);
			workStartDaysTv.setTextColor(0);
			if (teamSpinnerLayout != null) {
				teamSpinnerLayout.setBackgroundColor(getResources().getColor(R.color.spinner_background));
			}
		}
	}

	void levelPointTheme(){
		// Uses the same color choice as numTheme for the level bar and the points background.
		// SRC_IN keeps the image's shape and replaces its colors with the chosen one.
		if(mThemeTool != null && mThemeTool.getThemeInfo() != null){
			if(mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")){
				setProgressBar(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
				pointBg.setColorFilter((Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code())),PorterDuff.Mode.SRC_IN);
			}else{
				setProgressBar(getResources().getColor(R.color.green_btn_color));
				pointBg.setColorFilter((getResources().getColor(R.color.green_btn_color)),PorterDuff.Mode.SRC_IN);
			}
		}else{
			setProgressBar(0);

			pointBg.setColorFilter((getResources().getColor(R.color.green_btn_color)),PorterDuff.Mode.SRC_IN);
		}
	}
	
	void setProgressBar(int color){
		// Swapping the progress drawable can drop the shown fill. The bar's current value is read
		// first and then re-applied.
		int currentProgress = levelPB.getProgress();
        setColors(levelPB, -1,color);
        
        // Start and target are the same value here. After 100 ms the bar is set straight back to
        // it, for example 40 stays 40.
        setProgressAnimation(currentProgress,levelPB.getProgress());  
	}
	
	
	 public void setColors(ProgressBar progressBar,int bgColor,int progressColor)  
	    {  
	        // The background layer uses color -1, which is opaque white. Level 10000 is the
	        // maximum ClipDrawable level, so the background is never clipped.
	        ClipDrawable d = new ClipDrawable(new ColorDrawable(bgColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);  
	
	        d.setLevel(10000);  
	
	        ClipDrawable p = new ClipDrawable(new ColorDrawable(progressColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);  
	
	        // Secondary progress and progress share the same clip drawable instance. The ids below
	        // tell ProgressBar which layer plays each role.
	        Drawable drawable[] = { d, p, p };  
	
	        LayerDrawable layerDrawable = new LayerDrawable(drawable);  
	
	        layerDrawable.setId(0, android.R.id.background);  
	        layerDrawable.setId(1, android.R.id.secondaryProgress);  
	        layerDrawable.setId(2, android.R.id.progress);  
	
	        progressBar.setProgressDrawable(layerDrawable);  
	    }
	    
	    
	 // Steps the level bar up by 10 every 100 ms until it reaches the target
	 public void setProgressAnimation(final int progress,final int curProgress){  
	        // The first argument is the target and the second is the value to show next. Tracing
	        // (37, 0): the bar shows 0, 10, 20 and 30 at 100 ms intervals, then 40 is not below
	        // 37, so it is set to exactly 37 on the fifth tick. If the start is already at or
	        // above the target, the target is set after a single delay.
	        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){  
	  
	            @Override  
	            public void run() {  
	                int nextMove = curProgress + 10;
	                if(curProgress < progress){
	                	levelPB.setProgress(curProgress);  
	                	setProgressAnimation(progress, nextMove);
	                }else{
	                	 levelPB.setProgress(progress); 
	                }
	            }  
	        }, 100);  
	    }  
	
	/**
	 * Registers against the hosting activity's context, so the activity must be attached when
	 * register and unregister are called.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		private void unregister(){
			getActivity().unregisterReceiver(this);
		}
		private void register(){
			getActivity().registerReceiver(this, new IntentFilter(ACTION_NEED_REFRESH));
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads both the profile and the diary list, the same pair of requests ResumeData
			// sends.
			initData();
			initDiaryData();
		}
		
	}
	
}
