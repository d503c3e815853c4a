/*
 * A dialog for sending a thanks message with a chosen stamp, in one of four modes picked by the
 * type constant: to one member, as a reply, to everyone, or as a like on a diary entry. onCreate
 * builds the views, then either reuses a stampListInfo set by the caller or fetches the stamp list
 * from the server. The send button does nothing until stampListInfo is filled; after that it
 * dispatches by type to one of three request builders, which post the selected stamp id and the
 * message text. A success reply closes the dialog and toasts the server message, and showReceive
 * may later pop up a point total.
 */
package me.jalvator.thanks.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.DiaryThanksResponse;
import me.jalvator.thanks.entity.StampListInfo;
import me.jalvator.thanks.entity.StampResponse;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.volley.VolleyRequest;

public class SendThanksDialog extends Dialog {
    private LayoutInflater mInflater;
    private Context context;

    private String member_id;
    private String member_name;
    private String profile_img_url;

    private CircularImageView ivIcon;
    private TextView nameTv;

    StampViewPager mStampViewPager;
    ViewPager mViewPager;
    private EditText sendMsgET;
    private Button sendBtn;
    ScrollView mScrollView;

    /**
     * Stamp list backing the pager. A caller may assign it before show() to skip the fetch in
     * onCreate; otherwise initData fills it on a successful reply. While it is null, tapping send
     * has no effect.
     */
    public StampListInfo stampListInfo;

    private VolleyRequest mVolleyRequest;

    /**
     * Mode values for type. Each one selects the header suffix, the hint, the button label and
     * which request the send button issues. REPLYMSG posts to the same endpoint as SENDMSG.
     */
    public static final int SENDMSG = 0;
    public static final int REPLYMSG = 1;
    public static final int LIKEMSG = 2;
    public static final int SENDALLMSG = 3;
    public static int[] resList = {R.drawable.btn_stamp_01,R.drawable.btn_stamp_02,R.drawable.btn_stamp_03,R.drawable.btn_stamp_04,R.drawable.btn_stamp_05,R.drawable.btn_stamp_06,R.drawable.btn_stamp_07,R.drawable.btn_stamp_08,R.drawable.btn_stamp_09,R.drawable.btn_stamp_10};
    /**
     * Accent color set once in the constructor by setColorTheme. It is applied to the pager
     * indicator, the send button background and the colored part of the name.
     */
    int colorTheme;
    int type = SENDMSG;

    /**
     * Last measured ScrollView height. 0 means not yet measured, and the layout listener treats
     * any later change as a keyboard resize.
     */
    int scrollViewH = 0;

    OnFinishHandler mOnFinishHandler;
    public OnFinishHandler getmOnFinishHandler() {
        return mOnFinishHandler;
    }

    public void setmOnFinishHandler(OnFinishHandler mOnFinishHandler) {
        this.mOnFinishHandler = mOnFinishHandler;
    }

    /**
     * Callback run after a successful single send or like; sendAllMsg never calls it.
     */
    public interface OnFinishHandler {
        public void OnFinishHandler();
    }
    /**
     * Window flags are set here because requestWindowFeature only takes effect before a content
     * view exists, and setContentView runs later in init from onCreate. SOFT_INPUT_ADJUST_RESIZE
     * shrinks the window when the keyboard appears, and changeScrollView relies on that resize.
     */
    public SendThanksDialog(Context context, String member_id, String member_name, String profile_img_url, int type) {
        super(context, R.style.DialogStyle);// 指定样式
        this.context = context;
        mVolleyRequest = ThanksApplication.getVolleyRequest();

        mInflater = LayoutInflater.from(context);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.member_id = member_id;
        this.member_name = member_name;
        this.profile_img_url = profile_img_url;
        this.type = type;

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        setColorTheme();

    }

    /**
     * Constructor used for LIKEMSG. diary_id is sent only by sendLikeMsg; with the other
     * constructor it stays null.
     */
    public SendThanksDialog(Context context, String member_id, String member_name, String profile_img_url, int type, String diary_id) {
        this(context, member_id, member_name, profile_img_url, type);
        this.diary_id = diary_id;
    }

