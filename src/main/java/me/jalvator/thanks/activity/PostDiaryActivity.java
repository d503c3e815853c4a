/*
 * Screen for writing and sending a diary post. A post has text, a stamp, either up to ten images
 * or one video, an optional recipient, and optional points for that recipient. Sending and saving
 * as a draft both go through postDiaryClick, which picks the video chain or the image chain. Each
 * chain uploads files over multipart HTTP on a worker thread and collects the returned URLs in
 * thumb_url and video_url, or in pathImage, before postDiary sends the diary form through Volley.
 * Images and video exclude each other: the add buttons check mResults and mediaPath, and
 * refreshViewPictureAndMedia shows only one of the two areas. The stamp list is fetched in
 * onCreate, the staff list on first use, and a broadcast receiver refreshes the media controls.
 */
package me.jalvator.thanks.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import me.jalvator.thanks.activity.video.MediaRecorderActivity;
import me.jalvator.thanks.activity.video.VideoShowActivity;
import me.jalvator.thanks.adapter.AddImageAdapter;
import me.jalvator.thanks.adapter.DiaryDeleteHandle;
import me.jalvator.thanks.adapter.InvalidationHandler;
import me.jalvator.thanks.entity.DiaryThanksResponse;
import me.jalvator.thanks.entity.StaffInfo;
import me.jalvator.thanks.entity.StaffListResponse;
import me.jalvator.thanks.entity.StampListInfo;
import me.jalvator.thanks.entity.StampResponse;
import me.jalvator.thanks.entity.UploadImgResponse;
import me.jalvator.thanks.fragment.diary.DiaryListFragment;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.FileUtils;
import me.jalvator.thanks.util.ImageUtil;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.video.MediaUtil;
import me.jalvator.thanks.volley.CustomRequest;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.ExchangeResultDialog;
import me.jalvator.thanks.widget.ListViewForScrollView;
import me.jalvator.thanks.widget.LoadingDialog;
import me.jalvator.thanks.widget.LoadingProgressDialog;
import me.jalvator.thanks.widget.SendSpointPopUpWindow;
import me.jalvator.thanks.widget.StaffPopUpWindow1;
import me.jalvator.thanks.widget.StampViewPager;

import org.json.JSONObject;

public class PostDiaryActivity extends BaseActivity implements DiaryDeleteHandle {

    /**
     * Broadcast action that makes RefreshReceiver re-read the video setting and redraw the image
     * and video areas; it is built from the simple class name.
     */
    public static final String ACTION_NEED_REFRESH = PostDiaryActivity.class.getSimpleName() + ".action.ACTION>NEED_REFRESH";

    TextView postTv;
    TextView saveTv;
    TextView userTv;
    TextView toIV;
    ImageView addImageTv;
    ImageView addVideoIV;
    EditText diaryContentTv;
    ImageView stampIv;
    ViewPager mViewPager;  // 頁面容器器
    ListViewForScrollView mListView;
    AddImageAdapter mAdapter;
    ImageButton changeBtn;
    ImageButton IBtn_add_spoint;
    CircularImageView cvIcon;
    LinearLayout bottom_layout;
    RelativeLayout mediaLayout;
    ImageView  mediaIv;
    ImageView delete_iv;
    ScrollView scrollView;
    LinearLayout toUserLayout;
    /**
     * Wraps mViewPager; it supplies the chosen stamp id to postDiary and reports stamp taps back
     * through its handler.
     */
    StampViewPager mStampViewPager;
    StaffInfo mStaffInfo;
    LoadingDialog mLoadingDialog;

    RelativeLayout stamp_imageLayout;
    /**
     * Set when the user asks for points before any recipient is chosen, so that showToView opens
     * the points panel once a recipient is picked.
     */
    boolean isSendSpoint = false;
    StaffPopUpWindow1 mStaffPopUpWindow1;
    SendSpointPopUpWindow mSendSpointPopUpWindow;
    /**
     * Cached staff list for the recipient picker; while it is empty, each tap on TO fetches it
     * again.
     */
    ArrayList<StaffInfo> allStaffInfo = new ArrayList<>();
    RefreshReceiver mRefreshReceiver;
    /**
     * Local paths of the selected images, at most ten; the picker result replaces this list
     * wholesale, and a camera shot appends to it.
     */
    public ArrayList<String> mResults = new ArrayList<>();
    public static final int REQUEST_CODE = 123;
    /**
     * Set by dismissing the progress dialog; the upload loops and chain steps check it to stop
     * early.
     */
    boolean iscancel = false;
    /**
     * Paths of the converted copies written for upload, so that they can be deleted after success
     * or failure.
     */
    ArrayList<String> smallPaths = new ArrayList<>();
    /**
     * Server URLs of the uploaded images, in the same order as mResults; addImageUrl turns them
     * into form fields.
     */
    ArrayList<String> pathImage = new ArrayList<>();
    /**
     * Index into mResults of the image being uploaded; the recursive upload chain advances it.
     */
    int curImage = 0;
    /**
     * thumb_url and video_url are both filled only after a finished video upload; postDiary treats
     * the post as a video post only when both are non-empty.
     */
    String thumb_url = "";
    String  video_url = "";
    LoadingProgressDialog mLoadingProgressDialog;
    /**
     * Sent as draft_flg: 0 for the post button, 1 for save, set just before postDiaryClick.
     */
    int draft_flg = 0;
    InvalidationHandler mInvalidationHandler;
    /**
     * Guards postDiary against a second submission while one request is in flight; the Volley
     * callbacks reset it.
     */
    boolean isPost = false;
    /**
     * Local path of the chosen or recorded video; an empty string means no video.
     */
    String mediaPath = "";
   /**
    * File the camera writes the photo into; the camera result branch of onActivityResult reads or
    * deletes it.
    */
   File mTempImageFile;
   /**
    * Stamp list from the server; it stays null until initData's response arrives.
    */
   StampListInfo stampListInfo;

