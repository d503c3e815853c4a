/*
 * Shows a profile form that either registers a new member's details or edits an existing profile,
 * chosen by the "isRegister" intent extra read in onCreate. The form fields are sent as query
 * parameters through Volley to a members endpoint. In edit mode, initView fills the form from the
 * "user" extra and seeds upLoadUrl with the current image path. A profile photo goes through
 * selectPicture, a permission check, the camera or gallery, crop steps in onActivityResult, and
 * upLoadByCommonPost on a worker thread, which stores the server's image path in upLoadUrl and
 * shows it through setIcon. The submit calls send upLoadUrl as image_url, so a photo appears in
 * the profile only once its upload has finished; takePhotoPath and imagePath carry file paths
 * between the activity results.
 */
package me.jalvator.thanks.fragment.regisiter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.BaseActivity;
import me.jalvator.thanks.activity.Register2Activity;
import me.jalvator.thanks.activity.TopActivity;
import me.jalvator.thanks.entity.Assistant;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.entity.UploadImgResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.fragment.personal.PersonalFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.FileUtils;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.LoadingDialog;

public class Register1Fragment extends BaseFragment {

    RelativeLayout registerStepLayout;//step1 step2 label
    LinearLayout selectIconLayout;//Add photo
    LinearLayout serviceTimeLayout, birthdayLayout;
    Button nextBtn;
    ImageView iconIv;

    EditText nameEt, selfIntroductionET, hobbyEt;
    TextView birthdayTv, serviceTimeTv;

    /**
     * Defaults to true, so the form acts as registration when the launching intent carries no
     * "isRegister" extra; it picks the header title, the submit call, the back behaviour and
     * whether theming applies.
     */
    boolean isRegister = true;

