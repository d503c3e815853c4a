/*
 * Shows one point-exchange item and carries out the exchange. onCreate reads item_id and type_code
 * from the intent. The content hook binds the views and calls initData, whose response fills
 * mPointItem and then initViewData. changePointHandle first checks the member's mail verification:
 * unverified members go to MailValidationActivity, verified ones get the confirmation dialog from
 * changePointDialog. Confirming either opens a web page for types 2, 5 and 7, whose result returns
 * through onActivityResult, or sends the exchange request directly. Both successful paths end in
 * exchangeApplyResult.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.PointItem;
import me.jalvator.thanks.entity.PointItemInfoResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.DigestUtils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.CustomDialog;
import me.jalvator.thanks.widget.LoadingDialog;

public class ThanksPointItemActivity extends ThanksPointActivity{
    TextView pointNameTv, pointNumTv, itemTextTv, targetTextTv;
    ImageView logoItemIv;
    EditText targetNameEt;
    Button exchangeBtn;
    /**
     * Null until initData's request succeeds. initViewData, changePointDialog and applyForResponse
     * all read it, so they depend on that response having arrived.
     */
    PointItem mPointItem;
    /**
     * type_code decides between the web flow and the direct request, which endpoint
     * applyForResponseUrl uses, and which texts exchangeApplyResult shows.
     */
    String item_id, type_code;
    /**
     * True while a send_point_exchange_info request is in flight; applyForResponse does nothing
     * while it is set.
     */
    boolean isPost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so they are set before the content hook runs
        // initData, which sends item_id.
        item_id = getIntent().getStringExtra("item_id");
        type_code = getIntent().getStringExtra("type_code");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_thankspoint_item_layout, parent, false);
        initHeadView(view.findViewById(R.id.thankspoint_head_layout));

        pointNameTv = (TextView) view.findViewById(R.id.tv_point_item_name);
        pointNumTv = (TextView) view.findViewById(R.id.tv_point_num);
        itemTextTv = (TextView) view.findViewById(R.id.tv_item_text);
        targetNameEt = (EditText) view.findViewById(R.id.et_target_name);
        targetTextTv = (TextView) view.findViewById(R.id.tv_target_text);
        logoItemIv = (ImageView) view.findViewById(R.id.iv_point_url);
        exchangeBtn = (Button) view.findViewById(R.id.btn_changepoint);
        exchangeBtn.setOnClickListener(mOnClickListener);
        // The views are bound before initData because its response writes into them through
        // initViewData.
        initData();
        return view;
    }

    void initViewData(){
        pointNameTv.setText(mPointItem.getItem_name());
        // Shows the item's point cost with a trailing "p", after passing the number through
        // DigestUtils.getString.
        pointNumTv.setText(DigestUtils.getString(""+mPointItem.getItem_point())+"p");
        itemTextTv.setText(mPointItem.getItem_text());
        ImageLoader mImageLoader = mVolleyRequest.getImageLoader();
        // A missing or empty image path shows the placeholder. Otherwise the path is appended to a
        // fixed base address and loaded through Volley's ImageLoader. On a cache miss it first
        // answers at once with a null bitmap, so the placeholder is set there too until the real
        // image arrives.
        if(mPointItem.getImage_url() == null || mPointItem.getImage_url().equals("")){
            logoItemIv.setImageResource(R.drawable.ic_user_thumnail);
        }else {
            mImageLoader.get("https://service.example/api/v3.8.0/" + mPointItem.getImage_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        logoItemIv.setImageBitmap(response.getBitmap());
                    } else {
                        logoItemIv.setImageResource(R.drawable.ic_user_thumnail);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    logoItemIv.setImageResource(R.drawable.ic_user_thumnail);
                }
            });
        }
        // The entry field appears only when the item names a target: the name becomes the hint and
        // any stored target_value is prefilled.
        if(mPointItem.getTarget_name() == null || mPointItem.getTarget_name().equals("")){
            targetNameEt.setVisibility(View.GONE);
        }else{
            targetNameEt.setHint(mPointItem.getTarget_name());
            targetNameEt.setText(mPointItem.getTarget_value());
            targetNameEt.setVisibility(View.VISIBLE);
        }
        // The extra target text is shown only when the item has one.
        if(mPointItem.getTarget_text() == null || mPointItem.getTarget_text().equals("")){
            targetTextTv.setVisibility(View.GONE);
        }else{
            targetTextTv.setText(mPointItem.getTarget_text());
            targetTextTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void initData() {
        UrlBuilder pointItemBuilder = new UrlBuilder();
        pointItemBuilder.put("c", "point");
        pointItemBuilder.put("a", "get_point_item_info");
        // member_id here is user_id from the base class; the mail check in changePointHandle uses
        // the configured key_member_id instead.
        pointItemBuilder.put("item_id", item_id);
        pointItemBuilder.put("member_id", user_id);
        pointItemBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String circleUrl = pointItemBuilder.build();
        KLog.i("url:"+circleUrl);
        GsonRequest<PointItemInfoResponse> mGsonRequest = new GsonRequest<>(circleUrl, PointItemInfoResponse.class, null,
                new Response.Listener<PointItemInfoResponse>() {
                    @Override
                    public void onResponse(PointItemInfoResponse response) {
                        try {
                            // An error code of "0" means success; any other code shows the
                            // server's message. An exception while reading the result, for example
                            // a null result object, shows request_error instead.
                            if ("0".equals(response.getResult().getError())) {
                                mPointItem = response.getResult().getList();
                                initViewData();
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
        // Tagging the request and cancelling the same tag first drops any earlier item-info
        // request still queued, so only the latest response fills the screen.
        mGsonRequest.setTag("get_point_item_info");
        mVolleyRequest.getRequestQueue().cancelAll("get_point_item_info");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    @Override
    void changePointHandle() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder familyBuilder = new UrlBuilder();
        familyBuilder.put("c", "members");
        familyBuilder.put("a", "mail_auth_check");
        familyBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        String circleUrl = familyBuilder.build();
        KLog.i("url:" + circleUrl);
        GsonRequest<RegMailResponse> mGsonRequest = new GsonRequest<>(circleUrl, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        // The loading dialog is closed on success, on a server error and on a
                        // network error alike.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            if ("0".equals(response.getResult().getError())) {
                                // A mail_auth_flg of "0" sends the member to mail validation
                                // instead of the exchange; any other value continues to the
                                // confirmation dialog.
                                if ("0".equals(response.getResult().getMail_auth_flg())) {
                                    Intent intent = new Intent(ThanksPointItemActivity.this, MailValidationActivity.class);
                                    startActivity(intent);
                                } else {
                                    changePointDialog();
                                }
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
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        mGsonRequest.setTag("get_mail_address");
        // Same tag-and-cancel pattern as initData, so repeated taps leave only one mail check
        // queued.
        mVolleyRequest.getRequestQueue().cancelAll("get_mail_address");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    void changePointDialog(){
        // When the item asks for a target, an empty entry stops here with a toast that starts with
        // the target name, and no dialog opens.
        if(mPointItem.getTarget_name() != null && !mPointItem.getTarget_name().equals("")){
            if(targetNameEt.getText().toString() == null || targetNameEt.getText().toString().equals("")){
                toast(mPointItem.getTarget_name()+getString(R.string.card_number_null));
                return;
            }
        }
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_layout, null);
        dialog.setContentView(dialogView);
        // Touching outside does not close the dialog; only cancel or apply do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView msgTv = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView msgTv1 = (TextView) dialogView.findViewById(R.id.tv_msg_1);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView applyTv = (TextView) dialogView.findViewById(R.id.tv_apply_for);
        msgTv.setText(mPointItem.getItem_name()+getString(R.string.exchange_msg));
        if(mPointItem.getTarget_name() == null || mPointItem.getTarget_name().equals("")){
            msgTv1.setVisibility(View.GONE);
        }else {
            // The second line shows the target name and the typed value so the member can check
            // them before applying; it is set as hint text.
            msgTv1.setHint(mPointItem.getTarget_name()+"\n"+targetNameEt.getText().toString());
            msgTv1.setVisibility(View.VISIBLE);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        applyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 2, 5 and 7 open the web page, whose result comes back in onActivityResult;
                // every other type posts the exchange directly. The dialog closes in both cases.
                if(type_code.equals("2") || type_code.equals("5") || type_code.equals("7")){
                    applyForResponseUrl();
                }else{
                    applyForResponse();
                }
                dialog.dismiss();
            }
        });
    }

    /** Opens the exchange request page in a web view for types 2, 5 and 7. **/
    void applyForResponseUrl(){
        // Type 2 keeps this default endpoint, and types 5 and 7 replace it below. Request code 1
        // is what onActivityResult checks for.
        String url = "https://service.example/api/tp/send_request.php?shop_id="+ThanksApplication.getConfigInfo().getString("key_shop_id")+"&member_id="+ThanksApplication.getConfigInfo().getString("key_member_id")+"&type=2&item_id="+item_id;
        if(type_code.equals("5")){
            url = "https://service.example/api/dp/send_request.php?shop_id="+ThanksApplication.getConfigInfo().getString("key_shop_id")+"&member_id="+ThanksApplication.getConfigInfo().getString("key_member_id")+"&type=2&item_id="+item_id;
        }else if(type_code.equals("7")){
            url = "https://service.example/api/pp/send_request.php?shop_id="+ThanksApplication.getConfigInfo().getString("key_shop_id")+"&member_id="+ThanksApplication.getConfigInfo().getString("key_member_id")+"&type=2&item_id="+item_id;
        }
        Intent intent = new Intent(this, WebFragmentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.app_name));
        startActivityForResult(intent, 1);
    }


    void applyForResponse(){
        // Ignores a second apply while an exchange request is still pending.
        if(!isPost) {
            isPost = true;
            final LoadingDialog dialog = new LoadingDialog(this);
            // The loading dialog cannot be cancelled, so the member stays on it until the request
            // answers.
            dialog.setCancelable(false);
            dialog.show();
            UrlBuilder categoryBuilder = new UrlBuilder();
            categoryBuilder.put("c", "point");
            categoryBuilder.put("a", "send_point_exchange_info");
            categoryBuilder.put("member_id", user_id);
            categoryBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
            categoryBuilder.put("item_id", mPointItem.getItem_id());
            // Sends whatever the target field holds, even when the field is hidden for items
            // without a target.
            categoryBuilder.put("target_value", targetNameEt.getText().toString() != null ? targetNameEt.getText().toString() : "");
            String url = categoryBuilder.build();
            KLog.i("url:" + url);
            final GsonRequest<RegMailResponse> mGsonRequest = new GsonRequest<>(url, RegMailResponse.class, null,
                    new Response.Listener<RegMailResponse>() {
                        @Override
                        public void onResponse(RegMailResponse response) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                KLog.i("error:" + response.getResult().getError() + " response=" + response.toString());
                                // On success the result dialog is shown; otherwise the server's
                                // message is toasted.
                                if ("0".equals(response.getResult().getError())) {
                                    exchangeApplyResult();
                                } else {
                                    toast(response.getResult().getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                toast(R.string.request_error);
                                isPost = false;
                            }
                            // Reached after a success, a server error and a caught exception, so
                            // the guard is released once a response has been handled and the
                            // member can try again.
                            isPost = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Network errors and timeouts release the guard as well.
                    isPost = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast(R.string.request_failed);
                }
            });
            mGsonRequest.setTag("send_point_exchange_info");
            // 25 s timeout and no retry, because the exchange must not be sent twice, so the
            // dialog can stay up for about 25 s.
            mGsonRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
            // Any earlier exchange request with the same tag is cancelled before this one is
            // queued.
            mVolleyRequest.getRequestQueue().cancelAll("send_point_exchange_info");
            mVolleyRequest.addToRequestQueue(mGsonRequest);
        }
    }

    void exchangeApplyResult(){
        final CustomDialog dialog = new CustomDialog(this, R.style.DialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_applyfor_layout, null);
        TextView titleTv = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView msgTv = (TextView) dialogView.findViewById(R.id.tv_msg);
        // Types 2, 5 and 7 each have their own title and message; every other type uses the
        // generic pair.
        if(type_code.equals("2")){
            titleTv.setText(getString(R.string.exchange_applyfor_title1));
            msgTv.setText(getString(R.string.exchange_applyfor_msg1));
        }else if(type_code.equals("5")){
            titleTv.setText(getString(R.string.exchange_applyfor_title_dp));
            msgTv.setText(getString(R.string.exchange_applyfor_msg_dp));

        }else if(type_code.equals("7")){
            titleTv.setText(getString(R.string.exchange_applyfor_title_ponta));
            msgTv.setText(getString(R.string.exchange_applyfor_msg_ponta));

        }else {
            titleTv.setText(getString(R.string.exchange_applyfor_title));
            msgTv.setText(getString(R.string.exchange_applyfor_msg));
        }
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // After the dialog is shown, the inherited initPointsData is called.
        // PersonalFragment.ACTION_NEED_REFRESH is then broadcast for any receiver registered for
        // that action.
        initPointsData();
        sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));
    }

    @Override
    public void OtherPartTheme() {
        super.OtherPartTheme();
        // The button background is replaced only when the theme colour is set; otherwise the
        // layout's background stays.
        if(mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
            exchangeBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from applyForResponseUrl with result code 2 is handled. The web page
        // returns its code in arg0 and a message in arg1; "0" shows the result dialog, and any
        // other code toasts the message.
        if (requestCode == 1 && resultCode == 2) {
            String retCode = data.getStringExtra("arg0");
            String msg = data.getStringExtra("arg1");
            if(retCode.equals("0")){
                exchangeApplyResult();
            }else{
                toast(msg);
            }
        }
    }
}