   /**
    * 1 lets the sender attach points to the recipient and shows the points button, 0 hides it; the
    * intent extra overrides the config value.
    */
   int point_sp_flg = ThanksApplication.getConfigInfo().getInt("key_point_sp_flg");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver and the invalidation handler are created before super.onCreate, so both
        // exist before the base class builds the content.
        requestWindowFeature(10);
        mRefreshReceiver = new RefreshReceiver();
        mRefreshReceiver.register();
        mInvalidationHandler = new InvalidationHandler(this);
        super.onCreate(savedInstanceState);

        //1.点数が発生した場合の送信者への点数付与は可能か？ 　1⇛可能 0⇛不可能
        point_sp_flg = getIntent().getIntExtra("point_sp_flg", ThanksApplication.getConfigInfo().getInt("key_point_sp_flg"));
        // Starts the stamp-list request; its response hands the list to the stamp pager through
        // initStampSelectNum.
        initData();

        mStaffPopUpWindow1 = new StaffPopUpWindow1(this);
        // Selecting a staff member in the popup stores it as the recipient and redraws the TO row,
        // which may also open the points panel.
        mStaffPopUpWindow1.setmSelectRefresh(new StaffPopUpWindow1.SelectRefresh() {
            @Override
            public void refresh(StaffInfo staffInfo) {
                mStaffInfo = staffInfo;
                showToView();
            }
        });
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflates the body, wires every click to the shared mOnClickListener, and then runs the
        // init and refresh steps in the order the views need them.
        View view = inflater.inflate(R.layout.content_postdiary_layout, parent, false);
        mViewPager = (ViewPager) view.findViewById(R.id.stamp_viewpager);
        diaryContentTv = (EditText) view.findViewById(R.id.diary_text);
        addImageTv = (ImageView) view.findViewById(R.id.tv_add_image);
        bottom_layout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        addImageTv.setOnClickListener(mOnClickListener);
        addVideoIV = (ImageView) view.findViewById(R.id.iv_add_video);
        addVideoIV.setOnClickListener(mOnClickListener);
        scrollView = (ScrollView) view.findViewById(R.id.sv_layout);
        mStampViewPager = new StampViewPager(this, mViewPager, scrollView);
        mStampViewPager.setmStampViewPageHandler(new StampViewPager.StampViewPageHandler() {
            @Override
            public void onItemClick(String stamp_imageUrl) {
                stamp_imageLayout.setVisibility(View.VISIBLE);
                mStampViewPager.setVisibility(View.GONE);
                ThanksApplication.getVolleyRequest().getImageLoader().get("https://app-server.example/api/v3.8.0/" + stamp_imageUrl, ImageLoader.getImageListener(stampIv, 0, 0));
            }
        });
        diaryContentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-evaluates whether post and save can be used, based only on
                // the text length.
                setPostTextColor(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        stampIv = (ImageView) view.findViewById(R.id.iv_stamp);
        stamp_imageLayout = (RelativeLayout) view.findViewById(R.id.stamp_imageLayout);
        changeBtn = (ImageButton) view.findViewById(R.id.close_btn);
        stampIv.setOnClickListener(mOnClickListener);
        changeBtn.setOnClickListener(mOnClickListener);
        IBtn_add_spoint = (ImageButton) view.findViewById(R.id.IBtn_add_spoint1);  //选择点数
        IBtn_add_spoint.setOnClickListener(mOnClickListener);
        //1.点数が発生した場合の送信者への点数付与は可能か？ 　1⇛可能 0⇛不可能
        point_sp_flg = getIntent().getIntExtra("point_sp_flg", ThanksApplication.getConfigInfo().getInt("key_point_sp_flg"));
        Log.e("sss" , "point_sp_flg="+point_sp_flg);
        // With points disabled the button is hidden, so sendSpointHandler can only be reached
        // through showToView.
        if(point_sp_flg == 0){//不是使用者可以给送信者添加点数
            IBtn_add_spoint.setVisibility(View.GONE);
        }else {
            IBtn_add_spoint.setVisibility(View.VISIBLE);
        }
        mSendSpointPopUpWindow = new SendSpointPopUpWindow(this, view.findViewById(R.id.ll_send_spoint), IBtn_add_spoint);
        // initView needs mStampViewPager and postTv, and refreshViewPictureAndMedia needs both
        // mListView and mediaLayout, so these calls come after those views exist.
        initView();
        listInit(view);
        initToView(view);
        initMediaView(view);
        refreshMediaView();
        refreshViewPictureAndMedia();
        return view;
    }

    /**
     * Finds the video preview views; tapping the preview plays the video and the delete icon drops
     * it.
     */
    void initMediaView(View view){
        mediaLayout = (RelativeLayout) view.findViewById(R.id.media_layout);
        mediaIv = (ImageView) view.findViewById(R.id.media_iv);
        delete_iv = (ImageView) view.findViewById(R.id.delete_iv);
        delete_iv.setOnClickListener(mOnClickListener);
        mediaIv.setOnClickListener(mOnClickListener);
    }

