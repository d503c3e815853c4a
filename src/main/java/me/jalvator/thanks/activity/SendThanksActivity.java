/*
 * Builds the screen for composing and posting a thanks message: the user picks recipients, a
 * stamp, a message, optional images and optionally points to send. onCreate reads the intent
 * extras, where "type" selects one of four modes, then loads the stamp list and the staff list
 * over Volley and wires two staff pop-ups: a multi-select one backed by allStaffInfo and a
 * single-select "to" one backed by allstaffInfoSelf that stores its pick in mStaffInfo. Posting
 * starts in postDiaryHandle. With images attached, a worker thread compresses them and uploads
 * them one after another through chained multipart POSTs, collecting server results in pathImage.
 * postDiary then calls the send-to-all, send-to-multiple or like endpoint, each adding the image
 * URLs and a signature. The state these steps share is mResults (picked image paths), smallPaths
 * (compressed temp files deleted after upload) and mLoadingDialog, which whichever response ends
 * the flow dismisses.
 */
package me.jalvator.thanks.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.pkmmte.view.CircularImageView;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.AddImageAdapter;
import me.jalvator.thanks.adapter.DiaryDeleteHandle;
import me.jalvator.thanks.entity.DiaryThanksResponse;
import me.jalvator.thanks.entity.StaffInfo;
import me.jalvator.thanks.entity.StaffListResponse;
import me.jalvator.thanks.entity.StampListInfo;
import me.jalvator.thanks.entity.StampResponse;
import me.jalvator.thanks.entity.UploadImgResponse;
import me.jalvator.thanks.entity.UploadImgResult;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.FileUtils;
import me.jalvator.thanks.util.ImageUtil;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.CustomRequest;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.ExchangeResultDialog;
import me.jalvator.thanks.widget.ListViewForScrollView;
import me.jalvator.thanks.widget.LoadingDialog;
import me.jalvator.thanks.widget.SendSpointPopUpWindow;
import me.jalvator.thanks.widget.StaffPopUpWindow;
import me.jalvator.thanks.widget.StaffPopUpWindow1;
import me.jalvator.thanks.widget.StampViewPager;

import org.json.JSONObject;

/**
 * サンクス送信画面
 */
public class SendThanksActivity extends BaseActivity implements DiaryDeleteHandle {

    /**
     * Request code for the image selector; startActivityForResult in addpicHandle passes it and
     * onActivityResult matches it.
     */
    public static final int REQUEST_CODE = 123;
    /**
     * Result code handed back through setResult in closeActivity after the server accepts a post.
     */
    public static final int SEND_RESULT_CODE = 0x0b;
    /**
     * Values compared with the "type" intent extra. LIKEMSG hides the recipient picker and posts
     * to the diary thanks endpoint, REPLYMSG swaps the labels to reply wording, and SENDALLMSG
     * also opens the recipient pop-up on its own once it has data.
     */
    public static final int SENDMSG = 0;
    public static final int LIKEMSG = 2;
    public static final int REPLYMSG = 1;
    public static final int SENDALLMSG = 3;
    ViewPager mViewPager;
    EditText diaryContentTv;
    RelativeLayout stamp_imageLayout;
    ImageButton changeBtn;
    TextView userTv, toIV;
    TextView titleTv;
    LinearLayout toUserLayout;
    RelativeLayout userLayout;
    ImageView stampIv, arrowIv, addImageTv;
    ScrollView scrollView;
    /**
     * Resolved by setColorTheme before initView runs; used as the colour of the name span in the
     * recipient line.
     */
    int colorTheme;
    private CircularImageView ivIcon, ivIcon1, ivIcon2;
    CircularImageView cvIcon;
    private TextView nameTv;
    TextView postTv;
    private String member_name, profile_img_url;
    ImageButton IBtn_add_spoint;
    private String member_id, diary_id;
    /**
     * Set only by a successful stamp list response; postDiary refuses to post while it is still
     * null.
     */
    StampListInfo stampListInfo;
    /**
     * Staff chosen in the single-select pop-up; in like mode it is sent as to_member_id and it
     * decides what sendSpointHandler opens.
     */
    StaffInfo mStaffInfo;
    /**
     * Stays 0 (SENDMSG) when the intent carries no "type" extra.
     */
    int type = 0;
    StaffPopUpWindow mStaffPopUpWindow;
    StampViewPager mStampViewPager;
    StaffPopUpWindow1 mStaffPopUpWindow1;
    LinearLayout bottom_layout;
    /**
     * Candidates for the multi-select pop-up. The intent's member comes first, already selected,
     * then server staff whose icon_flg is nonzero. refreshViewIcon, sendMsgTheme, postDiary and
     * postDiaryHandle all read the isSelected flags stored here.
     */
    ArrayList<StaffInfo> allStaffInfo = new ArrayList<>();
    /**
     * Every staff entry the server returned, unfiltered; this is the list the single-select pop-up
     * shows.
     */
    ArrayList<StaffInfo> allstaffInfoSelf = new ArrayList<>();
    AddImageAdapter mAdapter;
    ListViewForScrollView mListView;
    private LayoutInflater mInflater;
    LoadingDialog mLoadingDialog;//ローディング
    /**
     * File the camera writes into; onActivityResult deletes it when the capture is cancelled.
     */
    File mTempImageFile = null;
    //ポイントを送信するか
    int point_sp_flg = ThanksApplication.getConfigInfo().getInt("key_point_sp_flg");
    /**
     * Point-sending panel; its getSendSpoint value is added to a post only when it is greater than
     * zero.
     */
    SendSpointPopUpWindow mSendSpointPopUpWindow;

