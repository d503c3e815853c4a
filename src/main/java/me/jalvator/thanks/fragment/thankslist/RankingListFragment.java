/*
 * Shows a month-by-month ranking of members by thanks received, and lets the user step through
 * months up to the current one but not past it. onCreate records today's year and month and makes
 * them the selected pair. onCreateContent builds the views and calls initTimeTv, which shows a
 * list already cached in hmRankingInfo for the selected month or else calls initData to fetch it.
 * initData sends a GsonRequest on the shared Volley queue; its handler caches the list under the
 * month that was requested and shows it only if that month is still selected. MyAdapter draws each
 * row, with medal images for the top three places and the theme colour on the thanks counts.
 */
package me.jalvator.thanks.fragment.thankslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.entity.RankingInfo;
import me.jalvator.thanks.entity.RankingResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.LoadingDialog;

public class RankingListFragment extends BaseFragment {
	ListView rankList = null;
	MyAdapter mMyAdapter = null;
	private LayoutInflater mInflater;
	ArrayList<RankingInfo> mRankingInfo;
	/**
	 * Cache of fetched lists, keyed by the year padded to four digits, a dash, and the month
	 * padded to two, the same key that initTimeTv and initData build.
	 */
	HashMap<String,ArrayList<RankingInfo>> hmRankingInfo;
	private VolleyRequest mVolleyRequest;// 网络请求类
	private LoadingDialog mLoadingDialog;

	ImageButton subIBtn;
	ImageButton addIBtn;
	TextView timeTv;

	/**
	 * curYear and curMonth are fixed when the fragment is created and act as the upper bound for
	 * stepping forward; yeah and month hold the month currently selected.
	 */
	int curYear;
	int curMonth;
	int yeah;
	int month;

    LinearLayout llnodata;
    TextView nodataTv;
    ImageView nodataIv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVolleyRequest = ThanksApplication.getVolleyRequest();

		Calendar calendar = Calendar.getInstance();

		curYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12, the form used in the cache
		// key and the request parameter.
		curMonth = calendar.get(Calendar.MONTH) + 1;
		yeah = curYear;
		month = curMonth;
		hmRankingInfo = new HashMap<String,ArrayList<RankingInfo>>();