    /**
     * Profile passed as the "user" extra for edit mode; when it is null, initView stops after
     * hiding the step label and leaves the fields blank.
     */
    Assistant mAssistant;
    ScrollView mScrollView;
    /**
     * Request codes handed to requestPermissions and matched again in onRequestPermissionsResult
     * to decide whether to resume the camera or the gallery.
     */
    private final static int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 341;
    private final static int MY_PERMISSIONS_REQUEST_STORAGE_CODE = 197;
    /**
     * Loading dialog shown in the final crop branch of onActivityResult and dismissed in the
     * finally block of upLoadByCommonPost, whichever way the upload ends.
     */
    LoadingDialog Uploaddialog;
    /**
     * Preview of the cropped image, decoded before the upload starts so the icon changes without
     * waiting for the server.
     */
    Bitmap bitmapIcon;
    /**
     * Both permission checks request all three of these at once, whichever action was chosen.
     */
    private static String[] PERMISSIONS_CAMERA_AND_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the camera output path lets a recreated fragment still crop the captured photo
        // when the camera result arrives.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        // isRegister and mAssistant must be read here, before the header and content are built,
        // because both branch on them.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isRegister = intent.getBooleanExtra("isRegister", true);
            mAssistant = (Assistant) intent.getSerializableExtra("user");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; a null path is stored and read back as null.
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.header_back_text, parent, false);
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Register mode swaps in the back-arrow drawable; edit mode keeps the layout's own icon
        // and reports the "member_info_edit" screen name.
        if (isRegister) {
            title.setText(R.string.register_top);
            leftBtn.setImageResource(R.drawable.navbar_barbtn_back);
        } else {
            title.setText(R.string.edit_personal);
            ThanksApplication.sendScreenName("member_info_edit");
        }
        return view;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register1_layout, parent, false);
        selectIconLayout = (LinearLayout) view.findViewById(R.id.add_user_icon_layout);
        registerStepLayout = (RelativeLayout) view.findViewById(R.id.rl_step_layout);
        birthdayLayout = (LinearLayout) view.findViewById(R.id.ll_birthday_time);
        serviceTimeLayout = (LinearLayout) view.findViewById(R.id.ll_service_time);
        iconIv = (ImageView) view.findViewById(R.id.iv_icon);
        nameEt = (EditText) view.findViewById(R.id.et_register_name);
        selfIntroductionET = (EditText) view.findViewById(R.id.et_self_introduction);
        hobbyEt = (EditText) view.findViewById(R.id.et_register_hobby);
        birthdayTv = (TextView) view.findViewById(R.id.tv_register_birthday_time);
        serviceTimeTv = (TextView) view.findViewById(R.id.tv_register_service_time);
        mScrollView = (ScrollView) view.findViewById(R.id.regisiter_scrollView);
        nextBtn = (Button) view.findViewById(R.id.btn_regisiter_layout);
        nextBtn.setOnClickListener(mOnClickListener);
        selectIconLayout.setOnClickListener(mOnClickListener);
        birthdayLayout.setOnClickListener(mOnClickListener);
        serviceTimeLayout.setOnClickListener(mOnClickListener);
        // Any touch on the scroll view hides the keyboard; hobbyEt shares its window with every
        // field, so this works whichever field has focus, and returning false lets the scroll view
        // still handle the touch.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(hobbyEt.getWindowToken(), 0);
                }
                return false;
            }
        });
        // initView runs only after every view above is bound, since it writes into them.
        initView();
        return view;
    }

    public void initView() {
        // Register mode leaves the form blank and the step label visible; only edit mode changes
        // anything here.
        if (!isRegister) {
            registerStepLayout.setVisibility(View.GONE);
            nextBtn.setText(getString(R.string.save));
            if (mAssistant == null) {
                return;
            }
            // A null or empty stored path shows the placeholder; otherwise the relative path is
            // appended to the image host, and the same placeholder stands in while loading and on
            // error.
            if (mAssistant.getProfile_img_url() != null && !mAssistant.getProfile_img_url().equals("")) {
                mVolleyRequest.getImageLoader().get("https://img.example/" + mAssistant.getProfile_img_url(),
                        ImageLoader.getImageListener(iconIv, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
            } else {
                iconIv.setImageResource(R.drawable.ic_user_thumnail);
            }
            // Seeding upLoadUrl means saving without choosing a new photo resends the current
            // image path as image_url.
            upLoadUrl = mAssistant.getProfile_img_url();
            nameEt.setText(mAssistant.getMember_name());
            birthdayTv.setText(mAssistant.getBirthday());
            serviceTimeTv.setText(mAssistant.getService_start_day());
            selfIntroductionET.setText(mAssistant.getSelf_introduction());
            hobbyEt.setText(mAssistant.getInterest());
        }
    }

    /**
     * save the profile
     */
    void saveProfile() {
        // The dialog is dismissed in both the success and the error listener.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        String url;
        builder.put("c", "members");
        builder.put("a", "edit_profile");
        // member_id comes from the stored config; the other values are read from the views at
        // click time, including the date text that timeDialogShow wrote.
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("member_name", nameEt.getText().toString());
        builder.put("birthday", birthdayTv.getText().toString());
        builder.put("service_start_day", serviceTimeTv.getText().toString());
        builder.put("self_introduction", selfIntroductionET.getText().toString());
        builder.put("interest", hobbyEt.getText().toString());
        // upLoadUrl is the empty string until an upload succeeds, unless initView seeded it from
        // the existing profile.
        builder.put("image_url", upLoadUrl);
        url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            KLog.i("error:" + response.getResult().getError() + " response=" + response.toString());
                            // The string "0" in result.error marks success; any other value shows
                            // the server's message and keeps the form open. On success the
                            // ACTION_NEED_REFRESH broadcast goes out before the current activity
                            // is finished.
                            if ("0".equals(response.getResult().getError())) {
                                getActivity().sendBroadcast(new Intent(PersonalFragment.ACTION_NEED_REFRESH));
                                AppManager.getAppManager().finishActivity();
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

        request.setTag("edit_profile");
        // Cancelling earlier requests with the same tag before adding this one means a repeated
        // tap leaves only the newest request to deliver a response.
        mVolleyRequest.getRequestQueue().cancelAll("edit_profile");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * register user info api
     */
    void registerBtn() {
        // Mirrors saveProfile except for the reg_profile action and what happens on success.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        String url;
        builder.put("c", "members");
        builder.put("a", "reg_profile");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("member_name", nameEt.getText().toString());
        builder.put("birthday", birthdayTv.getText().toString());
        builder.put("service_start_day", serviceTimeTv.getText().toString());
        builder.put("self_introduction", selfIntroductionET.getText().toString());
        builder.put("interest", hobbyEt.getText().toString());
        builder.put("image_url", upLoadUrl);
        url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null,
                new Response.Listener<RegMailResponse>() {
                    @Override
                    public void onResponse(RegMailResponse response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            KLog.i("error:" + response.getResult().getError() + " response=" + response.toString());
                            if ("0".equals(response.getResult().getError())) {
                                // On success, key_status is stored as "1" and the second
                                // registration step opens with isStep set; this activity is not
                                // finished and stays beneath it.
                                ThanksApplication.getConfigInfo().putString("key_status", "1");
                                Intent intent = new Intent(getActivity(), Register2Activity.class);
                                intent.putExtra("isStep", true);
                                startActivity(intent);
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

        request.setTag("reg_profile");
        mVolleyRequest.getRequestQueue().cancelAll("reg_profile");
        mVolleyRequest.addToRequestQueue(request);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_user_icon_layout:
                    selectPicture();
                    break;
                case R.id.back:
                    // Back always finishes the current activity; in register mode, if AppManager
                    // holds no TopActivity, one is started so leaving registration lands on it.
                    AppManager.getAppManager().finishActivity();
                    if (isRegister && AppManager.getAppManager().getActivity(TopActivity.class) == null) {
                        Intent intent = new Intent(getActivity(), TopActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_regisiter_layout:
                    if (isRegister) {
                        registerBtn();
                    } else {
                        saveProfile();
                    }
                    break;
                case R.id.ll_birthday_time:
                    // An empty birthday opens the picker at 2000-1-1, while an empty service start
                    // date opens it at today.
                    timeDialogShow(birthdayTv, "2000-1-1");
                    break;
                case R.id.ll_service_time:
                    timeDialogShow(serviceTimeTv, "");
                    break;
            }
        }
    };

    private void timeDialogShow(final TextView tv, String s) {
        // Text already in the field wins over the default s, so reopening the picker starts at the
        // last chosen date.
        String dateString = tv.getText().toString();
        if (!dateString.equals("")) {
            s = dateString;
        }
        int year;
        int month;
        int day;
        if (s.equals("")) {
            Calendar calendar = Calendar.getInstance();
            // Get Current Date
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // The text must be year-month-day separated by hyphens; the month is shifted down
            // because Calendar and DatePicker count months from 0. For "2000-1-1" this gives year
            // 2000, month 0, day 1, and zero-padded text such as "2001-03-05" parses the same way.
            String[] date = s.split("-");
            year = Integer.valueOf(date[0]);
            month = Integer.valueOf(date[1]) - 1;
            day = Integer.valueOf(date[2]);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                DatePickerDialog.THEME_TRADITIONAL, new DatePickerDialog.OnDateSetListener() {
            // listener of picker
            @Override
            public void onDateSet(DatePicker view, int yearOfPicker, int monthOfPicker, int dayOfPicker) {
                // The month is shifted back up and padded, so picking 5 March 2001 (monthOfPicker
                // 2) writes "2001-03-05", which the split above can read again.
                String date = String.format("%04d-%02d-%02d", yearOfPicker, monthOfPicker + 1, dayOfPicker);
                tv.setText(date);
            }
        }, year, month, day);
        // Capping the picker at the current time rules out future birthdays and service start
        // dates.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    public void selectPicture() {
        String[] items = {getString(R.string.hint_upload_photo_take),
                getString(R.string.hint_upload_photo_pick)};
        // Item 0 starts the camera and item 1 the gallery. When a permission check returns false,
        // it has issued a request, and the action resumes in onRequestPermissionsResult instead.
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://take photo
                        if (isCameraPermission(getActivity(), MY_PERMISSIONS_REQUEST_CAMERA_CODE))
                            takePhoto();
                        break;
                    case 1://pick photo
                        if (isReadStoragePermission(getActivity(), MY_PERMISSIONS_REQUEST_STORAGE_CODE))
                            Utils.pickPhoto(getActivity());
                        break;
                }
                dialog.dismiss();
            }
        }).show();
    }

    void takePhoto() {
        try {
            File file = Utils.getFilePath();
            // The path is kept before the camera launches so the crop step in onActivityResult can
            // find the captured file; getUriForFile supplies the URI handed to the camera.
            takePhotoPath = file.getAbsolutePath();
            Uri outpath = Utils.getUriForFile(getActivity(), file);
            Utils.takePhoto(getActivity(), outpath);
        } catch (Exception e) {
            // Any exception while preparing the file or starting the camera is reported with the
            // sdcard-not-mounted hint.
            Utils.toast(getActivity(), getString(R.string.hint_sdcard_not_mounted));
        }
    }

    /**
     * Output path of the pending crop; it is set by either crop branch and read by the final
     * branch and the upload thread.
     */
    String imagePath = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Regisiter1Fragment", "onActivityResult  requestCode=" + requestCode + " resultCode=" + resultCode);
        // A cancelled or failed result is ignored, leaving takePhotoPath and imagePath as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // This branch crops the file at takePhotoPath, reached through a URI from
            // getUriForFile, into a fresh file whose path is kept in imagePath.
            case 1100:
                // Crop Image
                Uri inputaa = Utils.getUriForFile(getActivity(), new File(takePhotoPath));
                File file = Utils.getFilePath();
                imagePath = file.getAbsolutePath();
                Utils.crop(getActivity(), inputaa, Uri.fromFile(file));
                break;
            // This branch crops the content URI returned in the result intent, writing to a fresh
            // file the same way.
            case 1200:
                // Crop Image
                Uri input = data.getData();
                file = Utils.getFilePath();
                imagePath = file.getAbsolutePath();
                Utils.crop(getActivity(), input, Uri.fromFile(file));
                break;
            // This branch runs after a crop. The camera original is deleted and forgotten, then
            // the cropped file is previewed and uploaded on its own thread, because
            // HttpURLConnection blocks and Android forbids network calls on the main thread.
            case 1300:
                if (takePhotoPath != null) {
                    file = new File(takePhotoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    takePhotoPath = null;
                }
                if (imagePath != null) {
                    bitmapIcon = decodePathAsBitmap(imagePath);
                    iconIv.setImageBitmap(bitmapIcon);
                    Uploaddialog = new LoadingDialog(getActivity());
                    Uploaddialog.show();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                upLoadByCommonPost(imagePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Failures are reported through the main looper, since a toast
                                // needs the UI thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast(ThanksApplication.getConfigInfo().request_failed);
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    private Bitmap decodePathAsBitmap(String filePath) {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and setting
        // null clears the ImageView.
        return BitmapFactory.decodeFile(filePath);
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the URI cannot be opened; BitmapFactory also yields null for data it
        // cannot decode.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Relative image path from the server; both submit calls send it as image_url, and setIcon and
     * initView resolve it against the image host.
     */
    String upLoadUrl = "";
    /**
     * Absolute path of the camera output; null when no capture is pending, and saved across
     * recreation.
     */
    String takePhotoPath = null;

    /**
     * upload icon as multipart form data
     */
    private void upLoadByCommonPost(String path)
            throws IOException {
        KLog.e("upLoadByCommonPost path= " + path);
        HttpURLConnection localHttpURLConnection = (HttpURLConnection) new URL("https://api.example/api/v3.8.0/upload_images.php").openConnection();
        // Chunked streaming sends the body in 128 KiB (131072-byte) chunks, without buffering the
        // whole file first to learn its length.
        localHttpURLConnection.setChunkedStreamingMode(128 * 1024);
        localHttpURLConnection.setDoInput(true);
        localHttpURLConnection.setDoOutput(true);
        localHttpURLConnection.setUseCaches(false);
        localHttpURLConnection.setRequestMethod("POST");
        localHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
        localHttpURLConnection.setRequestProperty("Charset", "UTF-8");
        // The boundary declared here must match the "--******" delimiter written before the part
        // and the "--******--" terminator written after the file bytes.
        localHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "******");

        DataOutputStream localDataOutputStream = null;
        FileInputStream localFileInputStream = null;
        InputStream responseIS = null;
        try {
            localDataOutputStream = new DataOutputStream(localHttpURLConnection.getOutputStream());
            localDataOutputStream.writeBytes("--" + "******" + "\r\n");
            // The filename is the text after the last slash, so "/dir/abc.jpg" sends "abc.jpg"; a
            // path without a slash gives lastIndexOf -1, start index 0, and the whole path.
            localDataOutputStream.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\""
                    + path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
            localDataOutputStream.writeBytes("\r\n");
            localFileInputStream = new FileInputStream(path);
            // File bytes are copied in 8192-byte blocks until read returns -1, so a 20000-byte
            // file goes as 8192, 8192 and 3616 bytes.
            byte[] arrayOfByte = new byte[8192];
            while (true) {
                int i = localFileInputStream.read(arrayOfByte);
                if (i == -1)
                    break;
                localDataOutputStream.write(arrayOfByte, 0, i);
            }
            localFileInputStream.close();
            localDataOutputStream.writeBytes("\r\n");
            localDataOutputStream.writeBytes("--" + "******" + "--" + "\r\n");
            localDataOutputStream.flush();

            responseIS = localHttpURLConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(responseIS, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // Only the first line of the reply is read and parsed as UploadImgResponse JSON; as
            // with the submit calls, an error of "0" marks success.
            String data = br.readLine();
            Gson gson = new Gson();
            UploadImgResponse uploadImgResponse = gson.fromJson(data, UploadImgResponse.class);
            if (uploadImgResponse.getResult().getError().equals("0")) {
                // upLoadUrl is written here on the worker thread and read later by setIcon's
                // posted runnable and by the submit calls.
                upLoadUrl = uploadImgResponse.getResult().getImage_url();
                setIcon();
            } else {
                toast(uploadImgResponse.getResult().getError());
            }

            localDataOutputStream.close();
            responseIS.close();
        } finally {
            // These closes cover the exception paths, where the streams may not have been closed
            // above or even opened.
            FileUtils.closeQuietly(localFileInputStream);
            FileUtils.closeQuietly(localDataOutputStream);
            FileUtils.closeQuietly(responseIS);
            localHttpURLConnection.disconnect();
            // The dialog is dismissed and the cropped file deleted whether or not the upload
            // succeeded.
            if (Uploaddialog != null && Uploaddialog.isShowing()) {
                Uploaddialog.dismiss();
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * show the uploaded icon on the main thread
     */
    void setIcon() {
        // The runnable is posted to the main looper because the upload calls this from its worker
        // thread, and the ImageView can only be changed on the UI thread.
        Handler mHandlerError = new Handler(Looper.getMainLooper());
        mHandlerError.post(new Runnable() {
            @Override
            public void run() {
                KLog.e("Handler  upLoadUrl=" + upLoadUrl);
                if (upLoadUrl != null && !upLoadUrl.equals("")) {
                    mVolleyRequest.getImageLoader().get("https://img.example/" + upLoadUrl,
                            ImageLoader.getImageListener(iconIv, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
                } else {
                    iconIv.setImageResource(R.drawable.ic_user_thumnail);
                }
            }
        });
    }

    @Override
    public void refreshTheme() {
        // Only edit mode applies the base theme; registration keeps the layout's own look.
        if (!isRegister) {
            super.refreshTheme();
        }
    }

    @Override
    public void OtherPartTheme() {
        // A non-empty color code must be a form Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException; a null or empty code leaves the button's background
        // alone.
        if(mThemeTool.getThemeInfo().getTheme_color_code()!=null&&!mThemeTool.getThemeInfo().getTheme_color_code().equals(""))
            nextBtn.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));

    }

    /**
     * check  permission
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code decides which action resumes, and only when every permission was granted.
        if (!BaseActivity.allGranted(grantResults)) {
            return;
        }
        // Codes other than these two fall through with no action.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE_CODE) {
            Utils.pickPhoto(getActivity());
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA_CODE) {
            takePhoto();
        }
    }

    public static boolean isCameraPermission(Activity activity, int requestCode) {
        // Below Android 6.0, permissions are granted at install time, so both checks return true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only write-storage and camera are checked here, but the request covers all three
            // permissions; false means a request was issued and the answer arrives in
            // onRequestPermissionsResult.
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA_AND_STORAGE, requestCode);
                return false;
            }
            return true;
        } else
            return true;
    }

    public static boolean isReadStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read and write storage are checked here; the request still includes the camera, and
            // false again means the caller waits for the callback.
            int rPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int wpermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (wpermission != PackageManager.PERMISSION_GRANTED || rPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA_AND_STORAGE, requestCode);
                return false;
            }
            return true;
        } else
            return true;
    }
}