    /**
     * Binds the TO row; both the row and the TO label open the recipient picker.
     */
    void initToView(View view) {
        toUserLayout =  view.findViewById(R.id.user_llayout);
        cvIcon = view.findViewById(R.id.iv_icon);
        userTv =  view.findViewById(R.id.tv_name_to);
        toIV = (TextView) view.findViewById(R.id.iv_to);
        toIV.setOnClickListener(mOnClickListener);
        toUserLayout.setOnClickListener(mOnClickListener);
        showToView();
    }

    /**
     * Redraws the recipient row from mStaffInfo. With no recipient, the row is hidden; if points
     * are enabled, any pending point request is cleared and the points panel is closed. With a
     * recipient, the icon falls back to the placeholder when no profile image URL is set. If the
     * user asked for points before choosing a recipient, the points panel opens now.
     */
    void showToView(){
        if (mStaffInfo == null) {
            //未选择 TO对象
            toUserLayout.setVisibility(View.GONE);
            if(point_sp_flg == 1){//1⇛可能 0⇛不可能
                isSendSpoint = false;
                mSendSpointPopUpWindow.setViewVisibilty(View.GONE);
            }

        } else {
            toUserLayout.setVisibility(View.VISIBLE);
            if (mStaffInfo.getProfile_img_url() != null && !mStaffInfo.getProfile_img_url().equals("")) {
                mVolleyRequest.getImageLoader().get("https://images.example/" + mStaffInfo.getProfile_img_url(), ImageLoader.getImageListener(cvIcon, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
            } else {
                cvIcon.setImageResource(R.drawable.ic_user_thumnail);
            }
            userTv.setText(mStaffInfo.getMember_name());
            if (isSendSpoint && point_sp_flg == 1) {
                sendSpointHandler();
            }
        }
    }

    /**
     * DiaryListFragment.video_flg is read each time, so the broadcast receiver can apply a changed
     * setting. Turning video off also drops any chosen video path and its thumbnail URL.
     */
    void refreshMediaView(){
        if(DiaryListFragment.video_flg == 0){ //如果线上设定 video_flg＝0, 視頻投稿不可.
            addVideoIV.setVisibility(View.GONE);
            thumb_url = "";
            mediaPath = "";
        }else {
            addVideoIV.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Images take precedence: with any image selected only the list shows; otherwise the video
     * preview shows if a path is set; with neither, both areas are hidden.
     */
    void refreshViewPictureAndMedia(){
        if(mResults != null && mResults.size() > 0){
            mediaLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }else if(mediaPath != null && !mediaPath.equals("")){
            mediaLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else {
            mediaLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter starts with the current mResults; later lists reach it through setmListInfo,
     * since mResults may be replaced by a new list object.
     */
    void listInit(View view) {
        mListView = view.findViewById(R.id.lv_pirList);
        mAdapter = new AddImageAdapter(this, mResults);
        mAdapter.setmDiaryDeleteHandle(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup parent) {

        // Builds the header with back, post and save; the post label comes from a string resource
        // and the save label is made bold.
        View view = inflater.inflate(R.layout.header_postdialy_text, parent, false);
        leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(mOnClickListener);
        postTv = (TextView) view.findViewById(R.id.title_right);
        postTv.setOnClickListener(mOnClickListener);
        postTv.setText(R.string.replymsg_btn);
        saveTv = (TextView) view.findViewById(R.id.title_Save);
        saveTv.setOnClickListener(mOnClickListener);
        saveTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        saveTvShow();
        return view;
    }

    void saveTvShow() {
        saveTv.setVisibility(View.VISIBLE);
    }

    /**
     * An empty text disables post and greys it. Otherwise post becomes a pill-shaped button
     * (corner radius 999) in the theme colour, or the default green when no theme colour is set.
     */
    void setPostTextColor(int length) {
        if (length == 0) {
            postTv.setEnabled(false);
            postTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            postTv.setBackgroundResource(R.drawable.bg_gray);
        } else {
            postTv.setEnabled(true);

            //create a drawable
            GradientDrawable gd = new GradientDrawable();
            //set the radius
            gd.setCornerRadius(999);

            if (mThemeTool != null && mThemeTool.getThemeInfo() != null && mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                gd.setColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            } else {
                gd.setColor(getResources().getColor(R.color.green_btn_color));
            }

            postTv.setBackground(gd);
            postTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }
        // 根据日记内容决定保存btn是否显示
        setDraftBtnShow(length);
    }

    /**
     * save按钮是否显示
     */
    void setDraftBtnShow(int length) {

        // Save is offered only while there is text, the same rule as for the post button.
        if (length == 0) {
            saveTv.setVisibility(View.GONE);
        } else {
            saveTv.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener handles every tap on the screen and dispatches by view id.
            switch (view.getId()) {
                case R.id.title_right:  // 点击发送
                    //提交投稿内容
                    draft_flg = 0;
                    postDiaryClick();
                    break;
                case R.id.left_btn:  // 点击返回
                    leftHandle(); break;
                case R.id.title_Save:  // 点击保存
                    saveHandler(); break;
                case R.id.tv_add_image:
                    // Images can only be added while no video is chosen; addVideoHandler applies
                    // the reverse rule.
                    if(mediaPath == null || mediaPath.equals("")){
                        selectPicture();
                    }
                    break;
                case R.id.iv_add_video:
                     addVideoHandler();
                    break;
                case R.id.close_btn:  // 点击关闭贴图选择
                case R.id.iv_stamp:  // 点击想要显示贴图选择
                    switchStamp();
                    break;
                case R.id.user_llayout:  // 点击TO
                case R.id.iv_to:  // 点击TO
                    toHandler();
                    break;
                case R.id.IBtn_add_spoint1:
                    sendSpointHandler();
                    break;
                case R.id.media_iv:// 点击视频
                    Intent intent = new Intent(PostDiaryActivity.this, VideoShowActivity.class);
                    intent.putExtra("Media_path", mediaPath);
                    startActivity(intent);
                    break;
                case R.id.delete_iv:// 删除视频
                    // Clearing all three video fields makes the next submission take the image
                    // path and the plain new_diary action.
                    mediaPath = "";
                    thumb_url = "";
                    video_url = "";
                    refreshViewPictureAndMedia();
                    break;
            }
        }
    };

    /**
     * With a recipient, the points panel opens at once. Without one, the recipient picker opens,
     * and isSendSpoint is set after toHandler because toHandler clears it; showToView then opens
     * the panel once a staff member is chosen.
     */
    void sendSpointHandler() {
        if (mStaffInfo != null) {
            mSendSpointPopUpWindow.setViewVisibilty(View.VISIBLE);
            isSendSpoint = false;
        } else {
            toHandler();
            isSendSpoint = true;
        }
    }
    /**
     * 点击选择发给谁
     */
    void toHandler() {
        // Any earlier pending point request is dropped here; sendSpointHandler sets it again after
        // this call when needed.
        isSendSpoint = false;
        if (allStaffInfo == null || allStaffInfo.size() == 0) {
            initAllStaffData();
        } else {
            showPopwindow();
        }
    }
    /**
     * 全部员工列表
     */
    public void initAllStaffData() {

        // Requests the staff who can receive posts for this member and shop. On error code "0",
        // the list is cached and the picker is shown; otherwise the server message is shown.
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_all_send_staff_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);

        GsonRequest request = new GsonRequest(url, StaffListResponse.class,
                null, new Response.Listener<StaffListResponse>() {
            @Override
            public void onResponse(StaffListResponse response) {
                try {
                    KLog.i("ShopListFragment response=" + response.toString());
                    if ("0".equals(response.getResult().getError())) {
                        // When the staff list is null nothing is cached, but the picker still
                        // opens, with whatever allStaffInfo already holds.
                        if (response.getResult().getList().getStaff_list() != null && response.getResult().getList().getStaff_list() != null) {
                            allStaffInfo.addAll(response.getResult().getList().getStaff_list());
                        }
                        showPopwindow();
                    } else {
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
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        request.setTag("get_all_send_staff_list");
        // Cancelling by tag before queuing leaves at most one staff-list request pending, even
        // after repeated taps.
        mVolleyRequest.getRequestQueue().cancelAll("get_all_send_staff_list");
        mVolleyRequest.addToRequestQueue(request);

    }

    /**
     * 显示投稿对象选择框
     */
    void showPopwindow() {
        // The popup is anchored to bottom_layout, and the current recipient, if any, is
        // preselected.
        mStaffPopUpWindow1.setAllStaffInfo(allStaffInfo);
        mStaffPopUpWindow1.spinnerWindow(bottom_layout);
        if (mStaffInfo != null) {
            mStaffPopUpWindow1.setSelectStaffInfo(mStaffInfo);
        }
    }

    /**
     * save事件
     */
    void saveHandler() {
        // Save reuses the whole submit path; only draft_flg differs from the post button.
        draft_flg = 1;
        postDiaryClick();
    }

    /**
     * 点击发送
     */
    void postDiaryClick() {
        // A chosen video sends the post through the thumbnail and video upload chain; otherwise it
        // goes through the image chain, which posts at once when there are no images.
        if(mediaPath != null && !mediaPath.equals("")){
            postDiaryVideoHandle();
        }else {
            postDiaryHandle();
        }
    }

    /**
     * 添加视频投稿
     */
    public void addVideoHandler() {
        // A video can only be added while no images are selected.
        if(mResults.size() == 0){
            selectVideo();
        }
    }

    /**
     * stamp,换图的切换
     */
    void switchStamp() {
        // Brings back the stamp pager and hides the single enlarged stamp, the reverse of the
        // pager's item-click handler.
        stamp_imageLayout.setVisibility(View.GONE);
        mStampViewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        leftHandle();
    }

    public void leftHandle() {
        // With no text, no images, no video path and no uploaded URLs, the screen closes at once;
        // otherwise a dialog offers save, discard or continue editing.
        if(diaryContentTv.getText().toString().equals("")&& mResults.size()== 0 &&(mediaPath == null || mediaPath.equals("")) && thumb_url.equals("") && video_url.equals("")){
            AppManager.getAppManager().finishActivity();
        }else {
            // 有日记内容、图片或视频时弹出选择对话框，否则直接关闭画面
            final Dialog mDialog = new Dialog(this, R.style.DialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_post_back_layout, null);
            mDialog.setContentView(view);
            // Touches outside the dialog are ignored, so the user must pick one of its three
            // buttons.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            Button saveButton = (Button) view.findViewById(R.id.btn_save);
            Button deleteButton = (Button) view.findViewById(R.id.btn_delete);
            Button continueButton = (Button) view.findViewById(R.id.btn_continue);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    saveDialogHandler();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    deleteDialogHandler();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    continueDialogHandler();
                }
            });
        }
    }

    /**
     * save按钮处理
     */
    void saveDialogHandler() {
        saveHandler();
    }

    /**
     * delete按钮处理
     */
    void deleteDialogHandler() {
        AppManager.getAppManager().finishActivity();
    }

    /**
     * continue
     */
    void continueDialogHandler() {
    }
    public void selectVideo() {
        // Option 0 records a new video and option 1 picks one from storage. When a permission
        // check returns false, its request code lets onRequestPermissionsResult start the same
        // action once permission is granted.
        String[] items = new String[]{getString(R.string.hint_upload_video_take), getString(R.string.hint_upload_photo_pick)};
        new AlertDialog.Builder(this).setTitle(R.string.video_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (isCameraVideoPermission(PostDiaryActivity.this,MY_PERMISSIONS_REQUEST_VIDEO_CODE)){
                                    launchVideo();
                                }
                                break;
                            case 1:
                                if (isReadStoragePermission(PostDiaryActivity.this,MY_PERMISSIONS_REQUEST_STORAGE_CODE_V)) {
                                    addVideo();
                                }
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 录制视频
     */
    void launchVideo() {
        MediaRecorderActivity.launch(this);
    }
    /**
     * 打开相册添加视频
     */
    void addVideo() {
        Utils.choiceVideo(this);
    }
    /**
     * 添加图片
     */
    public void selectPicture() {
        // Same two-option dialog as selectVideo, here for camera or gallery; each option has its
        // own permission request code.
        String[] items = new String[]{getString(R.string.hint_upload_video_take), getString(R.string.hint_upload_photo_pick)};
        new AlertDialog.Builder(this).setTitle(R.string.picture_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (isCameraPermission(PostDiaryActivity.this,MY_PERMISSIONS_REQUEST_CAMERA_CODE)){
                                    launchCamera();
                                }
                                break;
                            case 1:
                                if (isReadStoragePermission(PostDiaryActivity.this,MY_PERMISSIONS_REQUEST_STORAGE_CODE)) {
                                    addpicHandle();
                                }
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * camera 获取图片
     */
    void launchCamera() {
        // Ten matches the selector's maximum, so the camera cannot take the total past ten.
        if(mResults.size() == 10){
            return;
        }
        try {
            // The camera writes into a fresh temp file. If creating it fails, mTempImageFile keeps
            // its previous value, and the exists check decides whether the camera starts.
            mTempImageFile = FileUtils.createTmpFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mTempImageFile != null && mTempImageFile.exists()) {
            // go to camera
            Utils.takePhoto(PostDiaryActivity.this, Utils.getUriForFile(this, mTempImageFile));
        } else {
            Toast.makeText(PostDiaryActivity.this, R.string.camera_temp_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开图片选择界面
     */
    void addpicHandle() {
        // The current selection is passed as the starting state, so the returned list is the full
        // new selection and replaces mResults.
        Intent intent = new Intent(PostDiaryActivity.this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 10);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 0);
        // show camera or not
        intent.putExtra("selector_show_camera", false);
        // pass current selected images as the initial value
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        // start the selector
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 视频提交
     */
    void postDiaryVideoHandle(){
        // A progress dialog tracks the video chain, and dismissing it sets iscancel. iscancel is
        // reset after the listener is attached, so the new attempt starts uncancelled.
        mLoadingProgressDialog = new LoadingProgressDialog(this);
        mLoadingProgressDialog.setCanceledOnTouchOutside(false);
        mLoadingProgressDialog.show();
        mLoadingProgressDialog.setMsg(getResources().getString(R.string.video_loading));
        mLoadingProgressDialog.setProgressBar(0);
        mLoadingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iscancel = true;
            }
        });
        iscancel = false;
        // The upload chain starts unless both the thumbnail URL and the video URL are already
        // set. The chain is thumbnail, then video, then postDiary, all on one worker thread.
        if(mediaPath != null && !mediaPath.equals("") && (thumb_url.equals("") || video_url.equals(""))){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String outName = null;
                    try {
                        // outName is the thumbnail image file written from the video's frame. Its
                        // upload leads on to the video upload and then postDiary on this same
                        // thread.
                        outName = ImageUtil.SaveBitmap(MediaUtil.getVideoThumb(mediaPath), 0);
                        upLoadByCommonPostOneP(outName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // outName is still null if writing the thumbnail failed, so only a
                        // thumbnail that was written gets deleted.
                        final String thumbPath = outName;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                toast(R.string.request_failed);
                                if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
                                    mLoadingProgressDialog.dismiss();
                                }
                                if(thumbPath != null){
                                    FileUtils.deleteFile(thumbPath);
                                }
                            }
                        });
                    }
                }
            }).start();
        }else {
            // Both URLs are already set from an earlier completed upload, so the bar jumps to 30,
            // where the video stage would begin, and only the form is sent.
            mLoadingProgressDialog.setProgressBar(10+ 20);
            postDiary();
        }
    }
    /**
     * 点击投稿完成按钮提交
     */
    void postDiaryHandle() {
        // A plain loading dialog covers the image chain, which reports no progress.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
        if (mResults != null && mResults.size() != 0) {
            // Resetting smallPaths, curImage and pathImage lets a repeated submit start again from
            // the first image.
            if(smallPaths.size() != 0){
                smallPaths .clear();
            }
            curImage = 0;
            pathImage.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the first image is converted and uploaded here; upLoadByCommonPost
                        // chains the rest on this thread.
                        Bitmap decodeFile = ImageUtil.getBitmapFromUrl(mResults.get(curImage));
                        String outName = ImageUtil.SaveBitmap(decodeFile, curImage);
                        smallPaths .add(outName);
                        upLoadByCommonPost(outName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageUploadFailed();
                    }
                }
            }).start();
        } else {
            // With no images, the form is sent straight away.
            postDiary();
        }
    }
    /**
     * Uploads the video thumbnail as the single multipart field upfile, named after the last path
     * segment. Progress runs from 5 to 25: for a 4000-byte file, after 2000 bytes it sends
     * 2000*20/4000+5 = 15.
     */
    public void upLoadByCommonPostOneP(String path) throws IOException {
        KLog.e("upLoadByCommonPostOneP path= " + path);
        URL url = new URL("https://app-server.example/api/v3.8.0/upload_images.php");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Chunked streaming sends the body without first learning its total length.
        con.setChunkedStreamingMode(128 * 1024);// 128K
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "******");
        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
        ds.writeBytes("--" + "******" + "\r\n");
        ds.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
        ds.writeBytes("\r\n");

        mInvalidationHandler.sendEmptyMessage(5);
        int bufferSize = 1024 * 8;
        FileInputStream fStream = new FileInputStream(path);
        byte[] buffer = new byte[bufferSize];
        int length;
        long total = 0;
        long fileLength = FileUtils.fileLength(path);
        while ((length = fStream.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
            total += length;
            mInvalidationHandler.sendEmptyMessage((int)(total * 20 * 1.0f/fileLength + 5));
            // A cancel during the upload drops the connection and the thumbnail file and returns
            // without a message, since the dialog is already dismissed.
            if(iscancel){
                fStream.close();
                con.disconnect();
                FileUtils.deleteFile(path);
                return;
            }
        }
        mInvalidationHandler.sendEmptyMessage(5 + 20);
        fStream.close();

        ds.writeBytes("\r\n");
        ds.writeBytes("--" + "******" + "--" + "\r\n");
        ds.flush();

        // Only the first line of the response is read, and it is parsed as the JSON upload result.
        InputStream is = con.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, "utf-8");
        BufferedReader br = new BufferedReader(isr);
        String ss = br.readLine();
        ds.close();
        is.close();
        final UploadImgResponse response = new Gson().fromJson(ss, UploadImgResponse.class);
        // On success the thumbnail URL is stored and the local thumbnail is deleted, and unless
        // cancelled, the video upload follows on this thread.
        if (response.getResult().getError().equals("0")) {
            thumb_url = response.getResult().getImage_url();
            KLog.e("thumb_url="+thumb_url);
            FileUtils.deleteFile(path);
            if(iscancel){
                return;
            }
            upLoadByCommonPostOneV(mediaPath);
        } else {
            // Errors are shown on the main thread, because this code runs on the upload thread.
            Handler handle = new Handler(Looper.getMainLooper());
            handle.post(new Runnable() {
                @Override
                public void run() {
                    toast(response.getResult().getMsg());
                    if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
                        mLoadingProgressDialog.dismiss();
                    }
                    FileUtils.deleteFile(path);
                }
            });
        }
    }
    /**
     * Uploads the video file itself in the same multipart form, with progress from 30 to 80: after
     * 500 of 1000 bytes it sends 500*50/1000+30 = 55.
     */
    public void upLoadByCommonPostOneV(String path) throws IOException {
        KLog.e("upLoadByCommonPostOneV path= " + path);
        URL url = new URL("https://app-server.example/api/v3.8.0/upload_videos.php");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setChunkedStreamingMode(128 * 1024);// 128K
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "******");
        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
        ds.writeBytes("--" + "******" + "\r\n");
        ds.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
        ds.writeBytes("\r\n");

        mInvalidationHandler.sendEmptyMessage(30);
        int bufferSize = 1024 * 8;
        long fileLength = FileUtils.fileLength(path);
        FileInputStream fStream = new FileInputStream(path);
        byte[] buffer = new byte[bufferSize];
        int length;
        long total = 0;
        while ((length = fStream.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
            total += length;
            mInvalidationHandler.sendEmptyMessage((int)(total * 50 * 1.0f/fileLength + 30));
            // Unlike the thumbnail, the video file is the user's own and is not deleted on cancel.
            if(iscancel){
                fStream.close();
                con.disconnect();
                return;
            }
        }
        mInvalidationHandler.sendEmptyMessage(30+ 50);
        fStream.close();

        ds.writeBytes("\r\n");
        ds.writeBytes("--" + "******" + "--" + "\r\n");
        ds.flush();

        InputStream is = con.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, "utf-8");
        BufferedReader br = new BufferedReader(isr);
        String ss = br.readLine();
        ds.close();
        is.close();
        final UploadImgResponse response = new Gson().fromJson(ss, UploadImgResponse.class);
        // On success the video URL is stored and, unless cancelled, postDiary runs from this
        // worker thread; with both URLs set, it sends the video form.
        if (response.getResult().getError().equals("0")) {
            video_url = response.getResult().getVideo_url();
            KLog.e("video_url="+video_url);
            if(iscancel){
                return;
            }
            postDiary();
        } else {
            Handler handle = new Handler(Looper.getMainLooper());
            handle.post(new Runnable() {
                @Override
                public void run() {
                    toast(response.getResult().getMsg());
                    if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
                        mLoadingProgressDialog.dismiss();
                    }
                }
            });
        }
    }
    /**
     * Uploads one converted image and recurses for the next. With three images: curImage 0 uploads
     * and becomes 1, then 2, then 3; 3 equals the size, so the copies are deleted and the form is
     * posted.
     */
    public void upLoadByCommonPost(String path) throws IOException {
        KLog.e("upLoadByCommonPost path= " + path);
        URL url = new URL("https://app-server.example/api/v3.8.0/upload_images.php");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setChunkedStreamingMode(128 * 1024);// 128K
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "******");
        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
        ds.writeBytes("--" + "******" + "\r\n");
        ds.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
        ds.writeBytes("\r\n");
        int bufferSize = 1024 * 8;
        FileInputStream fStream = new FileInputStream(path);
        byte[] buffer = new byte[bufferSize];
        int length;
        while ((length = fStream.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
        }
        fStream.close();

        ds.writeBytes("\r\n");
        ds.writeBytes("--" + "******" + "--" + "\r\n");
        ds.flush();

        InputStream is = con.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, "utf-8");
        BufferedReader br = new BufferedReader(isr);
        String ss = br.readLine();
        ds.close();
        is.close();
        final UploadImgResponse response = new Gson().fromJson(ss, UploadImgResponse.class);
        if (response.getResult().getError().equals("0")) {
            pathImage.add(response.getResult().getImage_url());
            // pathImage gets the URL before curImage advances, so the two stay in step.
            curImage++;
            if(curImage < mResults.size()){
                Bitmap decodeFile = ImageUtil.getBitmapFromUrl(mResults.get(curImage));
                String outName = ImageUtil.SaveBitmap(decodeFile, curImage);
                smallPaths .add(outName);
                upLoadByCommonPost(outName);
            }else {
                delectSmallFile();
                postDiary();
            }
        } else {
            // A server error stops the chain at this image; URLs collected so far stay in
            // pathImage until the next submit clears them.
            Handler handle = new Handler(Looper.getMainLooper());
            handle.post(new Runnable() {
                @Override
                public void run() {
                    toast(response.getResult().getMsg());
                    if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                        mLoadingDialog.dismiss();
                    }
                    delectSmallFile();
                }
            });
        }
    }

    /**
     * Runs from an image upload thread whose upload failed: on the main thread it says so, closes
     * the loading dialog and deletes the resized copies.
     */
    void imageUploadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                toast(R.string.request_failed);
                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                delectSmallFile();
            }
        });
    }

    /**
     * Deletes every converted copy that still exists, then forgets the paths.
     */
    void delectSmallFile(){
        for (int i = 0; i < smallPaths.size(); i++) {
            File file = new File(smallPaths.get(i));
            if(file.exists()){
                file.delete();
            }
        }
        smallPaths .clear();
    }
    /**
     * Builds and sends the diary form. The action is new_video_diary only when both thumb_url and
     * video_url are set; otherwise it is new_diary, with any image URLs. Volley delivers the
     * callbacks on the main thread, where they close whichever dialog is open and reset isPost.
     */
    void postDiary() {
        if(isPost){
            return;
        }
        isPost = true;
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        // The stamp id comes from the pager's current selection at send time.
        builder.put("stamp_id", mStampViewPager.getStampId());
        builder.put("diary_contents", diaryContentTv.getText().toString());
        builder.put("draft_flg", "" + draft_flg);
        if (mStaffInfo != null) {
            builder.put("to_member_id", mStaffInfo.getMember_id());
        }
        addImageUrl(builder);
        //选择点数后用户点击右上角发送完成后才送点数，点数选择界面 给几个点数就传几个点数，若没选择则不需传递该参数
        if (mSendSpointPopUpWindow.getSendSpoint() > 0) {
            builder.put("send_sp_point", "" + mSendSpointPopUpWindow.getSendSpoint());
        }
        if(thumb_url.equals("") || video_url.equals("")){
            builder.put("a", "new_diary");
        }else{
            builder.put("thumb_url", thumb_url);
            builder.put("video_url", video_url);
            builder.put("a", "new_video_diary");
        }
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        KLog.e("url="+builder.build());
        // getSign is called only once every other parameter is in the builder, and the sign is
        // added last.
        builder.put("sign", builder.getSign());
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://app-server.example/api/v3.8.0/index.php", builder.mMap,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        KLog.e("onResponse=" + jsonObject.toString());
                        DiaryThanksResponse response = new Gson().fromJson(jsonObject.toString(), DiaryThanksResponse.class);
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
                            mLoadingProgressDialog.dismiss();
                        }
                        try {
                            toast(response.getResult().getMsg());
                            if ("0".equals(response.getResult().getError())) {
                                // On success the personal screen is asked to refresh, this screen
                                // is closed, and the received points may be shown afterwards.
                                sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));
                                AppManager.getAppManager().finishActivity();
                                showReceive(response.getResult().getList().getReceive_point_sum_show_flg(), response.getResult().getList().getReceive_point_sum());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.request_error);
                            isPost = false;
                        }
                        isPost = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        isPost = false;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()){
                            mLoadingProgressDialog.dismiss();
                        }
                        toast(R.string.request_failed);
                    }
                });
        request.setTag("new_diary");
        mVolleyRequest.getRequestQueue().cancelAll("new_diary");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * The first URL goes in as img_url and later ones as img_url_1, img_url_2 and so on. For three
     * images: img_url, img_url_1, img_url_2.
     */
    void addImageUrl(UrlBuilder builder){
        if(builder == null || pathImage == null){
            return;
        }
        for (int i = 0; i < pathImage.size(); i++) {
            if(i==0){
                builder.put("img_url", pathImage.get(i));
            }else {
                builder.put("img_url_" + i, pathImage.get(i));
            }
        }
    }

    /**
     * 投稿完了后，flg为0时延迟显示收到的点数合计
     */
    void showReceive(int flg, final int sum){
        // A flag of 0 shows the points total 3500 ms later, on whichever activity is current then,
        // since this one has already been finished.
        if(flg == 0){
            Handler handle = new Handler(ThanksApplication.mThanksApplication.getMainLooper());
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeResultDialog.showReceviePointSum(AppManager.getAppManager().currentActivity(), sum);
                }
            },3500);
        }
    }

    @Override
    void releaseView() {

    }
    /**
     * Starts with an empty-text state and applies the stamp list if it has already arrived.
     */
    public void initView() {
        // 初始化发送按钮颜色
        setPostTextColor(0);
        initStampSelectNum();
    }

    public void initStampSelectNum(){
        // Returns while the stamp list has not arrived; initData's response calls this again.
        if(stampListInfo== null){
            return;
        }
        mStampViewPager.setStampListInfo(stampListInfo);
    }


    /**
     * Fetches the stamps for this member and shop behind a loading dialog, which is closed on both
     * success and failure.
     */
    public void initData() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "thanks");
        builder.put("a", "get_thanks_stamp_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest(url, StampResponse.class,
                null, new com.android.volley.Response.Listener<StampResponse>() {
            @Override
            public void onResponse(StampResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if ("0".equals(response.getResult().getError())) {
                        stampListInfo = response.getResult().getList();
                        initStampSelectNum();
                    } else {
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
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(R.string.request_failed);
            }
        });
        request.setTag("get_thanks_stamp_list");
        // Cancelling by tag before queuing keeps only one stamp-list request pending.
        mVolleyRequest.getRequestQueue().cancelAll("get_thanks_stamp_list");
        mVolleyRequest.addToRequestQueue(request);
    }


    @Override
    public void leftThemeRefresh() {
        leftnavBarClose();
    }

    @Override
    public void OtherPartTheme() {
        // The theme colour tints the stamp tab indicator and the save label; with no colour set,
        // both keep their defaults.
        if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals(""))
        {
            mStampViewPager.themeTabdicatorColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            saveTv.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing happens unless every requested permission was granted; each request code then
        // resumes the action that asked for it.
        if(!allGranted(grantResults)){
            return;
        }
        if(requestCode == MY_PERMISSIONS_REQUEST_STORAGE_CODE){
            addpicHandle();
        }else if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA_CODE){
            launchCamera();
        }else  if(requestCode == MY_PERMISSIONS_REQUEST_VIDEO_CODE){
            launchVideo();
        }else  if(requestCode == MY_PERMISSIONS_REQUEST_STORAGE_CODE_V){
            addVideo();
        }
    }

    @Override
    public void deleteItem(int position) {
        // Positions outside the list are ignored; the adapter is given the shortened list.
        if(mResults != null && mResults.size() > position){
            mResults.remove(position);
            mAdapter.setmListInfo(mResults);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.e("requestCode=" + requestCode + "  resultCode=" + resultCode);
        // The image selector returns the full selection, which replaces mResults and the adapter's
        // list.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mResults = data.getStringArrayListExtra("selector_results");
                selectorResult();
                StringBuffer sb = new StringBuffer();
                sb.append(String.format("Totally %d images selected:", mResults.size())).append("\n");
                for (String result : mResults) {
                    sb.append(result).append("\n");
                }
                KLog.e("onActivityResult  " + sb);
            }

        }else if(requestCode == 1100){
            if (resultCode != RESULT_OK) {
                // On a cancelled shot, the unused temp file is deleted; the loop repeats while the
                // file still exists.
                while (mTempImageFile != null && mTempImageFile.exists()) {
                    if (mTempImageFile.delete()) {
                        mTempImageFile = null;
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (mTempImageFile != null) {
                // notify system
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Utils.getUriForFile(this, mTempImageFile)));
                mResults.add(mTempImageFile.getAbsolutePath());
                selectorResult();
            }
        } else if(requestCode == MediaRecorderActivity.MEDIARREQUEST){
            // The recorded video is accepted on MEDIARRESULT, not RESULT_OK.
            if(resultCode == MediaRecorderActivity.MEDIARRESULT){
                mediaPath = data.getStringExtra("Media_path");
                // A new video clears the URLs of any earlier upload, so that the next submit
                // uploads it again.
                thumb_url = "";
                video_url = "";
                KLog.e("mediaPath="+mediaPath);
                if(mediaPath != null && !mediaPath.equals("")){
                    mediaIv.setImageBitmap(MediaUtil.getVideoThumb(mediaPath));
                    refreshViewPictureAndMedia();
                }
            }


        } else if(requestCode == 1400){//album
            // The album picker returns its path in the same extra as the recorder and resets the
            // same upload URLs.
            if (resultCode == RESULT_OK){
                if(data != null){
                    mediaPath = data.getStringExtra("Media_path");
                    thumb_url = "";
                    video_url = "";
                    KLog.e("mediaPath ="+mediaPath);
                    if(mediaPath != null && !mediaPath.equals("")){
                        mediaIv.setImageBitmap(MediaUtil.getVideoThumb(mediaPath));
                        refreshViewPictureAndMedia();

                    }

                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pushes the current mResults into the adapter and re-applies the image-or-video visibility
     * rule.
     */
    public void selectorResult() {
        mAdapter.setmListInfo(mResults);
        refreshViewPictureAndMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed here.
        if(mRefreshReceiver != null){
            mRefreshReceiver.unregister();
        }
    }

    /**
     * Listens for ACTION_NEED_REFRESH while the activity lives; each broadcast re-reads the video
     * setting and redraws the media areas.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        private void unregister() {
            unregisterReceiver(this);
        }

        private void register() {
            registerReceiver(this, new IntentFilter(ACTION_NEED_REFRESH));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMediaView();
            refreshViewPictureAndMedia();
        }
    }

    /**
     * Applies a progress value sent during the video chain to the progress dialog.
     */
    @Override
    public void invalidateSelf(int progress) {
        super.invalidateSelf(progress);
        mLoadingProgressDialog.setProgressBar(progress);
    }

}
