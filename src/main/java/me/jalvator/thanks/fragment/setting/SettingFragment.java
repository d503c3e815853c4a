/*
 * Drives a settings screen with four push-notification switches, links to account and web pages,
 * logout, and a list of the member's teams that can be switched to or deleted. Each switch change,
 * logout, team switch, team deletion and data load is a Volley GET built with UrlBuilder from the
 * stored member_id, plus a shop_id where needed. Local state changes only after the server answers
 * with error "0". The four push booleans start from cached config in onCreate, are overwritten by
 * the profile response, and are flipped only in the toggle callbacks. From onResume until onStop,
 * initTeamData re-fetches the team list every five seconds through mHandler and replaces
 * mTeamInfoList, which TeamAdpater reads on every row.
 */
package me.jalvator.thanks.fragment.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.AddTeamActivity;
import me.jalvator.thanks.activity.DeleteAccountActivity;
import me.jalvator.thanks.activity.EmailChangeActivity;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.PasswordChangeActivity;
import me.jalvator.thanks.activity.TopActivity;
import me.jalvator.thanks.activity.WebFragmentActivity;
import me.jalvator.thanks.entity.Assistant;
import me.jalvator.thanks.entity.ProfileResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.entity.TeamInfo;
import me.jalvator.thanks.entity.TeamInfoResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.SystemUtil;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.ListViewForScrollView;
import me.jalvator.thanks.widget.LoadingDialog;
import me.jalvator.thanks.widget.RecognizedDialog;

public class SettingFragment extends BaseFragment {
	/**
	 * Tappable rows of the screen; onCreateContent wires each one to mOnClickListener, which
	 * dispatches by view id.
	 */
	RelativeLayout mailChangeRL,passwordChangeRl,consultationRl,usingProtocolRl,privacyClauseRl,logoutRl,deleteAccountRl,faqRL;
	RelativeLayout thanksNoticeLayout,birthdayNoticeLayout,diaryNoticeLayout,noticeNoticeLayout;
	ToggleButton getThanksTBtn,birthdayNoticeTBtn,diaryNoticeTBtn,noticeTBtn;
	/**
	 * Confirmed on/off state of each notification type. The ToggleButtons are reset to these
	 * values on every tap and change only when a server request succeeds and the value is
	 * inverted.
	 */
	boolean pushThanks;
	boolean pushBirthday;
	boolean pushDiary;
	boolean pushNotice;