    /**
     * One listener serves both header and content views and dispatches by view id. The stamp image
     * and its close button both call switchStamp, which brings the stamp pager back.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    leftHandle();
                    break;
                case R.id.title_right:
                    postDiaryHandle();
                    break;
                case R.id.user_llayout:
                case R.id.iv_to:
                    toHandler();
                    break;
                case R.id.user_layout:
                    userHandler();
                    break;
                case R.id.IBtn_add_spoint1:
                    sendSpointHandler();
                    break;
                case R.id.iv_stamp:
                case R.id.close_btn:
                    switchStamp();
                    break;
                case R.id.tv_add_image:
                    selectPicture();
                    break;
            }
        }
    };

    /**
     * Extras are assigned before super.onCreate. onCreateContent and initView read type,
     * member_name and profile_img_url, so these fields have to hold their final values before the
     * content view is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent view = getIntent();
        member_id = view.getStringExtra("member_id");
        member_name = view.getStringExtra("member_name");
        profile_img_url = view.getStringExtra("profile_img_url");
        diary_id = view.getStringExtra("diary_id");
        type = view.getIntExtra("type", 0);
        // The intent's flag overrides the configured one; the configured value is only the
        // fallback when the extra is absent.
        point_sp_flg = view.getIntExtra("point_sp_flg", point_sp_flg);
        super.onCreate(savedInstanceState);
        // Starts the stamp list request. The response callback uses mStampViewPager, which
        // onCreateContent creates.
        initData();
        // Closing the recipient pop-up flips the arrow back down and redraws the avatars and name
        // from the current selection.
        mStaffPopUpWindow = new StaffPopUpWindow(this);
        mStaffPopUpWindow.setmOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIv.setImageResource(R.drawable.down_arrow);
                refreshViewIcon();
            }
        });
        mStaffPopUpWindow.setmSelectRefresh(new StaffPopUpWindow.SelectRefresh() {
            @Override
            public void refresh() {
                refreshViewIcon();
            }
        });
        // The pre-selected member has to be in allStaffInfo before the staff list response
        // arrives, so that setAll_staffInfo can skip that member's duplicate entry.
        initAllStaffInfo();
        initAllStaffData(false);
        // Waits for userLayout to be laid out so the pop-up has a measured anchor. The listener
        // removes itself on its first call, so it fires once. showPopwindow is also called again
        // when the staff list arrives.
        if (type != LIKEMSG) {
            userLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    userLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showPopwindow();
                }
            });
        }
        // Picking a staff in the single-select pop-up stores it in mStaffInfo and redraws the To
        // row, which may also reopen the point panel.
        mStaffPopUpWindow1 = new StaffPopUpWindow1(this);
        mStaffPopUpWindow1.setmSelectRefresh(new StaffPopUpWindow1.SelectRefresh() {
            @Override
            public void refresh(StaffInfo staffInfo) {
                mStaffInfo = staffInfo;
                showToView();
            }
        });
    }

    //選択スタッフビューから
    void refreshViewIcon() {
        // Collects the selected staff in list order, shows up to three avatars, and shows a single
        // name only when exactly one is selected. For example, with two selected, slots 0 and 1
        // get their images, slot 2 is hidden, and showName keeps the more_send_name text.
        ArrayList<StaffInfo> selectList = new ArrayList<>();
        for (StaffInfo info : allStaffInfo) {
            if (info.isSelected) {
                selectList.add(info);
                KLog.e("info=" + info.toString());
            }
        }
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon1.setVisibility(View.VISIBLE);
        ivIcon2.setVisibility(View.VISIBLE);
        String showName = getString(R.string.more_send_name);
        KLog.e("selectList.size()=" + selectList.size() + "  " + selectList.toString());
        if (selectList.size() >= 3) {
            setIcon(ivIcon, selectList.get(0).getProfile_img_url());
            setIcon(ivIcon1, selectList.get(1).getProfile_img_url());
            setIcon(ivIcon2, selectList.get(2).getProfile_img_url());
        } else if (selectList.size() >= 2) {
            setIcon(ivIcon, selectList.get(0).getProfile_img_url());
            setIcon(ivIcon1, selectList.get(1).getProfile_img_url());
            setIcon(ivIcon2, "");
            ivIcon2.setVisibility(View.INVISIBLE);
        } else if (selectList.size() >= 1) {
            setIcon(ivIcon, selectList.get(0).getProfile_img_url());
            setIcon(ivIcon1, "");
            setIcon(ivIcon2, "");
            ivIcon1.setVisibility(View.INVISIBLE);
            ivIcon2.setVisibility(View.INVISIBLE);
            showName = selectList.get(0).getMember_name();
        } else {
            setIcon(ivIcon, "");
            setIcon(ivIcon1, "");
            setIcon(ivIcon2, "");
            ivIcon1.setVisibility(View.INVISIBLE);
            ivIcon2.setVisibility(View.INVISIBLE);
            showName = "";
        }
        // The colour span runs from 0 to showName.length, so only the name is themed and not the
        // appended suffix. With nothing selected, the noperson_send text is shown and
        // setPostTextColor(0) disables posting.
        if (selectList.size() >= 1) {
            String showText = showName;
            if (type == REPLYMSG) {//返事
                showText = showName + getString(R.string.replymsg_name);
            } else if (type == SENDMSG || type == SENDALLMSG) {
                showText = showName + getString(R.string.sendmsg_name);
            }
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(showText);
            ForegroundColorSpan nameForegroundText = new ForegroundColorSpan(colorTheme);
            strBuilder.setSpan(nameForegroundText, 0, showName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameTv.setText(strBuilder);
            setPostTextColor(selectList.size());
        } else {
            showName = getString(R.string.noperson_send);
            nameTv.setText(showName);
            setPostTextColor(0);
        }
        // Hint and button text are reset for reply or send modes; in like mode they keep the
        // values initView set.
        if (type == REPLYMSG) {
            diaryContentTv.setHint(getString(R.string.post_diary_hint));
            postTv.setText(getString(R.string.replymsg_btn));
        } else if (type == SENDMSG || type == SENDALLMSG) {
            diaryContentTv.setHint(getString(R.string.post_diary_hint));
            postTv.setText(getString(R.string.likemsg_btn));
        }
    }

    /**
     * A null or empty path shows the default thumbnail. Otherwise the image is fetched from the
     * image host through Volley's ImageLoader, with the thumbnail as both placeholder and error
     * image.
     */
    void setIcon(ImageView icon, String profile_img_url) {
        if (profile_img_url == null || profile_img_url.equals("")) {
            icon.setImageResource(R.drawable.ic_user_thumnail);
        } else {
            KLog.e("profile_img_url=" + profile_img_url);
            mVolleyRequest.getImageLoader().get("https://img.thanks.example/" + profile_img_url, ImageLoader.getImageListener(icon, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
        }
    }

    /**
     * Hands the current candidate list to the pop-up on every call, which happens from both the
     * layout listener and the staff list response. The pop-up opens automatically only in
     * SENDALLMSG mode.
     */
    void showPopwindow() {
        mStaffPopUpWindow.setAllStaffInfo(allStaffInfo);
        if (type == SENDALLMSG) {
            mStaffPopUpWindow.spinnerWindow(userLayout);
            arrowIv.setImageResource(R.drawable.up_arrow);
        }
    }

    /**
     * 初期化AllStaffInfoに
     */
    public void initAllStaffInfo() {
        //遷移元で指定されたメンバーを選択済みで追加する
        if (member_id != null && !member_id.equals("") && type != LIKEMSG) {
            // Created with the selected flag set to true, so refreshViewIcon and postDiary count
            // this member as a recipient without any tap.
            StaffInfo staffInfo = new StaffInfo(member_id, member_name, profile_img_url, true);
            allStaffInfo.add(staffInfo);
        }
    }

    /**
     * allstaffInfoSelf receives every entry, while allStaffInfo receives only those with nonzero
     * icon_flg whose id differs from member_id. For example, with member_id "5" and a list of 5
     * (flag 1), 6 (flag 0) and 7 (flag 1), allStaffInfo gains only 7, after the 5 added earlier,
     * and allstaffInfoSelf gains all three.
     */
    public void setAll_staffInfo(ArrayList<StaffInfo> staffInfos) {
        if (staffInfos != null) {
            allstaffInfoSelf.addAll(staffInfos);
            for (StaffInfo info : staffInfos) {
                if (info.getIcon_flg() != 0) {//アイコン非表示のスタッフは除外
                    if (member_id != null && member_id.equals(info.getMember_id())) {//initAllStaffInfoで追加済み
                        continue;
                    }
                    allStaffInfo.add(info);
                }
            }
        }
    }


    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build order matters here. The stamp pager is created before initData's response can use
        // it, setColorTheme runs before initView reads colorTheme, and the point panel exists
        // before initToView calls showToView.
        View rootView = inflater.inflate(R.layout.content_sendthanks_layout, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.stamp_viewpager);
        diaryContentTv = (EditText) rootView.findViewById(R.id.diary_text);
        addImageTv = (ImageView) rootView.findViewById(R.id.tv_add_image);
        addImageTv.setOnClickListener(mOnClickListener);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.user_layout);
        bottom_layout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_layout);
        // The pager also gets the scroll view.
        mStampViewPager = new StampViewPager(this, mViewPager, scrollView);
        // Tapping a stamp shows its image in place of the pager; tapping that image or the close
        // button reverses this through switchStamp.
        mStampViewPager.setmStampViewPageHandler(new StampViewPager.StampViewPageHandler() {
            @Override
            public void onItemClick(String url) {
                stamp_imageLayout.setVisibility(View.VISIBLE);
                mStampViewPager.setVisibility(View.GONE);
                ThanksApplication.getVolleyRequest().getImageLoader().get("https://api.thanks.example/api/v3.8.0/" + url, ImageLoader.getImageListener(stampIv, 0, 0));
            }
        });
        // stampIv is assigned after the click handler is registered. The handler reads it only
        // when a stamp is tapped, by which point it is set.
        stampIv = (ImageView) rootView.findViewById(R.id.iv_stamp);
        stamp_imageLayout = (RelativeLayout) rootView.findViewById(R.id.stamp_imageLayout);
        changeBtn = (ImageButton) rootView.findViewById(R.id.close_btn);
        stampIv.setOnClickListener(mOnClickListener);
        changeBtn.setOnClickListener(mOnClickListener);
        ivIcon = (CircularImageView) rootView.findViewById(R.id.iv_icon0);
        nameTv = (TextView) rootView.findViewById(R.id.tv_name);
        ivIcon1 = (CircularImageView) rootView.findViewById(R.id.iv_icon1);
        ivIcon2 = (CircularImageView) rootView.findViewById(R.id.iv_icon2);
        arrowIv = (ImageView) rootView.findViewById(R.id.arrow_iv);
        // In like mode there is no recipient picker, so the arrow is removed and only the first
        // icon slot is used.
        if (type == LIKEMSG) {
            arrowIv.setVisibility(View.GONE);
            ivIcon1.setVisibility(View.INVISIBLE);
            ivIcon2.setVisibility(View.INVISIBLE);
        }
        userLayout.setOnClickListener(mOnClickListener);
        IBtn_add_spoint = (ImageButton) rootView.findViewById(R.id.IBtn_add_spoint1);
        IBtn_add_spoint.setOnClickListener(mOnClickListener);
        mSendSpointPopUpWindow = new SendSpointPopUpWindow(this, rootView.findViewById(R.id.ll_send_spoint), IBtn_add_spoint);
        setColorTheme();
        initView();
        listInit(rootView);
        initToView(rootView);
        return rootView;
    }

    //Toビューから
    boolean isSendSpoint = false;
    /**
     * Wires the To row and its label to toHandler, then draws the row's initial state.
     */
    void initToView(View rootView) {
        toUserLayout = (LinearLayout) rootView.findViewById(R.id.user_llayout);
        cvIcon = (CircularImageView) rootView.findViewById(R.id.iv_icon);
        userTv = (TextView) rootView.findViewById(R.id.tv_name_to);
        toIV = (TextView) rootView.findViewById(R.id.iv_to);
        toIV.setOnClickListener(mOnClickListener);
        toUserLayout.setOnClickListener(mOnClickListener);
        showToView();
    }

    /**
     * In like mode, shows the chosen staff or hides the row, and shows the point button only when
     * point_sp_flg is nonzero. The other modes hide the To row and close the point panel.
     */
    void showToView() {
        if (type == LIKEMSG) {
            if(null == mStaffInfo) {
                toUserLayout.setVisibility(View.GONE);
                // With no staff chosen, any pending request to open the point panel is dropped and
                // the panel is closed.
                if(point_sp_flg == 1 ) {
                    isSendSpoint = false;
                    mSendSpointPopUpWindow.setViewVisibilty(View.GONE);
                }
            }else {
                KLog.e("staff " + mStaffInfo.toString());
                toUserLayout.setVisibility(View.VISIBLE);
                if (mStaffInfo.getProfile_img_url() != null && !mStaffInfo.getProfile_img_url().equals("")) {
                    mVolleyRequest.getImageLoader().get("https://img.thanks.example/" + mStaffInfo.getProfile_img_url(), ImageLoader.getImageListener(cvIcon, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
                } else {
                    cvIcon.setImageResource(R.drawable.ic_user_thumnail);
                }
                userTv.setText(mStaffInfo.getMember_name());
            }
            toIV.setVisibility(View.VISIBLE);
            if(point_sp_flg == 0) {//送信ポイントボタン表示
                IBtn_add_spoint.setVisibility(View.GONE);
            }else {
                IBtn_add_spoint.setVisibility(View.VISIBLE);
                // This case arises after the point button was pressed with no staff chosen. Now
                // that a staff has been picked, sendSpointHandler opens the panel.
                if(isSendSpoint) {
                    sendSpointHandler();
                }
            }
        } else {
            mSendSpointPopUpWindow.setViewVisibilty(View.GONE);
            if(point_sp_flg == 0) {
                IBtn_add_spoint.setVisibility(View.GONE);
            }else {
                IBtn_add_spoint.setVisibility(View.VISIBLE);
            }
            toUserLayout.setVisibility(View.GONE);
            toIV.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter starts on mResults. onActivityResult may replace that list, so selectorResult
     * passes the new one to the adapter.
     */
    void listInit(View rootView) {
        mListView = (ListViewForScrollView) rootView.findViewById(R.id.lv_pirList);
        mAdapter = new AddImageAdapter(this, mResults);
        mAdapter.setmDiaryDeleteHandle(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Fetches the staff list. isStaffRadio chooses which pop-up opens on success: true opens the
     * single-select one (toHandler's path when no candidates exist yet), false opens the
     * multi-select one.
     */
    public void initAllStaffData(final boolean isStaffRadio) {
        UrlBuilder urlB = new UrlBuilder();
        urlB.put("c", "thanks");
        urlB.put("a", "get_all_send_staff_list");
        urlB.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlB.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = urlB.build();
        KLog.i("url:" + url);
        GsonRequest<StaffListResponse> gsonRequest = new GsonRequest<StaffListResponse>(url, StaffListResponse.class, null, new Response.Listener<StaffListResponse>() {
            @Override
            public void onResponse(StaffListResponse resultInfo) {
                try {
                    KLog.i("ShopListFragment response=" + resultInfo.toString());
                    // An error value of "0" means success in every response this screen handles;
                    // any other value shows the server's message.
                    if ("0".equals(resultInfo.getResult().getError())) {
                        if (resultInfo.getResult().getList().getStaff_list() != null) {
                            setAll_staffInfo(resultInfo.getResult().getList().getStaff_list());
                        }
                        if (isStaffRadio) {
                            showPopwindow1();
                        } else {
                            showPopwindow();
                        }
                    } else {
                        toast(resultInfo.getResult().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(ThanksApplication.getConfigInfo().request_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        String tag_json_obj = "get_all_send_staff_list";
        gsonRequest.setTag(tag_json_obj);
        // Cancels any earlier request with the same tag, so only the newest staff list request can
        // deliver.
        mVolleyRequest.getRequestQueue().cancelAll(tag_json_obj);
        mVolleyRequest.addToRequestQueue(gsonRequest);
    }

    /**
     * Loads the stamp list behind its own loading dialog, which both the success and error
     * callbacks dismiss.
     */
    public void initData() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder urlB = new UrlBuilder();
        urlB.put("c", "thanks");
        urlB.put("a", "get_thanks_stamp_list");
        urlB.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlB.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = urlB.build();
        KLog.i("url:" + url);
        GsonRequest<StampResponse> gsonRequest = new GsonRequest<StampResponse>(url, StampResponse.class, null, new Response.Listener<StampResponse>() {
            @Override
            public void onResponse(StampResponse resultInfo) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if ("0".equals(resultInfo.getResult().getError())) {
                        // Once this is set, postDiary can proceed and the pager shows the stamps.
                        stampListInfo = resultInfo.getResult().getList();
                        mStampViewPager.setStampListInfo(stampListInfo);
                    } else {
                        toast(resultInfo.getResult().getMsg());
                    }
                } catch (Exception e) {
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
                toast(R.string.request_failed);
            }
        });
        String tag_json_obj = "get_thanks_stamp_list";
        gsonRequest.setTag(tag_json_obj);
        mVolleyRequest.getRequestQueue().cancelAll(tag_json_obj);
        mVolleyRequest.addToRequestQueue(gsonRequest);
    }

    /**
     * The title is blank and the post button starts with the reply label; initView replaces the
     * label according to type.
     */
    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View header = inflater.inflate(R.layout.header_sendthanks_text, container, false);
        leftBtn = (ImageButton) header.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);
        titleTv = (TextView) header.findViewById(R.id.title);
        titleTv.setText("");
        postTv = (TextView) header.findViewById(R.id.title_right);
        postTv.setOnClickListener(mOnClickListener);
        postTv.setText(R.string.replymsg_btn);
        return header;
    }

    /**
     * A zero count disables the post button and greys it. Any other count enables it with a
     * pill-shaped background (the 999 radius rounds the ends fully) in the theme colour, or the
     * default green when the theme has no colour.
     */
    void setPostTextColor(int sendSize) {
        if(sendSize == 0) {
            postTv.setEnabled(false);
            postTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            postTv.setBackgroundResource(R.drawable.bg_gray);
        }else {
            postTv.setEnabled(true);
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setCornerRadius(999);
            if(null != mThemeTool && null != mThemeTool.getThemeInfo() && null !=
                    mThemeTool.getThemeInfo().getTheme_color_code()
                    && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                myGrad.setColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            }else {
                myGrad.setColor(getResources().getColor(R.color.green_btn_color));
            }
            postTv.setBackground(myGrad);
            postTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * Handles the point button. With a staff already chosen, or outside like mode, the panel opens
     * at once. In like mode with no staff, it first opens the staff picker and sets isSendSpoint,
     * so showToView opens the panel once a staff is picked.
     */
    void sendSpointHandler() {
        if (null != mStaffInfo) {//そのスタッフを表示
            mSendSpointPopUpWindow.setViewVisibilty(View.VISIBLE);
            isSendSpoint = false;
        }else {
            if (type == LIKEMSG) {
                //弹出来to选择界面
                toHandler();
                isSendSpoint = true;
            }else {
                mSendSpointPopUpWindow.setViewVisibilty(View.VISIBLE);
                isSendSpoint = false;
            }
        }
    }

    /**
     * Clears any pending point request. When no candidates are loaded yet, it fetches the staff
     * list and opens the single-select pop-up from the response.
     */
    void toHandler() {//toにクリックします
        isSendSpoint = false;
        if(allStaffInfo !=null && allStaffInfo.size() !=0) {
            showPopwindow1();
        }else {
            initAllStaffData(true);
        }
    }

    /**
     * Anchored to the bottom layout; the current mStaffInfo is pre-marked so reopening shows the
     * existing choice.
     */
    void showPopwindow1() {
        mStaffPopUpWindow1.setAllStaffInfo(allstaffInfoSelf);
        mStaffPopUpWindow1.spinnerWindow(bottom_layout);
        if(mStaffInfo != null) {
            mStaffPopUpWindow1.setSelectStaffInfo(mStaffInfo);
        }
    }

    //ユーザーのクリックを選択する
    void userHandler() {
        // The recipient pop-up is opened only outside like mode, where the layout is hidden
        // anyway.
        if (type != LIKEMSG) {
            mStaffPopUpWindow.spinnerWindow(userLayout);
            arrowIv.setImageResource(R.drawable.up_arrow);
        }
    }

    void switchStamp() {
        stamp_imageLayout.setVisibility(View.GONE);
        mStampViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Item 0 is the camera and item 1 is the gallery. Each checks its own permission with its own
     * request code; if the permission is missing, onRequestPermissionsResult resumes the same
     * action after it is granted.
     */
    public void selectPicture() {
        String[] items = {getString(R.string.hint_upload_photo_take), getString(R.string.hint_upload_photo_pick)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (isCameraPermission(SendThanksActivity.this, 197)) {
                            launchCamera();
                        }
                        break;
                    case 1:
                        if (!isReadStoragePermission(SendThanksActivity.this, 341)) {
                            break;
                        }
                        addpicHandle();
                        break;
                }
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    void launchCamera() {
        // Ten images is the cap, matching the selector's maximum; the camera does nothing once it
        // is reached.
        if (mResults.size() == 10) {
            return;
        }
        // If creating the temp file fails, the error is only logged; the existence check below
        // then shows the error toast instead.
        try {
            mTempImageFile = FileUtils.createTmpFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if ((mTempImageFile != null) && (mTempImageFile.exists())) {
            Utils.takePhoto(this, Utils.getUriForFile(this, mTempImageFile));
        } else {
            Toast.makeText(this, R.string.camera_temp_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the multi-image selector with the current paths pre-selected, so earlier picks remain.
     * Its result replaces mResults as a whole in onActivityResult.
     */
    void addpicHandle() {
        Intent intent = new Intent(SendThanksActivity.this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 10);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 0);
        // show camera or not
        intent.putExtra("selector_show_camera", false);

        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Asks for confirmation before leaving. Only "yes" finishes the screen through AppManager; the
     * back button is routed here as well.
     */
    public void leftHandle() {
        final Dialog mDialog = new Dialog(this, R.style.DialogStyle);
        View dailog = LayoutInflater.from(this).inflate(R.layout.dialog_sure_back_layout, null);
        mDialog.setContentView(dailog);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        final Button no = (Button) dailog.findViewById(R.id.btn_no);
        final Button yes = (Button) dailog.findViewById(R.id.btn_yes);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        leftHandle();
    }

    /**
     * Uses the theme's colour code when it is non-empty and falls back to the green button colour
     * otherwise.
     */
    void setColorTheme() {
        if (null != ThanksApplication.getThemeTool().getThemeInfo() && null !=
                ThanksApplication.getThemeTool().getThemeInfo().getTheme_color_code()
                && !ThanksApplication.getThemeTool().getThemeInfo().getTheme_color_code().equals("")) {
            colorTheme = Color.parseColor(ThanksApplication.getThemeTool().getThemeInfo().getTheme_color_code());
        } else {
            colorTheme = getResources().getColor(R.color.green_btn_color);
        }
    }

    /**
     * Draws the initial state from the intent alone, before the staff list arrives. The post
     * button is enabled up front; refreshViewIcon later corrects it from the actual selection.
     */
    void initView() {
        setPostTextColor(1);
        if (type != LIKEMSG) {
            if (profile_img_url != null && !profile_img_url.equals("")) {
                mVolleyRequest.getImageLoader().get("https://img.thanks.example/" + profile_img_url, ImageLoader.getImageListener(ivIcon, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
            } else {
                if (type == SENDALLMSG) {
                    ivIcon.setImageResource(R.drawable.all_send_icon);
                } else {
                    ivIcon.setImageResource(R.drawable.ic_user_thumnail);
                }
            }
            ivIcon1.setVisibility(View.INVISIBLE);
            ivIcon2.setVisibility(View.INVISIBLE);
        } else {
            userLayout.setVisibility(View.GONE);
        }
        // The name span covers the first member_name.length characters. For example, "Aki" plus a
        // send suffix colours only the first three characters.
        String showName = member_name;
        if (type == REPLYMSG) {//返事
            showName = showName + getString(R.string.replymsg_name);
            diaryContentTv.setHint(getString(R.string.post_diary_hint));
            postTv.setText(getString(R.string.replymsg_btn));
        } else if (type == SENDMSG || type == SENDALLMSG) {
            showName = showName + getString(R.string.sendmsg_name);
            diaryContentTv.setHint(getString(R.string.post_diary_hint));
            postTv.setText(getString(R.string.likemsg_btn));
        } else if (type == LIKEMSG) {
            nameTv.setVisibility(View.GONE);
            diaryContentTv.setHint(getString(R.string.post_diary_hint));
            postTv.setText(getString(R.string.likemsg_btn));
            ivIcon.setImageResource(R.drawable.thanksbtn);
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(showName);
        // 設置名字の文字色
        ForegroundColorSpan nameForegroundText = new ForegroundColorSpan(colorTheme);
        strBuilder.setSpan(nameForegroundText, 0, member_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTv.setText(strBuilder);
    }

    //(メッセージを送ることを選べる場合、送信ボタンの色を変えること）
    void sendMsgTheme() {
        // Recomputes the post button state on a theme change. Both the all-selected and the
        // some-selected branches enable it, and only an empty selection disables it; like mode is
        // always enabled.
        if (type == SENDMSG || type == REPLYMSG || type == SENDALLMSG) {
            ArrayList<StaffInfo> selectList = new ArrayList<>();
            for (StaffInfo info : allStaffInfo) {
                if (info.isSelected) {
                    selectList.add(info);
                }
            }
            if (selectList.size() == allStaffInfo.size() && allStaffInfo.size() != 0) {//全社へ送る
                setPostTextColor(1);
            } else if (selectList.size() != 0) {
                setPostTextColor(1);
            } else {
                setPostTextColor(0);
            }
        } else if (type == LIKEMSG) {
            setPostTextColor(1);
        }
    }


    /**
     * Can be reached on the main thread when there are no images, or on the upload thread after
     * the last image. That is why the missing-stamp branch posts its dialog and toast work to the
     * main looper.
     */
    void postDiary() {
        if (stampListInfo == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    toast(R.string.request_failed);
                }
            });
            return;
        }
        ThanksApplication.setCustomTrackerSend("common_send_thanks_btn", "send_thanks");
        if (type == SENDMSG || type == REPLYMSG || type == SENDALLMSG) {
            ArrayList<StaffInfo> selectList = new ArrayList<>();
            for (StaffInfo info : allStaffInfo) {
                if (info.isSelected) {
                    selectList.add(info);
                }
            }
            // If every candidate is selected, the send-to-all endpoint is used. Otherwise the ids
            // are joined: selected ids 3 and 8 build "3,8,", and trimming the last character gives
            // "3,8". An empty selection sends an empty target list.
            if (selectList.size() == allStaffInfo.size() && allStaffInfo.size() != 0) {//全社へ送る
                sendAllMsg();
            } else if (selectList.size() != 0) {//複数へ送る
                String ids = "";
                for (StaffInfo info : selectList) {
                    ids = ids + info.getMember_id() + ",";
                }
                ids = ids.substring(0, ids.length() - 1);
                sendMultipleMsg(ids);
            } else {
                sendMultipleMsg("");
            }
        } else if (type == LIKEMSG) {
            sendLikeMsg();
        }
    }

    /**
     * Outside like mode, it refuses to post when nothing is selected and member_id is empty. Then
     * it shows a loading dialog and either posts directly or starts the image upload chain, which
     * ends in postDiary.
     */
    void postDiaryHandle() {
        if (type != LIKEMSG) {
            ArrayList<StaffInfo> selectList = new ArrayList<>();
            for (StaffInfo info : allStaffInfo) {
                if (info.isSelected) {
                    selectList.add(info);
                }
            }
            if(selectList.size() == 0 && member_id.equals("") ) {
                toast(R.string.send_staff_nomember);
                return ;
            }
        }
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
        if (mResults == null || mResults.size() == 0) {
            postDiary();
        } else {
            if (smallPaths.size() != 0) {
                smallPaths.clear();
            }
            // Resets the upload index and results so that a previous failed attempt cannot leak
            // image URLs into this post.
            curImage = 0;
            pathImage.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // call upload file method
                    try {
                        //压缩图片
                        String tempFile = mResults.get(curImage);
                        // Writes a compressed copy of the image indexed by curImage and records
                        // its path so delectSmallFile can remove it later.
                        String smallPath = ImageUtil.SaveBitmap(ImageUtil.getBitmapFromUrl(tempFile), curImage);
                        // The upload that follows recurses through the remaining images on this
                        // same thread.
                        smallPaths.add(smallPath);
                        //上传图片
                        upLoadByCommonPost(smallPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                                toast(R.string.request_failed);
                                delectSmallFile();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Compressed temp files produced during this upload; delectSmallFile empties the list.
     */
    ArrayList<String> smallPaths = new ArrayList<>();
    /**
     * Server results in upload order; addImageUrl turns them into img_url parameters.
     */
    ArrayList<UploadImgResult> pathImage = new ArrayList<>();
    /**
     * Index into mResults of the image currently being compressed or uploaded.
     */
    int curImage = 0;

    //multipart/form-dataで画像を1枚ずつアップロードする
    private void upLoadByCommonPost(String path) throws IOException {
        // Writes the multipart body by hand: a boundary line, a Content-Disposition header for
        // field "upfile" with the file name, a blank line, the file bytes, a CRLF and the closing
        // boundary. On success it recurses for the next image, so N images become N nested calls
        // on the worker thread, and the last one calls postDiary.
        KLog.e("upLoadByCommonPost path= " + path);
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "******";//分隔符
        URL url = new URL("https://api.thanks.example/api/v3.8.0/upload_images.php");
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Chunked streaming sends the body in 128 KB pieces instead of buffering the whole file
        // before sending.
        httpURLConnection.setChunkedStreamingMode(128 * 1024);//指定流和大小128k
        httpURLConnection.setDoInput(true);//读取服务器响应
        httpURLConnection.setDoOutput(true);//发送请求体
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestMethod("POST");//设置请求的方式
        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
        httpURLConnection.setRequestProperty("Charset", "UTF-8");
        httpURLConnection.setRequestProperty("Content-Type",
                "multipart/form-data;" +
                        "boundary=" + boundary);
        DataOutputStream dos = null;
        FileInputStream fis = null;
        InputStream is = null;
        String result;
        try {
            dos = new DataOutputStream(httpURLConnection.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; " +
                    "name=\"upfile\"; filename=\"" +
                    path.substring(path.lastIndexOf("/") + 1) + "\"" + end);
            dos.writeBytes(end);
            fis = new FileInputStream(path);
            // Copies the file to the request body in 8 KB reads until read returns -1.
            byte[] buffer = new byte[8192];//每次写8K
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {//循环发送图片
                dos.write(buffer, 0, count);
            }
            fis.close();
            dos.writeBytes(end);
            // The closing boundary carries a trailing "--", which tells the server the body has
            // ended.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
            dos.flush();
            is = httpURLConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // Only the first line of the response is read and parsed as JSON.
            result = br.readLine();
            dos.close();
            is.close();
        } finally {
            FileUtils.closeQuietly(fis);
            FileUtils.closeQuietly(dos);
            FileUtils.closeQuietly(is);
            httpURLConnection.disconnect();
        }
        KLog.e("response result=" + result);
        final UploadImgResponse response = new Gson().fromJson(result, UploadImgResponse.class);
        if(response.getResult().getError().equals("0")) {
            pathImage.add(response.getResult());
            curImage +=1;
            // With three images, the calls run with curImage 0, 1 and 2. After the third success
            // curImage becomes 3, which is not below 3, so the temp files are deleted and the post
            // is sent.
            if(curImage < mResults.size()) {
                //压缩图片
                String tempFile = mResults.get(curImage);
                String smallPath = ImageUtil.SaveBitmap(ImageUtil.getBitmapFromUrl(tempFile), curImage);
                smallPaths.add(smallPath);
                //上传图片
                upLoadByCommonPost(smallPath);
            }else {
                delectSmallFile();
                postDiary();
            }
        }else {
            // A rejected upload stops the chain. Toast, dialog and cleanup run on the main thread;
            // pathImage keeps the partial results until the next postDiaryHandle clears it.
            Handler handlder = new Handler(Looper.getMainLooper());
            handlder.post(new Runnable() {
                @Override
                public void run() {
                    KLog.e("response.getResult().getError()=" + response.getResult().getError()+"    "+response.getResult().getMsg());
                    toast(response.getResult().getMsg());
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    delectSmallFile();
                }
            });

        }
    }


    //上传报错后或者压缩路径
    void delectSmallFile() {
        //压缩後のpath
        for(int i =0; i < smallPaths.size(); i++) {
            // Deletes each compressed copy that still exists and then empties the list; the
            // original images in mResults are left alone.
            File file = new File(smallPaths.get(i));
            if(file.exists()) {
                file.delete();
            }
        }
        smallPaths.clear();
    }

    /**
     * The first URL is sent as img_url and the rest as img_url_1, img_url_2 and so on; three
     * uploads produce img_url, img_url_1 and img_url_2.
     */
    void addImageUrl(UrlBuilder urlB) {
        if(urlB != null) {
            if(pathImage != null && pathImage.size() !=0) {
                for(int i =0; i < pathImage.size(); i++) {
                    String key = (i == 0)?"img_url": "img_url_"+i;
                    urlB.put(key, pathImage.get(i).getImage_url());
                }
            }
        }

    }

    /**
     * Thanks for a diary: target_id and diary_id come from the intent. to_member_id is added only
     * when a staff was picked, and points only when above zero.
     */
    void sendLikeMsg() {
        UrlBuilder urlB = new UrlBuilder();
        urlB.put("c", "diary");
        urlB.put("a", "send_diary_thanks");
        urlB.put("target_id", member_id);
        urlB.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        urlB.put("stamp_id", mStampViewPager.getStampId());
        urlB.put("thanks_msg", diaryContentTv.getText().toString());
        urlB.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlB.put("diary_id", diary_id);
        if (mStaffInfo != null) {
            urlB.put("to_member_id", mStaffInfo.getMember_id());
        }
        if(mSendSpointPopUpWindow.getSendSpoint() > 0) {
            urlB.put("send_sp_point", mSendSpointPopUpWindow.getSendSpoint() + "");
        }
        addImageUrl(urlB);
        // The signature is added after every other parameter so that it covers them all; any
        // parameter added later would not be covered.
        urlB.put("sign", urlB.getSign());
        KLog.i("url:" + urlB.build());
        KLog.i("url build:" + urlB.build());
        KLog.i("url mMap:" + urlB.mMap);
        // The parameters go to the API as POST form fields taken from the builder's map.
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, "https://api.thanks.example/api/v3.8.0/index.php", urlB.mMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.e("onResponse=" + response.toString());
                        DiaryThanksResponse resultInfo = new Gson().fromJson(response.toString(), DiaryThanksResponse.class);
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        try {
                            // In like mode, closing and the point dialog happen only on success,
                            // while the server message is toasted either way.
                            if ("0".equals(resultInfo.getResult().getError())) {
                                //返信するとき成功後終わるだけ
                                closeActivity();
                                showReceive(resultInfo.getResult().getList().getReceive_point_sum_show_flg(), resultInfo.getResult().getList().getReceive_point_sum());
                            }
                            toast(resultInfo.getResult().getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                toast(R.string.request_failed);
            }
        });
        String tag_send_like_msg = "send_diary_thanks";
        jsonObjectRequest.setTag(tag_send_like_msg);
        mVolleyRequest.getRequestQueue().cancelAll(tag_send_like_msg);
        mVolleyRequest.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reports SEND_RESULT_CODE with the original intent to the caller, then finishes through
     * AppManager.
     */
    void closeActivity() {
        KLog.e("SEND_RESULT_CODE="+SEND_RESULT_CODE);
        setResult(SEND_RESULT_CODE, getIntent());
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Sends to everyone without a target list; called when every candidate is selected.
     */
    void sendAllMsg() {
        UrlBuilder urlB = new UrlBuilder();
        urlB.put("c", "thanks");
        urlB.put("a", "send_thanks_to_all");
        urlB.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        urlB.put("stamp_id", mStampViewPager.getStampId());
        urlB.put("thanks_msg", diaryContentTv.getText().toString());
        urlB.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        if(mSendSpointPopUpWindow.getSendSpoint() > 0) {
            urlB.put("send_sp_point", mSendSpointPopUpWindow.getSendSpoint() + "");
        }
        addImageUrl(urlB);
        urlB.put("sign", urlB.getSign());
        KLog.i("url:" + urlB.build());
        KLog.i("url mMap:" + urlB.mMap);
        CustomRequest jsonObjectRequest  = new CustomRequest(Request.Method.POST, "https://api.thanks.example/api/v3.8.0/index.php", urlB.mMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.e("onResponse=" + response.toString());
                        DiaryThanksResponse resultInfo = new Gson().fromJson(response.toString(), DiaryThanksResponse.class);
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        try {
                            // Here the message toast and showReceive run whatever the error value
                            // is; only closing the screen depends on success.
                            toast(resultInfo.getResult().getMsg());
                            showReceive(resultInfo.getResult().getList().getReceive_point_sum_show_flg(), resultInfo.getResult().getList().getReceive_point_sum());
                            if ("0".equals(resultInfo.getResult().getError())) {
                                //返信するとき成功後終わるだけ
                                closeActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                toast(R.string.request_failed);
            }
        });
        String tag_send_all_msg = "send_thanks_to_all";
        jsonObjectRequest.setTag(tag_send_all_msg);
        mVolleyRequest.getRequestQueue().cancelAll(tag_send_all_msg);
        mVolleyRequest.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends to the comma-joined ids postDiary built; the response handling is the same as in
     * sendAllMsg.
     */
    void sendMultipleMsg(String ids) {
        UrlBuilder urlB = new UrlBuilder();
        urlB.put("c", "thanks");
        urlB.put("a", "send_thanks_multiple");
        urlB.put("target_member_ids", ids);
        urlB.put("stamp_id", mStampViewPager.getStampId());
        urlB.put("thanks_msg", diaryContentTv.getText().toString());
        urlB.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlB.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        if(mSendSpointPopUpWindow.getSendSpoint() > 0) {
            urlB.put("send_sp_point", mSendSpointPopUpWindow.getSendSpoint() + "");
        }
        addImageUrl(urlB);
        urlB.put("sign", urlB.getSign());
        KLog.i("url:" + urlB.build());
        KLog.i("url mMap:" + urlB.mMap);
        CustomRequest jsonObjectRequest  = new CustomRequest(Request.Method.POST, "https://api.thanks.example/api/v3.8.0/index.php", urlB.mMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.e("onResponse=" + response.toString());
                        DiaryThanksResponse resultInfo = new Gson().fromJson(response.toString(), DiaryThanksResponse.class);
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        try {
                            toast(resultInfo.getResult().getMsg());
                            showReceive(resultInfo.getResult().getList().getReceive_point_sum_show_flg(), resultInfo.getResult().getList().getReceive_point_sum());
                            if ("0".equals(resultInfo.getResult().getError())) {
                                //返信するとき成功後終わるだけ
                                 closeActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                toast(R.string.request_failed);
            }
        });
        String tag_send_all_msg = "send_thanks_multiple";
        jsonObjectRequest.setTag(tag_send_all_msg);
        mVolleyRequest.getRequestQueue().cancelAll(tag_send_all_msg);
        mVolleyRequest.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Single-target variant that sends member_id as target_id; the rest of the request and
     * response handling matches sendMultipleMsg.
     */
    void sendMsg() {
        UrlBuilder urlB = new UrlBuilder();
        urlB.put("c", "thanks");
        urlB.put("a", "send_thanks");
        urlB.put("target_id", member_id);
        urlB.put("stamp_id", mStampViewPager.getStampId());
        urlB.put("thanks_msg", diaryContentTv.getText().toString());
        urlB.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlB.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        if(mSendSpointPopUpWindow.getSendSpoint() > 0) {
            urlB.put("send_sp_point", mSendSpointPopUpWindow.getSendSpoint() + "");
        }
        addImageUrl(urlB);
        urlB.put("sign", urlB.getSign());
        CustomRequest jsonObjectRequest  = new CustomRequest(Request.Method.POST, "https://api.thanks.example/api/v3.8.0/index.php", urlB.mMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.e("onResponse=" + response.toString());
                        DiaryThanksResponse resultInfo = new Gson().fromJson(response.toString(), DiaryThanksResponse.class);
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        try {
                            toast(resultInfo.getResult().getMsg());
                            showReceive(resultInfo.getResult().getList().getReceive_point_sum_show_flg(), resultInfo.getResult().getList().getReceive_point_sum());
                            if ("0".equals(resultInfo.getResult().getError())) {
                                //返信するとき成功後終わるだけ
                                 closeActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                toast(R.string.request_failed);
            }
        });
        String tag_send_msg = "send_thanks";
        jsonObjectRequest.setTag(tag_send_msg);
        mVolleyRequest.getRequestQueue().cancelAll(tag_send_msg);
        mVolleyRequest.addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 受取ポイント合計の表示
     * @param flag 0のとき個人画面を更新し、受取ポイント合計を表示する
     * @param sum 受取ポイント合計
     */
    void showReceive(int flag, final int sum) {
        // A flag of 0 broadcasts a refresh to the personal screen, then after 3.5 seconds shows
        // the received-points dialog on AppManager's current activity, since closeActivity may
        // already have finished this one.
        if(flag == 0) {
            sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));
            Handler handler = new Handler(ThanksApplication.mThanksApplication.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeResultDialog.showReceviePointSum(AppManager.getAppManager().currentActivity(), sum);
                }
            }, 3500);
        }
    }

    /**
     * Selector results replace the image list. A successful camera result adds the photo to the
     * list, and a cancelled one deletes the temp file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The selector returns the full selection, including the initial list passed in,
                // so replacing mResults loses nothing.
                mResults = data.getStringArrayListExtra("selector_results");
                selectorResult();
                // Builds a log listing the count and each selected path.
                StringBuffer sb = new StringBuffer();
                sb.append(String.format("Totally %d images selected:", mResults.size())).append("\n");

                for (String result : mResults) {
                    sb.append(result).append("\n");
                }
                KLog.e("onActivityResult  "+sb);
            }
        } else if (requestCode == 1100) {
            // Takes a photo and saves it in a mTempImageFile
            if (resultCode != RESULT_OK) {
                // Retries deletion while the file still exists; a successful delete sets the field
                // to null, which ends the loop.
                while ((mTempImageFile != null) && (mTempImageFile.exists())) {
                    if (mTempImageFile.delete()) {
                        mTempImageFile = null;
                    }
                }
                // Returns early so the superclass handler runs only once on this path.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            } else {
                if (mTempImageFile != null) {
                    // The media scan broadcast makes the new photo visible to other apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Utils.getUriForFile(this, mTempImageFile)));
                    // Camera photos are appended, whereas selector results replace the list.
                    mResults.add(mTempImageFile.getAbsolutePath());
                    selectorResult();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Hands the adapter the current list, needed after onActivityResult assigns a new list object.
     */
    public void selectorResult() {
        mAdapter.setmListInfo(mResults);
    }

    /**
     * Positions outside the list are ignored, so a stale callback after the list has shrunk does
     * nothing.
     */
    @Override
    public void deleteItem(int position) {
        if (mResults != null && mResults.size() > position) {
            mResults.remove(position);
            mAdapter.setmListInfo(mResults);
        }
    }

    /**
     * Resumes the camera or the gallery action that selectPicture deferred, but only when every
     * requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 197) {
            if (allGranted(grantResults)) {
                launchCamera();
            }
        } else if (requestCode == 341) {
            if (allGranted(grantResults)) {
                addpicHandle();
            }
        }
    }

    /**
     * Paths of the original images to attach, up to ten through the selector; the camera adds only
     * while fewer than ten are present.
     */
    public ArrayList<String> mResults = new ArrayList<>();//image path

    //テーマ変更
    @Override
    public void OtherPartTheme() {
        // On a theme change, re-evaluates the post button and recolours the stamp tab indicator
        // when the theme has a colour code.
        sendMsgTheme();
        if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
            mStampViewPager.themeTabdicatorColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }
    }
}