    /**
     * Uses the theme's color code only when the theme info exists and the code is non-null and
     * non-empty, otherwise the green button color. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    void setColorTheme() {
        if (ThanksApplication.getThemeTool().getThemeInfo()!= null && ThanksApplication.getThemeTool().getThemeInfo().getTheme_color_code() != null && !ThanksApplication.getThemeTool().getThemeInfo().getTheme_color_code().equals("")) {
            colorTheme = Color.parseColor(ThanksApplication.getThemeTool().getThemeInfo().getTheme_color_code());
        } else {
            colorTheme = context.getResources().getColor(R.color.green_btn_color);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        // When the caller preset stampListInfo, the pager is filled directly and no loading dialog
        // or request is made.
        if (stampListInfo == null) {
            initData();
        } else {
            mStampViewPager.setStampListInfo(stampListInfo);
        }
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.send_thanks_dialog, null);
        setContentView(view);

        ivIcon = (CircularImageView) view.findViewById(R.id.iv_icon);
        nameTv = (TextView) view.findViewById(R.id.tv_name);
        mViewPager = (ViewPager) view.findViewById(R.id.stamp_viewpager);
        sendMsgET = (EditText) view.findViewById(R.id.send_msg);
        sendBtn = (Button) view.findViewById(R.id.btn_send_thanks);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);

        // colorTheme is already set by the constructor at this point, so the indicator and button
        // get the final color.
        mStampViewPager = new StampViewPager(context, mViewPager, mScrollView);
        mStampViewPager.themeTabdicatorColor(colorTheme);

        sendBtn.setBackgroundColor(colorTheme);

        // Touching the message box arms a layout listener, so once the keyboard resizes the window
        // the scroll view jumps to the bottom and the input stays visible. Returning false lets
        // the EditText still take focus and handle the touch.
        sendMsgET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeScrollView();
                }
                return false;
            }
        });

        initView();

        //调整dialog背景大小
        Window dialogWindow = SendThanksDialog.this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dialog width is 90% of the screen width, e.g. a 1080 px screen gives (int) 972.0 = 972
        // px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
    }

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;
    /**
     * Removes the previous listener before adding a new one, so repeated touches never stack
     * listeners. scrollViewH is a field, so the baseline measured by an earlier listener carries
     * over. Example: a baseline of 1200 px followed by a 700 px layout scrolls to the bottom and
     * makes 700 the new baseline. The listener stays registered until the next touch replaces it.
     */
    private void changeScrollView() {
        if (mOnGlobalLayoutListener != null) {
            mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollViewH == 0) { //第一次回调，获取初始高度
                    scrollViewH = mScrollView.getHeight();
                } else { //再次回调
                    if (scrollViewH != mScrollView.getHeight()) {//高度不等于初始高度，则把scrollView 滚到到最下面，并记录现在的高度
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                        scrollViewH = mScrollView.getHeight();
                    }
                }
            }
        };

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    /**
     * A non-empty profile path is appended to the API base and loaded, with the default thumbnail
     * shown while loading and on error. With no path, SENDALLMSG gets the send-to-all icon and
     * other modes get the thumbnail. LIKEMSG then overrides the icon with the thanks button image
     * and hides the name row.
     */
    void initView() {
        if (profile_img_url != null && !profile_img_url.equals("")) {
            mVolleyRequest.getImageLoader().get("https://thanks-api.example/api/v3.8.0/" + profile_img_url, ImageLoader.getImageListener(ivIcon, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
        } else {
            if (type == SENDALLMSG) {
                ivIcon.setImageResource(R.drawable.all_send_icon);
            } else {
                ivIcon.setImageResource(R.drawable.ic_user_thumnail);
            }
        }
        // The mode suffix is appended after member_name, and the span below colors only the first
        // member_name.length() characters. For example, "Ken" plus a suffix colors indices 0 to 3.
        // LIKEMSG adds no suffix and sets the text on a hidden view.
        String name = member_name;
        if (type == REPLYMSG) {
            name += context.getString(R.string.replymsg_name);
            sendMsgET.setHint(context.getString(R.string.replymsg_hint));
            sendBtn.setText(context.getString(R.string.replymsg_btn));
        } else if (type == SENDMSG || type == SENDALLMSG) {
            name += context.getString(R.string.sendmsg_name);
            sendMsgET.setHint(context.getString(R.string.sendmsg_hint));
            sendBtn.setText(context.getString(R.string.sendmsg_btn));
        } else if (type == LIKEMSG) {
            nameTv.setVisibility(View.GONE);
            sendMsgET.setHint(context.getString(R.string.likemsg_hint));
            sendBtn.setText(context.getString(R.string.likemsg_btn));
            ivIcon.setImageResource(R.drawable.thanksbtn);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorTheme), 0, member_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTv.setText(spannableStringBuilder);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending waits for the stamp list, so getStampId reads from a loaded pager. Taps
                // that come earlier return without any feedback.
                if (stampListInfo == null) {
                    return ;
                }
                ThanksApplication.setCustomTrackerSend("common_send_thanks_btn","send_thanks");
                if (type == SENDMSG || type == REPLYMSG) {
                    sendMsg();
                }else if(type == SENDALLMSG) {
                    sendAllMsg();
                } else if (type == LIKEMSG) {
                    sendLikeMsg();
                }
            }
        });
    }

    /**
     * Posts a diary thanks with target, stamp, message, member, shop and diary_id. A loading
     * dialog stays up until either callback runs.
     */
    void sendLikeMsg() {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c" ,"diary");
        urlBuilder.put("a", "send_diary_thanks");
        urlBuilder.put("target_id", member_id);
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        urlBuilder.put("stamp_id", mStampViewPager.getStampId());
        urlBuilder.put("thanks_msg", sendMsgET.getText().toString());
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("diary_id", diary_id);

        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<DiaryThanksResponse> request = new GsonRequest<DiaryThanksResponse>(url, DiaryThanksResponse.class, null, new Response.Listener<DiaryThanksResponse>() {
            @Override
            public void onResponse(DiaryThanksResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // An error value of "0" means success: the dialog closes and the finish callback
                // runs. The server message is toasted in every case, and showReceive is called
                // afterwards. Any missing part of the response throws inside the try and is
                // reported as the generic request error.
                try {
                    if ("0".equals(response.getResult().getError())) {
                        dismiss();
                        if (mOnFinishHandler != null) {
                            mOnFinishHandler.OnFinishHandler();
                        }
                    }
                    toast(response.getResult().getMsg());

                    showReceive(response.getResult().getList().getReceive_point_sum_show_flg(), response.getResult().getList().getReceive_point_sum());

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
        // Cancelling by tag before enqueuing drops a still-pending request of the same kind, so
        // only the newest one delivers callbacks.
        request.setTag("send_diary_thanks");
        mVolleyRequest.getRequestQueue().cancelAll(request.getTag());
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * Send-to-all variant: it has no target_id, and on success it closes the dialog without
     * invoking mOnFinishHandler.
     */
    void sendAllMsg() {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c" ,"thanks");
        urlBuilder.put("a", "send_thanks_to_all");
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        urlBuilder.put("stamp_id", mStampViewPager.getStampId());
        urlBuilder.put("thanks_msg", sendMsgET.getText().toString());
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));

        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<DiaryThanksResponse> request = new GsonRequest<DiaryThanksResponse>(url, DiaryThanksResponse.class, null, new Response.Listener<DiaryThanksResponse>() {
            @Override
            public void onResponse(DiaryThanksResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if ("0".equals(response.getResult().getError())) {
                        dismiss();
                    }
                    toast(response.getResult().getMsg());

                    showReceive(response.getResult().getList().getReceive_point_sum_show_flg(), response.getResult().getList().getReceive_point_sum());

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
        request.setTag("send_thanks_to_all");
        mVolleyRequest.getRequestQueue().cancelAll(request.getTag());
        mVolleyRequest.addToRequestQueue(request);
    }
    /**
     * Serves both SENDMSG and REPLYMSG with the same endpoint and parameters; only the labels set
     * in initView differ.
     */
    void sendMsg() {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c" ,"thanks");
        urlBuilder.put("a", "send_thanks");
        urlBuilder.put("target_id", member_id);
        urlBuilder.put("stamp_id", mStampViewPager.getStampId());
        urlBuilder.put("thanks_msg", sendMsgET.getText().toString());
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));

        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<DiaryThanksResponse> request = new GsonRequest<DiaryThanksResponse>(url, DiaryThanksResponse.class, null, new Response.Listener<DiaryThanksResponse>() {
            @Override
            public void onResponse(DiaryThanksResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if ("0".equals(response.getResult().getError())) {
                        dismiss();
                        if (mOnFinishHandler != null) {
                            mOnFinishHandler.OnFinishHandler();
                        }
                    }
                    toast(response.getResult().getMsg());

                    showReceive(response.getResult().getList().getReceive_point_sum_show_flg(), response.getResult().getList().getReceive_point_sum());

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
        request.setTag("send_thanks");
        mVolleyRequest.getRequestQueue().cancelAll(request.getTag());
        mVolleyRequest.addToRequestQueue(request);
    }

    private String diary_id;
    /**
     * Only a flag of 0 does anything. It first broadcasts a refresh request for the personal
     * screen. After 3500 ms it shows the point total over whatever activity is current at that
     * moment, since this dialog may already be dismissed by then. Posting on the application's
     * main looper keeps the delay independent of this dialog's views.
     */
    void showReceive(int show_flg, final int receive_point_sum) {
        if (show_flg == 0) {
            context.sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));

            new Handler(ThanksApplication.mThanksApplication.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeResultDialog.showReceviePointSum(AppManager.getAppManager().currentActivity(), receive_point_sum);
                }
            }, 3500);
        }
    }

    /**
     * The string version shows its toast with the dialog's context. The resource-id version
     * resolves the text and shows the toast with the application context.
     */
    public void toast(String str) {
        Utils.toast(context, str);
    }

    public void toast(int resid) {
        Utils.toast(ThanksApplication.getContext(), ThanksApplication.getContext().getString(resid));
    }
    /**
     * Fetches the stamp list for the member and shop ids stored in config. On success it stores
     * the list and fills the pager, which enables the send button. On a server error code it
     * toasts the message and leaves stampListInfo null, so send stays inert.
     */
    public void initData() {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c" ,"thanks");
        urlBuilder.put("a", "get_thanks_stamp_list");
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));

        String url = urlBuilder.build();
        KLog.i("url:" + url);
        GsonRequest<StampResponse> request = new GsonRequest<StampResponse>(url, StampResponse.class, null, new Response.Listener<StampResponse>() {
            @Override
            public void onResponse(StampResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if ("0".equals(response.getResult().getError())) {
                        stampListInfo = response.getResult().getList();
                        mStampViewPager.setStampListInfo(stampListInfo);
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
        mVolleyRequest.getRequestQueue().cancelAll(request.getTag());
        mVolleyRequest.addToRequestQueue(request);
    }
}