	TextView addTeamtv;
	ListViewForScrollView listView;
	/**
	 * The adapter reads the mTeamInfoList field on every call, so replacing the list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	TeamAdpater mTeamAdpater;
	ArrayList<TeamInfo> mTeamInfoList;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One dispatcher serves every clickable view on the screen and the header back button.
			// Each row layout shares a case with its ToggleButton, so tapping either one runs the
			// same flag request.
			switch (v.getId()) {
				case R.id.back:
					// Finishes the current activity through AppManager before RecognizedDialog
					// checks its status.
					AppManager.getAppManager().finishActivity();
					RecognizedDialog.chkStatus();
					break;
				case R.id.rl_mail_change_layout:
					Intent mailintent = new Intent(getActivity(),EmailChangeActivity.class);
					startActivity(mailintent);
					break;
				case R.id.rl_password_change_layout:
					Intent passwordintent = new Intent(getActivity(),PasswordChangeActivity.class);
					startActivity(passwordintent);
					break;
				case R.id.rl_consultation_layout:
					Intent intent = new Intent(getActivity(),WebFragmentActivity.class);
					// The web links all open WebFragmentActivity, which receives the page through
					// the url and title extras.
					intent.putExtra("url","https://tayori.com/form/FORM_ID_PLACEHOLDER");
					intent.putExtra("title",getString(R.string.consultation));
					startActivity(intent);
					break;
				case R.id.rl_using_protocol_layout:
					Intent usingProtocolintent = new Intent(getActivity(),WebFragmentActivity.class);
					usingProtocolintent.putExtra("url","https://company.example/termsofuse.html");
					usingProtocolintent.putExtra("title","利用規約");
					startActivity(usingProtocolintent);
					break;
				case R.id.rl_privacy_clause_layout:
					Intent privacyClauseintent = new Intent(getActivity(),WebFragmentActivity.class);
					privacyClauseintent.putExtra("url","https://company.example/privacypolicy.html");
					privacyClauseintent.putExtra("title","プライバシーポリシー");
					startActivity(privacyClauseintent);
					break;
				case R.id.rl_logout_layout:
					logoutHandler();
					break;
				case R.id.rl_delete_account_layout:
					Intent deleteIntent = new Intent(getActivity(),DeleteAccountActivity.class);
					startActivity(deleteIntent);
					break;
				case R.id.team_add_tv:
					addTeamHandler();
					break;
				case R.id.rl_faq_layout:
					fagLayout_handler();
					break;
				// A ToggleButton flips its own checked state before this listener runs. Each
				// setter resets the switch to the stored flag, so the switch moves only once the
				// server confirms.
				case R.id.rl_thanks_layout:
				case R.id.tbtn_get_thanks_notice:
					setThanksNoticeFlg();
					break;
				case R.id.rl_birthday_layout:
				case R.id.tbtn_birthday_notice:
					setBirthdayNoticeFlg();
					break;
				case R.id.rl_diary_layout:
				case R.id.tbtn_diary_notice:
					setDiaryNoticeFlg();
					break;
				case R.id.rl_notice_layout:
				case R.id.tbtn_notice_notice:
					setNoticeFlg();
					break;
			}
		}
	};

	/**
	 * Loads the cached flags before any view exists, so onCreateContent can set the switches at
	 * once. It then requests the profile, whose answer overwrites these flags and the switches.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushThanks = mConfigInfo.getBoolean("key_push_flag");
		pushBirthday = mConfigInfo.getBoolean("key_push_birthday_flag");
		pushDiary = mConfigInfo.getBoolean("key_push_diary_flag");
		pushNotice = mConfigInfo.getBoolean("key_push_notice_flag");
		mTeamInfoList = new ArrayList<>();
		initData(true);
	}

	/**
	 * Binds the views, attaches the shared click listener and the team list adapter, and shows the
	 * cached flag values on the four switches.
	 */
	@Override
	protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_layout, container, false);
		getThanksTBtn = view.findViewById(R.id.tbtn_get_thanks_notice);
		birthdayNoticeTBtn = view.findViewById(R.id.tbtn_birthday_notice);
		diaryNoticeTBtn = view.findViewById(R.id.tbtn_diary_notice);
		noticeTBtn = view.findViewById(R.id.tbtn_notice_notice);

		thanksNoticeLayout = view.findViewById(R.id.rl_thanks_layout);
		birthdayNoticeLayout = view.findViewById(R.id.rl_birthday_layout);
		diaryNoticeLayout = view.findViewById(R.id.rl_diary_layout);
		noticeNoticeLayout = view.findViewById(R.id.rl_notice_layout);

		mailChangeRL = view.findViewById(R.id.rl_mail_change_layout);
		passwordChangeRl = view.findViewById(R.id.rl_password_change_layout);
		consultationRl = view.findViewById(R.id.rl_consultation_layout);
		usingProtocolRl = view.findViewById(R.id.rl_using_protocol_layout);
		privacyClauseRl = view.findViewById(R.id.rl_privacy_clause_layout);
		logoutRl = view.findViewById(R.id.rl_logout_layout);
		deleteAccountRl = view.findViewById(R.id.rl_delete_account_layout);
		faqRL = view.findViewById(R.id.rl_faq_layout);
		addTeamtv = view.findViewById(R.id.team_add_tv);
		listView = view.findViewById(R.id.listView);
		mTeamAdpater = new TeamAdpater();
		listView.setAdapter(mTeamAdpater);

		addTeamtv.setOnClickListener(mOnClickListener);
		mailChangeRL.setOnClickListener(mOnClickListener);
		passwordChangeRl.setOnClickListener(mOnClickListener);
		consultationRl.setOnClickListener(mOnClickListener);
		usingProtocolRl.setOnClickListener(mOnClickListener);
		privacyClauseRl.setOnClickListener(mOnClickListener);
		logoutRl.setOnClickListener(mOnClickListener);
		deleteAccountRl.setOnClickListener(mOnClickListener);
		faqRL.setOnClickListener(mOnClickListener);

		thanksNoticeLayout.setOnClickListener(mOnClickListener);
		birthdayNoticeLayout.setOnClickListener(mOnClickListener);
		diaryNoticeLayout.setOnClickListener(mOnClickListener);
		noticeNoticeLayout.setOnClickListener(mOnClickListener);
		getThanksTBtn.setOnClickListener(mOnClickListener);
		birthdayNoticeTBtn.setOnClickListener(mOnClickListener);
		diaryNoticeTBtn.setOnClickListener(mOnClickListener);
		noticeTBtn.setOnClickListener(mOnClickListener);

		getThanksTBtn.setChecked(pushThanks);
		birthdayNoticeTBtn.setChecked(pushBirthday);
		diaryNoticeTBtn.setChecked(pushDiary);
		noticeTBtn.setChecked(pushNotice);

		// Tapping the team whose active_flg is "1" does nothing; any other team is switched to
		// through activeTeam.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeamInfo mTeamInfo = (TeamInfo) mTeamAdpater.getItem(position);
				if(mTeamInfo.getActive_flg().equals("1"))
					return;
				activeTeam(mTeamInfo);
			}
		});
		return view;
	}

	/**
	 * The back button goes through the same dispatcher as the content rows, and it is also kept as
	 * leftBtn.
	 */
	@Override
	protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.header_back_text, container, false);
		view.findViewById(R.id.back).setOnClickListener(mOnClickListener);
		leftBtn = (ImageButton) view.findViewById(R.id.back);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(R.string.setting);
		return view;
	}

	/**
	 * よくある質問
	 */
	void fagLayout_handler(){
		// Opens the FAQ page with the same url and title extras as the other web links.
		Intent intent = new Intent(getActivity(),WebFragmentActivity.class);
		intent.putExtra("url","https://tayori.com/faq/FAQ_ID_PLACEHOLDER");
		intent.putExtra("title","よくある質問");
		startActivity(intent);
	}

	/**
	 * 新規チーム追加
	 */
	void addTeamHandler(){
		// Team creation happens in AddTeamActivity. When this fragment resumes, onResume reloads
		// the list, so a new team shows up then.
		Intent intent = new Intent(getActivity(),AddTeamActivity.class);
		startActivity(intent);
	}

	/**
	 * ログアウト
	 */
	void logoutHandler(){
		// Only the positive button goes on to the logout request; the negative button just closes
		// the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(getString(R.string.login_msg));
		alertDialog.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				logout();
			}
		});

		alertDialog.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * 日記通知フラグセット
	 */
	void setDiaryNoticeFlg(){
		// The request carries no target value: the server toggles its own flag, and the success
		// branch mirrors that by inverting pushDiary. Example: pushDiary is false and the user
		// taps; the switch is reset to false, the server answers error "0", pushDiary becomes
		// true, it is saved under key_push_diary_flag and the switch turns on.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		UrlBuilder url = new UrlBuilder();
		url.put("c","members");
		url.put("a","set_new_diary_notice_flg");
		// Undoes the ToggleButton's own flip from the tap, so the screen keeps the confirmed state
		// while the request is pending or if it fails.
		diaryNoticeTBtn.setChecked(pushDiary);
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		// The tag set below is cancelled in the queue before the new request is added, so a quick
		// second tap drops the earlier request. Volley delivers no callback for a cancelled
		// request, so only the latest one can invert the flag.
		GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(urlStr, RegMailResponse.class, null,
				new Response.Listener<RegMailResponse>() {
					@Override
					public void onResponse(RegMailResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							// Any other error code leaves the flag untouched and shows the
							// server's message. A missing result or field throws and ends in the
							// generic error toast.
							if ("0".equals(response.getResult().getError())) {
								pushDiary = !pushDiary;
								ThanksApplication.getConfigInfo().putBoolean("key_push_diary_flag", pushDiary);
								diaryNoticeTBtn.setChecked(pushDiary);
							}else{
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast(ThanksApplication.getConfigInfo().request_error);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				toast(ThanksApplication.getConfigInfo().request_failed);
			}
		});
		//  set the tag
		request.setTag("set_new_diary_notice_flg");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("set_new_diary_notice_flg");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * お知らせフラグセット
	 */
	void setNoticeFlg(){
		// Same request-then-invert pattern as setDiaryNoticeFlg, for the batch notice flag cached
		// under key_push_notice_flag.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		UrlBuilder url = new UrlBuilder();
		url.put("c","members");
		url.put("a","set_batch_notice_flg");
		// Resets the switch to the confirmed value; it changes only in the success callback.
		noticeTBtn.setChecked(pushNotice);
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(urlStr, RegMailResponse.class, null,
				new Response.Listener<RegMailResponse>() {
					@Override
					public void onResponse(RegMailResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							if ("0".equals(response.getResult().getError())) {
								pushNotice = !pushNotice;
								ThanksApplication.getConfigInfo().putBoolean("key_push_notice_flag", pushNotice);
								noticeTBtn.setChecked(pushNotice);
							}else{
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast(getString(R.string.request_error));
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				toast(R.string.request_failed);
			}
		});
		//  set the tag
		request.setTag("set_batch_notice_flg");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("set_batch_notice_flg");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * 誕生日お知らせフラグセット
	 */
	void setBirthdayNoticeFlg(){
		// Same pattern for birthday notices. key_push_birthday_flag keeps the confirmed value,
		// which onCreate reads on the next start.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		UrlBuilder url = new UrlBuilder();
		url.put("c","members");
		url.put("a","set_birthday_notice_flg");
		birthdayNoticeTBtn.setChecked(pushBirthday);
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(urlStr, RegMailResponse.class, null,
				new Response.Listener<RegMailResponse>() {
					@Override
					public void onResponse(RegMailResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							if ("0".equals(response.getResult().getError())) {
								pushBirthday = !pushBirthday;
								ThanksApplication.getConfigInfo().putBoolean("key_push_birthday_flag", pushBirthday);
								birthdayNoticeTBtn.setChecked(pushBirthday);
							}else{
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast(ThanksApplication.getConfigInfo().request_error);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				toast(ThanksApplication.getConfigInfo().request_failed);
			}
		});
		//  set the tag
		request.setTag("set_birthday_notice_flg");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("set_birthday_notice_flg");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * サンクス通知フラグセット
	 */
	void setThanksNoticeFlg(){
		// Same pattern for the thanks notification, whose cached value lives under key_push_flag
		// and not under a thanks-specific key.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		UrlBuilder url = new UrlBuilder();
		url.put("c","members");
		url.put("a","set_thanks_notice_flg");
		getThanksTBtn.setChecked(pushThanks);
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(urlStr, RegMailResponse.class, null,
				new Response.Listener<RegMailResponse>() {
					@Override
					public void onResponse(RegMailResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							if ("0".equals(response.getResult().getError())) {
								pushThanks = !pushThanks;
								ThanksApplication.getConfigInfo().putBoolean("key_push_flag", pushThanks);
								getThanksTBtn.setChecked(pushThanks);
							}else{
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast(R.string.request_error);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				toast(R.string.request_failed);
			}
		});
		//  set the tag
		request.setTag("set_thanks_notice_flg");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("set_thanks_notice_flg");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * ログアウト
	 */
	void logout(){
		// Reached only after the user confirms in logoutHandler.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		UrlBuilder url = new UrlBuilder();
		url.put("c","members");
		url.put("a","logout");
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(urlStr, RegMailResponse.class, null,
				new Response.Listener<RegMailResponse>() {
					@Override
					public void onResponse(RegMailResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							if ("0".equals(response.getResult().getError())) {
								// On success, all stored config and the theme info are cleared
								// before TopActivity is started, so later screens no longer find a
								// member_id.
								ThanksApplication.getConfigInfo().clearData();
								mThemeTool.clearThemeInfo(getActivity());
								Intent intent = new Intent(getActivity(),TopActivity.class);
								startActivity(intent);
							}else{
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast(ThanksApplication.getConfigInfo().request_error);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				toast(ThanksApplication.getConfigInfo().request_failed);
			}
		});
		//  set the tag
		request.setTag("logout");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("logout");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * Confirmation step for deleting a team; only the positive button calls delTeam, with the
	 * TeamInfo captured from the row.
	 */
	void teamDelDialog(final TeamInfo mTeamInfo){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(getString(R.string.team_del_msg));
		alertDialog.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delTeam(mTeamInfo);
			}
		});

		alertDialog.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * チーム削除
	 */
	void delTeam(TeamInfo teamInfo){
		// Deletes by the row's shop_id, not the current one. The adapter hides the delete button
		// for the current shop and ignores taps on the active team.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		UrlBuilder url = new UrlBuilder();
		url.put("c","team");
		url.put("a","delete_team");
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
		url.put("shop_id",teamInfo.getShop_id());

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(urlStr, RegMailResponse.class, null,
				new Response.Listener<RegMailResponse>() {
					@Override
					public void onResponse(RegMailResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							if ("0".equals(response.getResult().getError())) {
								// Reloads the whole list with a loading dialog so the deleted team
								// disappears; the local list is not edited.
								initTeamData(true);
							}else{
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast(R.string.request_error);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				toast(R.string.request_failed);
			}
		});
		//  set the tag
		request.setTag("delete_team");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("delete_team");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * Rows for the member's teams. A null list, as after releaseView, counts as empty, and
	 * getItemId is just the position.
	 */
	class TeamAdpater extends BaseAdapter {
		@Override
		public int getCount() {
			if(mTeamInfoList!=null){
				return mTeamInfoList.size();
			}else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			if(mTeamInfoList!=null){
				return mTeamInfoList.get(position);
			}else
				return null;
		}

		@Override
		public long getItemId(int position) {
			if(mTeamInfoList!=null){
				return position;
			}else
				return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView with a HoldView tag, so findViewById runs only when a row is
			// first inflated.
			HoldView holdView = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_teamlist_layout, parent, false);
				holdView = new HoldView();
				holdView.checkIV = (ImageView) convertView.findViewById(R.id.check_iv);
				holdView.teamDelIB = (ImageButton) convertView.findViewById(R.id.delete_team_ib);
				holdView.teamNameTv = (TextView) convertView.findViewById(R.id.team_name);
				holdView.unReadNumTv = (TextView) convertView.findViewById(R.id.tv_unreaNum);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			final TeamInfo mTeamInfo = (TeamInfo) getItem(position);
			// Only the active team shows the check mark, drawn through the current theme. Other
			// rows use INVISIBLE, so the icon keeps its space in the layout.
			if(mTeamInfo.getActive_flg().equals("1")){
				holdView.checkIV.setVisibility(View.VISIBLE);
				themeCheckIv(holdView.checkIV);
			}else{
				holdView.checkIV.setVisibility(View.INVISIBLE);
			}

			holdView.teamNameTv.setText(mTeamInfo.getTeam_name());
			// A count of 0 hides the badge; otherwise the number is shown, e.g. an unread count of
			// 3 becomes the text "3".
			if(mTeamInfo.getUnread_count()==0){
				holdView.unReadNumTv.setVisibility(View.INVISIBLE);
			}else{
				holdView.unReadNumTv.setVisibility(View.VISIBLE);
				holdView.unReadNumTv.setText(""+mTeamInfo.getUnread_count());
			}
			// The team whose shop_id matches the stored key_shop_id cannot be deleted here, so its
			// button is hidden.
			if(mTeamInfo.getShop_id().equals(ThanksApplication.getConfigInfo().getString("key_shop_id"))){
				holdView.teamDelIB.setVisibility(View.INVISIBLE);
			}else{
				holdView.teamDelIB.setVisibility(View.VISIBLE);
			}
			// A new listener is set on each bind because row views are recycled; the captured
			// TeamInfo must be the row's current item.
			holdView.teamDelIB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mTeamInfo.getActive_flg().equals("1"))
						return;
					teamDelDialog(mTeamInfo);
				}
			});
			return convertView;
		}

		class HoldView {
			ImageView checkIV;
			ImageButton teamDelIB;
			TextView teamNameTv;
			TextView unReadNumTv;
		}

		/**
		 * When a theme is loaded, the check icon comes from the theme's icon URL, with
		 * check_setting as the fallback; without a ThemeTool or theme info, the plain drawable is
		 * set.
		 */
		void themeCheckIv(ImageView imgView){
			if(mThemeTool!=null && mThemeTool.getThemeInfo()!=null){
				mThemeTool.dynamicAddSkinEnableViewBySrc(mThemeTool.getThemeInfo().getIcon_check_img_url(),imgView,
						R.drawable.check_setting,R.drawable.check_setting);
			}else{
				imgView.setImageResource(R.drawable.check_setting);
			}
		}
	}

	/**
	 * Starts team-list polling: isUpdate lets mHandler keep re-fetching after each answer until
	 * onStop clears the flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isUpdate = true;
		initTeamData(true);
		ThanksApplication.sendScreenName("setting");
	}

	/**
	 * Fetches the member profile for the current shop and saves it to config whether or not
	 * refreshView is set. With refreshView false, as after a team switch, the flags and switches
	 * are left alone. Network errors are ignored here.
	 */
	public void initData(final boolean refreshView){
		UrlBuilder url = new UrlBuilder();
		url.put("c","members");
		url.put("a","profile");
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
		url.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));

		String urlStr = url.build();
		KLog.i("url:" + urlStr);
		GsonRequest<ProfileResponse> request = new GsonRequest<ProfileResponse>(urlStr, ProfileResponse.class, null,
				new Response.Listener<ProfileResponse>() {
					@Override
					public void onResponse(ProfileResponse response) {
						//request completed successfully
						try {
							if ("0".equals(response.getResult().getError())) {
								Assistant assistant = response.getResult().getList();
								assistant.Save(ThanksApplication.getConfigInfo());
								if(refreshView){
									// The server's notice flags map inversely: "0" means the
									// notification is on. So thanks_notice_flg "0" gives
									// pushThanks true, and any other value gives false.
									pushThanks = assistant.getThanks_notice_flg().equals("0")?true:false;
									pushBirthday = assistant.getBirthday_notice_flg().equals("0")?true:false;
									pushDiary = assistant.getDiary_notice_flg().equals("0")?true:false;
									pushNotice = assistant.getBatch_notice_flg().equals("0")?true:false;
									// The switch updates run through the host activity's
									// runOnUiThread.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getThanksTBtn.setChecked(pushThanks);
											birthdayNoticeTBtn.setChecked(pushBirthday);
											diaryNoticeTBtn.setChecked(pushDiary);
											noticeTBtn.setChecked(pushNotice);
										}
									});

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		//  set the tag
		request.setTag("profile");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("profile");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * True from onResume to onStop. mHandler checks it before each scheduled refresh, and this is
	 * what ends the five-second loop once the screen is stopped.
	 */
	boolean isUpdate = true;
	@Override
	public void onStop() {
		super.onStop();
		isUpdate = false;
	}

	/**
	 * With isShowDialog true, a loading dialog is shown and errors are toasted; the polling calls
	 * pass false and stay silent. A main-looper timer also closes the dialog after two seconds,
	 * whatever state the request is in.
	 */
	void initTeamData(final boolean isShowDialog){
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		if(isShowDialog){
			dialog.show();
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isShowDialog){
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		},2000);

		UrlBuilder url = new UrlBuilder();
		url.put("c","team");
		url.put("a","get_team_list");
		url.put("member_id",ThanksApplication.getConfigInfo().getString("key_member_id"));
		url.put("shop_id",ThanksApplication.getConfigInfo().getString("key_shop_id"));

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		GsonRequest<TeamInfoResponse> request = new GsonRequest<TeamInfoResponse>(urlStr, TeamInfoResponse.class, null,
				new Response.Listener<TeamInfoResponse>() {
					@Override
					public void onResponse(TeamInfoResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							if ("0".equals(response.getResult().getError())) {
								// Replaces the list object instead of editing it. The adapter
								// reads the field, so it sees the new list, and the same list is
								// stored in config.
								mTeamInfoList = response.getResult().getList().getTeam_list();
								ThanksApplication.getConfigInfo().setTeamInfoList(mTeamInfoList);
								mTeamAdpater.notifyDataSetChanged();
							}else if(isShowDialog){
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(isShowDialog){
								toast(ThanksApplication.getConfigInfo().request_error);
							}
						}
						// Whatever the outcome, the next refresh is queued five seconds later. The
						// error path does the same, so each answered request schedules one
						// follow-up.
						mHandler.sendEmptyMessageDelayed(0,5000);
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//   here you should parse the error message
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(isShowDialog){
					toast(ThanksApplication.getConfigInfo().request_failed);
				}
				mHandler.sendEmptyMessageDelayed(0,5000);
			}
		});
		//  set the tag
		request.setTag("get_team_list");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("get_team_list");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * Any message runs a silent team-list refresh, but only while isUpdate is true. A message
	 * arriving after onStop is dropped, so polling restarts only through onResume.
	 */
	Handler mHandler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isUpdate){
				initTeamData(false);
			}
		}
	};

	/**
	 * チーム変更
	 */
	void activeTeam(final TeamInfo mTeamInfo){
		// Switches the member's active team. Device details go along: device_type "2" and, when
		// non-empty, model_number and os_version from SystemUtil.
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.show();
		UrlBuilder url = new UrlBuilder();
		url.put("c","team");
		url.put("a","active_team");
		url.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
		url.put("shop_id",mTeamInfo.getShop_id());
		url.put("device_type","2");
		String model_number = SystemUtil.getSystemModel();
		if(model_number!=null && !model_number.equals("")){
			url.put("model_number",model_number);
		}
		String os_version = SystemUtil.getSystemVersion();
		if(os_version!=null && !os_version.equals("")){
			url.put("os_version",os_version);
		}

		String urlStr = url.build();
		KLog.i("url:"+urlStr);
		GsonRequest<RegMailResponse> request = new GsonRequest<RegMailResponse>(urlStr, RegMailResponse.class, null,
				new Response.Listener<RegMailResponse>() {
					@Override
					public void onResponse(RegMailResponse response) {
						//request completed successfully
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						try {
							if ("0".equals(response.getResult().getError())) {
								// On success, the chosen shop id becomes current and staff and
								// theme data are cleared before the theme and profile are
								// reloaded, the latter with refreshView false. A broadcast with
								// MainActivity.ACTION_ChANGE_SHOP follows, and AppManager finishes
								// the current activity.
								ThanksApplication.getConfigInfo().putString("key_shop_id",mTeamInfo.getShop_id());
								ThanksApplication.getConfigInfo().clearStaffInfo();
								ThemeTool.getInstance(getActivity()).clearThemeInfo(getActivity());
								ThemeTool.getThemeInfoData();
								initData(false);
								getActivity().sendBroadcast(new Intent(MainActivity.ACTION_ChANGE_SHOP));
								AppManager.getAppManager().finishActivity();
							}else{
								toast(response.getResult().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast(R.string.request_error);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.i("onErrorResponse, error:"+error.getMessage());
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				toast(R.string.request_failed);
			}
		});
		//  set the tag
		request.setTag("active_team");

		//cancel request that has started, but not finished
		mVolleyRequest.getRequestQueue().cancelAll("active_team");

		//add to request queue
		mVolleyRequest.addToRequestQueue(request);
	}

	/**
	 * Detaches the adapter and drops the team list; TeamAdpater then reports zero rows until a
	 * fetch assigns a new list.
	 */
	@Override
	public void releaseView() {
		if(listView!=null){
			listView.setAdapter(null);
			listView = null;
		}
		if(mTeamInfoList!=null){
			mTeamInfoList.clear();
			mTeamInfoList = null;
		}
	}

	@Override
	public void leftThemeRefresh() {
		leftnavBarClose();
	}

	/**
	 * Rebinds the rows after a theme change so the active team's check icon is drawn with the new
	 * theme.
	 */
	@Override
	public void OtherPartTheme() {
		super.OtherPartTheme();
		if(mTeamAdpater!=null){
			mTeamAdpater.notifyDataSetChanged();
		}
	}
}