		ThanksApplication.sendScreenName("ranking");

	}

	@Override
	protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ranking_list_layout, container, false);
		mInflater = inflater;
		subIBtn = (ImageButton) view.findViewById(R.id.IBtn_sub_month);
		addIBtn = (ImageButton) view.findViewById(R.id.IBtn_add_month);

		llnodata = (LinearLayout)view.findViewById(R.id.ll_nodata);
		nodataTv = (TextView)llnodata.findViewById(R.id.nodata_tv);
        // The no-data panel's text and image are set once here; later code only toggles its
        // visibility.
        nodataTv.setText(getString(R.string.ranking_nodata));
		nodataIv = (ImageView)llnodata.findViewById(R.id.nodata_iv);
        nodataIv.setImageResource(R.drawable.ic_no_rank);

		// Both month buttons share one listener, which tells them apart by view id.
		subIBtn.setOnClickListener(mOnClickListener);
		addIBtn.setOnClickListener(mOnClickListener);
		timeTv = (TextView) view.findViewById(R.id.tv_time);

		rankList = (ListView) view.findViewById(R.id.lv_rankThanks);
		
		mMyAdapter = new MyAdapter(getActivity());
		rankList.setAdapter(mMyAdapter);

		// The adapter has no list yet, so this pass shows zero rows.
		mMyAdapter.notifyDataSetChanged();

		rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// A row exists only while the adapter holds a list, because getCount returns 0
				// otherwise, so getItem gives a real entry here.
				RankingInfo rankingInfo = (RankingInfo)mMyAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), OtherPersonalActivity.class);
				intent.putExtra("user_name", rankingInfo.getMember_name());
				intent.putExtra("user_id", rankingInfo.getMember_id());
				startActivity(intent);
			}
		});
		// This must run after the adapter is attached, because a cache hit calls
		// mMyAdapter.setRankingInfos.
		initTimeTv();
		return view;
	}
	
	void initTimeTv( ){
		timeTv.setText("" + yeah + "年" + month + "月");
		// A key that was stored with a null list also reads as null here, so that month is fetched
		// again.
		if(hmRankingInfo.get(String.format("%04d-%02d", yeah, month))==null){
			initData();
		}else{
			// A cache hit sends no request and hides the no-data panel even if the cached list is
			// empty.
			mMyAdapter.setRankingInfos(hmRankingInfo.get(String.format("%04d-%02d", yeah, month)));
            llnodata.setVisibility(View.INVISIBLE);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.IBtn_sub_month:
				// Stepping back from month 1 wraps to month 12 of the previous year; there is no
				// lower limit on the year.
				if(month > 1){
					month--;
				}else{
					month = 12;
					yeah--;
				}
				initTimeTv();
				break;
			case R.id.IBtn_add_month:
				// never move past the current month
				if(yeah < curYear){
					// In an earlier year, month 12 rolls over to month 1 of the next year.
					if(month < 12){
						month++;
					}else{
						month = 1;
						yeah++;
					}
				}else if(yeah == curYear){
					// In the current year the month only rises while it is below curMonth; for
					// example, with curMonth 5 and month 5 the press leaves it at 5. A year above
					// curYear is never reached, so it has no branch.
					if(month < curMonth){
						month++;
					}
				}
				// This runs even when the month did not change, so the label is rewritten and the
				// cache is checked or the list refetched.
				initTimeTv();
				break;
            // The header's back button uses this same listener.
            case R.id.back:
            	AppManager.getAppManager().finishActivity();
                break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the row's child views so a recycled row skips findViewById; it is stored as the row
	 * view's tag.
	 */
	class ViewHolder {
		CircularImageView headIV;
		ImageView rankingNumIv;
		TextView rankingNumTv;
		TextView nameTv;
		TextView thanksgetNumTv;
		TextView thanksgetNumTv1;
	}
	
	class MyAdapter extends BaseAdapter {
		ArrayList<RankingInfo> rankingInfos;

		public MyAdapter(Context context) {
		}

		public ArrayList<RankingInfo> getRankingInfos() {
			return rankingInfos;
		}

		public void setRankingInfos(ArrayList<RankingInfo> rankingInfos) {
			this.rankingInfos = rankingInfos;
			notifyDataSetChanged();
		}

		public int getCount() {
			if (rankingInfos != null) {
				return rankingInfos.size();
			}
			return 0;
		}
		

		public Object getItem(int position) {
			if (rankingInfos != null) {
				return rankingInfos.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertview, ViewGroup arg2) {
			// Both branches below replace this instance, with a new holder or the one in the
			// recycled view's tag.
			ViewHolder itemHolder = new ViewHolder();
			if (convertview == null) {
				convertview = mInflater.inflate(
						R.layout.item_rankinglist_layout, arg2, false);
				itemHolder = new ViewHolder();

				itemHolder.headIV = (CircularImageView) convertview.findViewById(R.id.iv_icon);
				itemHolder.rankingNumIv = (ImageView)convertview.findViewById(R.id.iv_ranking_num);
				itemHolder.rankingNumTv = (TextView) convertview
						.findViewById(R.id.tv_ranking_num);
				itemHolder.nameTv = (TextView) convertview
						.findViewById(R.id.tv_assistant_name);
				itemHolder.thanksgetNumTv = (TextView) convertview.findViewById(R.id.tv_thanks_get_num);
				itemHolder.thanksgetNumTv1 = (TextView) convertview.findViewById(R.id.tv_thanks_get_num1);


				convertview.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) convertview.getTag();
			}

			// Positions 0, 1 and 2 get the gold, silver and copper images, and the rest show
			// position + 1 as text, so position 3 shows "4". Each branch sets both visibilities
			// because a recycled row may still have the other state.
			if(position > 2){
			    itemHolder.rankingNumIv.setVisibility(View.GONE);
				itemHolder.rankingNumTv.setVisibility(View.VISIBLE);
			    itemHolder.rankingNumTv.setText("" + (position + 1));
			}else if(position == 0){
				itemHolder.rankingNumIv.setImageResource(R.drawable.ic_rank_gold);
				itemHolder.rankingNumIv.setVisibility(View.VISIBLE);
				itemHolder.rankingNumTv.setVisibility(View.GONE);
			}else if(position == 1){
				itemHolder.rankingNumIv.setImageResource(R.drawable.ic_rank_silver);
				itemHolder.rankingNumIv.setVisibility(View.VISIBLE);
				itemHolder.rankingNumTv.setVisibility(View.GONE);
			}else if(position == 2){
				itemHolder.rankingNumIv.setImageResource(R.drawable.ic_rank_copper);
				itemHolder.rankingNumIv.setVisibility(View.VISIBLE);
				itemHolder.rankingNumTv.setVisibility(View.GONE);

			}
			// Declared final so the image callbacks below can read the row's data.
			final RankingInfo rankingInfo = (RankingInfo) getItem(position);
			itemHolder.nameTv.setText(rankingInfo.getMember_name());
            // The placeholder goes in first so a recycled row does not keep showing the previous
            // member's picture while the new one loads.
            itemHolder.headIV.setImageResource(R.drawable.ic_user_thumnail);
            // the tag marks which image the recycled view currently expects
            itemHolder.headIV.setTag(rankingInfo.getProfile_img_url());
            if (rankingInfo.getProfile_img_url() != null
                    && !rankingInfo.getProfile_img_url().equals("")) {
				final ViewHolder simViewHolder = itemHolder;
				// The image address is a fixed prefix followed by the relative path from the
				// ranking entry.
				mVolleyRequest.getImageLoader().get("https://images.example/"+rankingInfo.getProfile_img_url(),
	  			          new ImageLoader.ImageListener() {
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Volley's ImageLoader can call back at once with a null bitmap while
							// the image is still loading; that case resets the placeholder. The
							// tag comparison drops results for rows that have since been reused
							// for another member.
							if(response.getBitmap()!=null){
								if (rankingInfo.getProfile_img_url().equals(simViewHolder.headIV.getTag())) {
				  			    	simViewHolder.headIV.setImageBitmap(response.getBitmap());
				                }
				  		    }else{
				  		    	 if (rankingInfo.getProfile_img_url().equals(simViewHolder.headIV.getTag())) {
				  		    		 simViewHolder.headIV.setImageResource(R.drawable.ic_user_thumnail);
				  		    	 }
				  		    }
				  		}
	  						
	  					 @Override
	  					     public void onErrorResponse(VolleyError error) {
	  						 if (rankingInfo.getProfile_img_url().equals(simViewHolder.headIV.getTag())) {
          		    		 simViewHolder.headIV.setImageResource(R.drawable.ic_user_thumnail);
          		    		 }
	  				 	}
	  				 });
            } else {
			    itemHolder.headIV.setImageResource(R.drawable.ic_user_thumnail);
            }

			itemHolder.thanksgetNumTv.setText(rankingInfo.getThanks_receives());
			// The count views are recoloured only when the theme supplies a non-empty colour code;
			// otherwise they keep the layout's colour.
			if (mThemeTool != null && mThemeTool.getThemeInfo()!=null && mThemeTool.getThemeInfo().getTheme_color_code()!=null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
				
					itemHolder.thanksgetNumTv.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));	
					itemHolder.thanksgetNumTv1.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));	
				
			}
			return convertview;
		}
	}

	@Override
	protected View onCreateHeader(LayoutInflater inflater, ViewGroup header) {
		View titleView = inflater.inflate(R.layout.header_back_text, header,
				false);
		// leftBtn is inherited; routing it to mOnClickListener makes the back case there
		// reachable.
		leftBtn = (ImageButton)titleView.findViewById(R.id.back);
		leftBtn.setOnClickListener(mOnClickListener);
		TextView title_tv = (TextView)titleView.findViewById(R.id.title);
		title_tv.setText(R.string.rankinglist);
		return titleView;
	} 

	public void initData() {
		// Any dialog from an earlier request is closed first, so only one loading dialog is on
		// screen.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		mLoadingDialog = dialog;
		dialog.show();
		// The selected month is copied here because yeah and month may change before the response
		// arrives.
		final int reqYear = yeah;
		final int reqMonth = month;

		UrlBuilder builder = new UrlBuilder();
		builder.put("c", "thanks");
		builder.put("a", "get_ranking_list");
		builder.put("year", String.format("%04d", yeah));
		builder.put("month", String.format("%02d", month));
		// The shop id is read from the stored configuration and sent with the year and month.
		String shop_id = ThanksApplication.getConfigInfo().getString(
				"key_shop_id");
		builder.put("shop_id", shop_id);
		String url = builder.build();

		KLog.i("url:" + url);

		GsonRequest<RankingResponse> mGsonRequest = new GsonRequest<RankingResponse>(
				url, RankingResponse.class, null,
				new Response.Listener<RankingResponse>() {

					@Override
					public void onResponse(RankingResponse response) {
						// Closes the dialog created for this request, not whichever one
						// mLoadingDialog holds now.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							// An error code of "0" means success. Any other code shows the server
							// message and clears the list, whichever month is selected now.
							if ("0".equals(response.getResult().getError())) {
								ArrayList<RankingInfo> rankingInfos = response.getResult().getList();
								// The key is built from the year and month captured when the
								// request was sent, not from the fields as they are when the
								// response arrives.
								hmRankingInfo.put(String.format("%04d-%02d", reqYear, reqMonth), rankingInfos);
								// The list is shown only if the user is still on the month that
								// was requested; otherwise it stays cached for later.
								if (reqYear == yeah && reqMonth == month) {
									mMyAdapter.setRankingInfos(rankingInfos);
									llnodata.setVisibility(View.INVISIBLE);
								}
							} else {
								toast(response.getResult().getMsg());
                                llnodata.setVisibility(View.VISIBLE);
                                mMyAdapter.setRankingInfos(null);
							}
						} catch (Exception e) {
							// Failures while reading the response, such as a missing result, end
							// here with a generic message; the dialog is already closed.
							e.printStackTrace();
							toast(R.string.request_error);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						KLog.i("onErrorResponse, error:" + error.getMessage());
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// A network failure empties the list and shows the no-data panel.
						llnodata.setVisibility(View.VISIBLE);
						mMyAdapter.setRankingInfos(null);

						toast(R.string.request_failed);
					}

				});
		mGsonRequest.setTag("get_ranking_list");
		// Pending requests with the same tag are cancelled before this one is queued, so quick
		// month changes leave only the latest request running. Volley does not deliver callbacks
		// for cancelled requests, and their dialogs were closed at the start of this method.
		mVolleyRequest.getRequestQueue().cancelAll("get_ranking_list");
		mVolleyRequest.addToRequestQueue(mGsonRequest);
	}

	@Override
	public void releaseView() {
		if (rankList != null) {
			// Detaching the adapter lets the list drop its row views when the fragment's view is
			// released.
			rankList.setAdapter(null);
			rankList = null;
		}
		if (mRankingInfo != null) {
			mRankingInfo.clear();
			mRankingInfo = null;
		}
		
	}

	@Override
	public void OtherPartTheme() {
        if (mMyAdapter != null) {
		    // Redrawing the rows makes getView apply the current theme colour to the thanks
		    // counts.
		    mMyAdapter.notifyDataSetChanged();
        }
	}

}
