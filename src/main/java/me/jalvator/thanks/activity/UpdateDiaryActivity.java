/*
 * Edits an existing diary entry that arrives as a serialized DiaryInfo extra named "data", reusing
 * the posting screen inherited from PostDiaryActivity. Images already on the server live in
 * pathList and newly picked local images in mResults; imgShowList is always rebuilt as pathList
 * followed by mResults and handed to the adapter, so list positions follow that order. On submit,
 * new images are scaled on a worker thread and handed to upLoadByCommonPost; with none, postDiary
 * sends the edit request directly, and addImageUrl numbers kept server paths before uploaded ones.
 * Recipient and point changes are refused once the entry already carries points, and deletion uses
 * a separate request.
 */
package me.jalvator.thanks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.IOException;
import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.entity.StaffInfo;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.ImageUtil;
import me.jalvator.thanks.volley.CustomRequest;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

import org.json.JSONObject;

public class UpdateDiaryActivity extends PostDiaryActivity {

    /**
     * Entry being edited; every override below reads it, and most assume it is non-null.
     */
    public DiaryInfo mDiaryInfo;
    /**
     * Server image paths taken from the entry's ten img_url slots, skipping null or empty ones, so
     * it holds at most 10.
     */
    ArrayList<String> pathList;
    /**
     * Adapter contents: kept server paths first, then newly selected local paths.
     */
    ArrayList<String> imgShowList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are filled before super.onCreate so they are already set when the parent's
        // setup runs; mediaPath and video_url both start as the entry's video URL.
        mDiaryInfo = (DiaryInfo) getIntent().getSerializableExtra("data");
        mediaPath = mDiaryInfo.getVideo_url();
        video_url = mDiaryInfo.getVideo_url();
        thumb_url = mDiaryInfo.getThumb_url();
        setPathList();
        super.onCreate(savedInstanceState);
        // Only server images are shown at first because nothing new has been picked yet; mAdapter
        // is used only after super.onCreate.
        imgShowList.addAll(pathList);
        mAdapter.setmListInfo(imgShowList);
        diaryContentTv.setText(mDiaryInfo.getDiary_contents());
        // For media type 2 the stored thumbnail is loaded into mediaIv; the 0, 0 arguments mean no
        // placeholder or error image is set.
        if (mDiaryInfo.getMedia_type() == 2) {
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mediaIv, 0, 0);
            ThanksApplication.getVolleyRequest().getImageLoader().get("https://images.example/" + thumb_url, imageListener);
        }
    }

    @Override
    void initToView(View header) {
        Log.e("sss", "mdiary=" + mDiaryInfo.toString());
        // The recipient is prefilled only for a non-null, non-empty member id; otherwise
        // mStaffInfo keeps whatever value it already had.
        if (null != mDiaryInfo.getTo_member_id() && !mDiaryInfo.getTo_member_id().equals("")) {
            mStaffInfo = new StaffInfo(mDiaryInfo.getTo_member_id(), mDiaryInfo.getTo_member_name(), mDiaryInfo.getTo_avatar_url(), false);

        }
        super.initToView(header);
    }

    @Override
    void sendSpointHandler() {
        // Points count as already sent when send_sp_point is non-null, not "0" and not empty: "50"
        // shows the toast, while null, "" or "0" lets the parent handler run.
        if (null != mDiaryInfo.getSend_sp_point() && !mDiaryInfo.getSend_sp_point().equals("0") && !mDiaryInfo.getSend_sp_point().equals("")) {
            Toast.makeText(UpdateDiaryActivity.this, getString(R.string.thanks_sended_tip), Toast.LENGTH_SHORT).show();
        } else {
            super.sendSpointHandler();
        }
    }

    @Override
    void toHandler() {
        // Same sent-points check as sendSpointHandler, so the recipient also cannot be changed
        // once points were sent.
        if (null != mDiaryInfo.getSend_sp_point() && !mDiaryInfo.getSend_sp_point().equals("0") && !mDiaryInfo.getSend_sp_point().equals("")) {
            Toast.makeText(UpdateDiaryActivity.this, getString(R.string.thanks_sended_tip), Toast.LENGTH_SHORT).show();
        } else {
            super.toHandler();
        }
    }

    @Override
    void saveTvShow() {
        // The save control stays hidden on this screen, so changes leave only through postDiary.
        saveTv.setVisibility(View.GONE);
    }

    @Override
    void setDraftBtnShow(int visib) {
        // The requested visibility is ignored, keeping the draft control hidden.
        saveTv.setVisibility(View.GONE);
    }


    /**
     * Rebuilds from scratch in slot order, compacting gaps: with img_url and img_url_2 set and
     * img_url_1 empty, the list becomes two entries at positions 0 and 1.
     */
    void setPathList() {
        if (pathList == null) {
            pathList = new ArrayList<String>();
        } else {
            pathList.clear();
        }
        addPathList(mDiaryInfo.getImg_url());
        addPathList(mDiaryInfo.getImg_url_1());
        addPathList(mDiaryInfo.getImg_url_2());
        addPathList(mDiaryInfo.getImg_url_3());
        addPathList(mDiaryInfo.getImg_url_4());
        addPathList(mDiaryInfo.getImg_url_5());
        addPathList(mDiaryInfo.getImg_url_6());
        addPathList(mDiaryInfo.getImg_url_7());
        addPathList(mDiaryInfo.getImg_url_8());
        addPathList(mDiaryInfo.getImg_url_9());
    }

    void addPathList(String path) {
        if (null != path && !path.equals("")) {
            pathList.add(path);
        }
    }

    @Override
    void addpicHandle() {
        Intent intent = new Intent(UpdateDiaryActivity.this, ImagesSelectorActivity.class);
        // The picker limit is what remains of 10 after kept server images, e.g. 3 kept allows 7;
        // mResults is passed in so earlier picks stay selected.
        intent.putExtra("selector_max_image_number", 10 - pathList.size());
        intent.putExtra("selector_min_image_size", 0);
        intent.putExtra("selector_show_camera", false);
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void deleteItem(int position) {
        // The position indexes imgShowList, so server images come first: with 3 kept images,
        // position 4 removes mResults index 1.
        if (null != pathList && pathList.size() > position) {
            pathList.remove(position);
        } else if (pathList == null) {
            // Without a server list only mResults is touched, and an out-of-range position is
            // ignored.
            if (position < mResults.size()) {
                mResults.remove(position);
            }
        } else {
            mResults.remove(position - pathList.size());
        }
        // The display list is rebuilt after either removal so adapter positions match the two
        // lists again.
        imgShowList.clear();
        imgShowList.addAll(pathList);
        imgShowList.addAll(mResults);
        mAdapter.setmListInfo(imgShowList);
    }

    @Override
    public void selectorResult() {
        imgShowList.clear();
        imgShowList.addAll(pathList);
        imgShowList.addAll(mResults);
        mAdapter.setmListInfo(imgShowList);
    }

    @Override
    void refreshViewPictureAndMedia() {
        // Any image, old or new, shows the image list; the media panel appears only when there are
        // no images and a video path is set.
        if ((mResults != null && mResults.size() > 0) || pathList.size() > 0) {
            mediaLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else if (null != mediaPath && !mediaPath.equals("")) {
            mediaLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mediaLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void addVideoHandler() {
        // A video can be chosen only when there are no images of either kind, so one entry never
        // mixes both.
        if (mResults.size() == 0 && pathList.size() == 0) {
            selectVideo();
        }
    }

    @Override
    void launchCamera() {
        // The camera is refused once kept and new images reach 10 in total.
        if (mResults.size() + pathList.size() >= 10) {
            return;
        }
        super.launchCamera();
    }

    @Override
    void postDiaryHandle() {
        if (mResults != null && mResults.size() != 0) {
            // Scaled copies from an earlier attempt are cleared, and pathImage is emptied so
            // upload results start fresh.
            if (smallPaths.size() != 0) {
                smallPaths.clear();
            }
            curImage = 0;
            pathImage.clear();
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
            // Bitmap decoding and file writing run on a separate thread, not the UI thread; the
            // dialog cannot be dismissed by an outside touch meanwhile.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the image at curImage (reset to 0) is scaled and saved on this
                        // thread; an IOException here closes the dialog and deletes the copies.
                        Bitmap map = ImageUtil.getBitmapFromUrl(mResults.get(curImage));
                        String path = ImageUtil.SaveBitmap(map, curImage);
                        smallPaths.add(path);
                        upLoadByCommonPost(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageUploadFailed();
                    }
                }
            }).start();
        } else {
            // With no new images the request goes out at once, carrying only the kept server
            // paths.
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
            postDiary();
        }
    }

    @Override
    void postDiary() {
        // isPost blocks a second request while one is pending; both listeners set it back to
        // false.
        if (!isPost) {
            isPost = true;
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.put("c", "diary");
            urlBuilder.put("a", "edit_diary");
            urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
            // An empty id from the stamp pager falls back to the entry's existing stamp.
            String stampId = mStampViewPager.getStampId();
            if (stampId.equals("")) {
                stampId = mDiaryInfo.getStamp_id();
            }
            urlBuilder.put("stamp_id", stampId);
            urlBuilder.put("diary_contents", diaryContentTv.getText().toString());
            urlBuilder.put("draft_flg", "" + draft_flg);
            addImageUrl(urlBuilder);
            if (null != mStaffInfo) {
                urlBuilder.put("to_member_id", mStaffInfo.getMember_id());
            }
            // Points are sent only when positive, so zero leaves the field out.
            if (mSendSpointPopUpWindow.getSendSpoint() > 0)
                urlBuilder.put("send_sp_point", mSendSpointPopUpWindow.getSendSpoint() + "");
            // The video action replaces "a" only when both thumbnail and video URLs are non-empty;
            // otherwise the plain edit action is put again.
            if (thumb_url != null&& video_url != null && !thumb_url.equals("") && !video_url.equals("") ) {
                urlBuilder.put("thumb_url", thumb_url);
                urlBuilder.put("video_url", video_url);
                urlBuilder.put("a", "edit_video_diary");
            }else{
                urlBuilder.put("a", "edit_diary");
            }
            urlBuilder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
            urlBuilder.put("diary_id", mDiaryInfo.getDiary_id());
            // The sign is taken once the other parameters are in the map, then added as a
            // parameter itself.
            String sign = urlBuilder.getSign();
            urlBuilder.put("sign", sign);
            CustomRequest req = new CustomRequest(Request.Method.POST, "https://app.example/api/v3.8.0/index.php", urlBuilder.mMap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            KLog.e("onResponse=" + response.toString());
                            Gson gson = new Gson();
                            RegMailResponse stores = gson.fromJson(response.toString(), RegMailResponse.class);
                            // Both dialogs are closed before the result is examined, so a parse
                            // failure below still clears them.
                            if ((mLoadingDialog != null && mLoadingDialog.isShowing())) {
                                mLoadingDialog.dismiss();
                            }
                            if ((mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())) {
                                mLoadingProgressDialog.dismiss();
                            }
                            try {
                                KLog.i("error:" + stores.getResult().getError() + " response=" + stores.toString());
                                // The server message is shown whatever the outcome; only error "0"
                                // triggers the refresh broadcast and closes the screen.
                                UpdateDiaryActivity.this.toast(stores.getResult().getMsg());
                                if ("0".equals(stores.getResult().getError())) {
                                    sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));
                                    AppManager.getAppManager().finishActivity();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                UpdateDiaryActivity.this.toast(R.string.request_error);
                                isPost = false;
                            }
                            isPost = false;
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    KLog.i("onErrorResponse, error:" + error.getMessage());
                    if ((mLoadingDialog != null && mLoadingDialog.isShowing())) {
                        mLoadingDialog.dismiss();
                    }
                    if ((mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing())) {
                        mLoadingProgressDialog.dismiss();
                    }
                    toast(R.string.request_failed);
                    isPost = false;
                }
            });
            // Cancelling queued requests with the same tag before adding means only the newest
            // edit request stays queued.
            req.setTag("edit_diary");
            mVolleyRequest.getRequestQueue().cancelAll("edit_diary");
            mVolleyRequest.addToRequestQueue(req);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Without an entry, only the parent's setup is kept.
        if (mDiaryInfo == null) {
            return;
        }
        diaryContentTv.setText(mDiaryInfo.getDiary_contents());
        if (mDiaryInfo != null) {
            // The stamp pager is hidden and the entry's current stamp image is shown in its place.
            mStampViewPager.setVisibility(View.GONE);
            stamp_imageLayout.setVisibility(View.VISIBLE);
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(stampIv, 0, 0);
            ThanksApplication.getVolleyRequest().getImageLoader().get("https://app.example/api/v3.8.0/" + mDiaryInfo.getStamp_image_url(), imageListener);
        }

    }

    @Override
    public void initStampSelectNum() {
        super.initStampSelectNum();
        // Once the stamp list exists, the pager selects the entry's current stamp.
        if (mDiaryInfo != null && stampListInfo != null) {
            mStampViewPager.setStampListInfo(stampListInfo, mDiaryInfo.getStamp_id());
        }
    }

    @Override
    /**
     * 将图片加入提交参数列表
     */
    void addImageUrl(UrlBuilder urlBuilder) {
        // When pathImage is null nothing is added, kept server paths included.
        if (urlBuilder == null || pathImage == null) {
            return;
        }
        // Keys run img_url, img_url_1, img_url_2 and so on, continuing across both loops: two kept
        // and one uploaded image give img_url, img_url_1 and img_url_2.
        for (int i = 0; i < pathList.size(); i++) {
            String key = "img_url";
            if (i != 0)
                key += "_" + i;
            urlBuilder.put(key, pathList.get(i));
        }
        for (int i = 0; i < pathImage.size(); i++) {
            int index = i + pathList.size();
            String key = "img_url";
            if (index != 0)
                key += "_" + index;
            urlBuilder.put(key, pathImage.get(i));
        }
    }

    /**
     * The loading dialog is a local, not a field, so only these listeners close it.
     */
    void deleteDiaryHandler(DiaryInfo bean) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.put("c", "diary");
        urlBuilder.put("a", "delete_diary");
        urlBuilder.put("diary_id", bean.getDiary_id());
        urlBuilder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        // The parameters travel in the URL built here, not in a request body.
        String url = urlBuilder.build();
        KLog.i("url:" + url);

        GsonRequest<RegMailResponse> mGsonRequest = new GsonRequest<>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            KLog.e("response.getResult()=" + response.getResult().toString());
                            // Error "0" closes the screen without a message; any other code shows
                            // the server's message and stays.
                            if ("0".equals(response.getResult().getError())) {
                                AppManager.getAppManager().finishActivity();
                            } else {
                                UpdateDiaryActivity.this.toast(response.getResult().getMsg());
                                KLog.e("deleteDiaryHandler=" + response.getResult().getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UpdateDiaryActivity.this.toast(R.string.request_error);
                            KLog.e("deleteDiaryHandler catch=" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UpdateDiaryActivity.this.toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        mGsonRequest.setTag("delete_diary");
        // An earlier queued delete request is cancelled so only this one stays in the queue.
        mVolleyRequest.getRequestQueue().cancelAll("delete_diary");
        mVolleyRequest.addToRequestQueue(mGsonRequest);
    }

    @Override
    void deleteDialogHandler() {
        // Without an entry there is nothing to delete, so the press does nothing.
        if (mDiaryInfo != null) {
            deleteDiaryHandler(mDiaryInfo);
        }
    }

    @Override
    public void leftHandle() {
        // The screen closes at once only when text, both image lists, the media path and both
        // video URLs are all empty; anything else asks for confirmation.
        if (diaryContentTv.getText().toString().equals("") && mResults.size() == 0 && pathList.size() == 0
                && (mediaPath == null || mediaPath.equals("")) && (thumb_url == null || thumb_url.equals(""))
                && (video_url == null || video_url.equals(""))) {
            AppManager.getAppManager().finishActivity();
            return;
        }
        // The confirm dialog cannot be dismissed by an outside touch; "no" only closes it, "yes"
        // also closes the screen.
        final Dialog mDialog = new Dialog(this, R.style.DialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sure_back_layout, null);
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Button btn_no = (Button) dialogView.findViewById(R.id.btn_no);
        Button btn_yes = (Button) dialogView.findViewById(R.id.btn_yes);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                AppManager.getAppManager().finishActivity();
            }
        });
    }
}
