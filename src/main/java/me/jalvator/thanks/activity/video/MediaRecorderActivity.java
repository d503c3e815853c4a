/*
 * Shows a camera preview and records a clip of at most one minute with MediaRecorder, then
 * compresses it and hands its path back to the launching activity. The surface callbacks open the
 * camera and start the preview. The start button builds the recorder, from a CamcorderProfile or
 * from fixed fallback settings, and hands it the camera. A once-a-second handler tick shows the
 * elapsed time and stops at the limit, and submit compresses the file on a worker thread. The
 * status field (0 idle, 1 recording, 2 done) is shared state that gates the buttons, the tick and
 * the orientation listener; a static Timer polls the battery while recording.
 */
package me.jalvator.thanks.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.BaseActivity;
import me.jalvator.thanks.adapter.InvalidationHandler;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.FileUtils;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.video.MyCamPara;
import me.jalvator.thanks.video.VideoCompressor;
import me.jalvator.thanks.widget.LoadingDialog;
import me.jalvator.thanks.widget.SizeSurfaceView;

public class MediaRecorderActivity extends BaseActivity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {


    /**
     * Request code passed to startActivityForResult by launch; the caller matches it in its
     * onActivityResult.
     */
    public static final int MEDIARREQUEST = 100;
    /**
     * Result code set by submitHandler, together with the compressed file path under the
     * "Media_path" extra.
     */
    public static final int MEDIARRESULT = 101;

    //最大视频录制时长
    private static final int ONE_MINUTE_TIME = 1 * 60 * 1000;
    /**
     * 3,600,000 ms; say uses it only to split an elapsed time into hours.
     */
    private static final int ONE_HOUR_TIME = 1 * 60 * 60 * 1000;
    /**
     * Static, so one battery-check timer is shared by every instance of this activity; start
     * creates it only while it is null, and stopTimer or the task itself clears it.
     */
    private static Timer timer;

    private SizeSurfaceView surfaceview;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediarecorder;
    private String outString;

    /**
     * Preview and recording size. These are defaults only: initCamera and switchCameraLogic
     * overwrite both with the preview size chosen for the screen.
     */
    private int WIDTH_DEF = 640;
    private int HEIGHT_DEF = 480;

    /**
     * Directory whose free space checkSpace logs before each recording.
     */
    private String parentString = FileUtils.DCIM;
    LoadingDialog mLoadingDialog;

    /**
     * Chooses the CamcorderProfile quality in getBestCamcorderProfile and the bit-rate branch in
     * start.
     */
    private int videoType = 3; // 1 1080p 2:720p 3:480p 4:默认


    private boolean isNotify = false;
    /**
     * Wall-clock time when the current recording started; invalidateSelf subtracts it to get the
     * elapsed time.
     */
    private long mMediaRecorderStartTImes = 0;

    Button closeBtn;
    ImageButton startBtn;
    Button cancelBtn;
    Button submitBtn;
    ImageButton partyModeBtn;
    TextView videoTimeTv;
    ImageButton flashBtn;


    /**
     * Started for a result, so the compressed path comes back through MEDIARRESULT.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MediaRecorderActivity.class);
        activity.startActivityForResult(intent, MEDIARREQUEST);
    }

    @Override
    public void refreshTheme() {

    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_mediarecord, container, false);
        // Created before any button can be pressed, because initViewVideoIng posts the first tick
        // on it and invalidateSelf reposts through it.
        mHandler = new InvalidationHandler(this);
        initView(v);
        orientationEventListener();
        return v;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder must be stored before initCamera runs, because initCamera passes it to
        // setPreviewDisplay.
        surfaceHolder = holder;
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera cannot outlive its preview surface. A new surfaceCreated opens it again
        // through initCamera.
        releaseCamera();
        surfaceview = null;
        surfaceHolder = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any recording still running, frees the camera and the static timer, and stops
        // orientation callbacks so none arrive after destruction.
        stopMediarecorder();
        releaseCamera();
        stopTimer();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        KLog.e("mediarecordactivity ondestroy");
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error gives up on the session: the camera is freed and the screen closes,
        // so the caller gets no result.
        KLog.e("onError 录制出错，已经结束本次录制");
        releaseCamera();
        finish();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        KLog.e("onInfo what=" + what);
        // An unknown info code and a reached file-size limit both free the camera and close the
        // screen.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
            releaseCamera();
            finish();
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // 录制时长达到上限
            if (mCamera != null) {
                KLog.e("on".equals(mCamera.getParameters().getFlashMode()) ? "手电筒打开" : "手电筒关闭");
            } else {
                KLog.e("mCamera null");
            }
            // The one-minute limit set in start lands here. stopMediarecorder already scans
            // outString, so the file is scanned twice on this path.
            stopMediarecorder();
            fileScan(outString);
            KLog.e("已达到录制上限，更换存储路径，即将重新开始录制");
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            //录制文件大小达到上限
            releaseCamera();
            finish();
        }
    }


    private void initView(View view) {

        // Set up only while the field is null, so the surface callback is registered once.
        if (surfaceview == null) {
            surfaceview = (SizeSurfaceView) view.findViewById(R.id.recorder_view);
            surfaceview.getHolder().addCallback(this);
            surfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceview.getHolder().setKeepScreenOn(true);
            surfaceview.setUserSize(true);
        }

        closeBtn = view.findViewById(R.id.close_btn);
        startBtn = view.findViewById(R.id.video_SE_iBtn);
        cancelBtn = view.findViewById(R.id.clear_iBtn);
        submitBtn = view.findViewById(R.id.submit_iBtn);
        partyModeBtn = view.findViewById(R.id.party_mode_btn);
        videoTimeTv = view.findViewById(R.id.video_time_tv);
        flashBtn = view.findViewById(R.id.flash_btn);

        closeBtn.setOnClickListener(mOnClickListener);
        startBtn.setOnClickListener(mOnClickListener);
        cancelBtn.setOnClickListener(mOnClickListener);
        submitBtn.setOnClickListener(mOnClickListener);
        partyModeBtn.setOnClickListener(mOnClickListener);
        flashBtn.setOnClickListener(mOnClickListener);

        initViewVideoBefore();
    }


    /**
     * Idle layout for status 0: record button shown with its start icon, and cancel and submit
     * hidden.
     */
    void initViewVideoBefore() {
        closeBtn.setVisibility(View.VISIBLE);
        partyModeBtn.setVisibility(View.VISIBLE);

        startBtn.setVisibility(View.VISIBLE);
        startBtn.setImageResource(R.drawable.ic_video_start);
        cancelBtn.setVisibility(View.INVISIBLE);
        submitBtn.setVisibility(View.INVISIBLE);
        videoTimeTv.setVisibility(View.GONE);
    }

    /**
     * Recording layout for status 1: close and camera-switch are hidden so neither can run
     * mid-recording.
     */
    void initViewVideoIng() {
        closeBtn.setVisibility(View.INVISIBLE);
        partyModeBtn.setVisibility(View.GONE);
        startBtn.setVisibility(View.VISIBLE);
        startBtn.setImageResource(R.drawable.ic_video_ing);
        cancelBtn.setVisibility(View.INVISIBLE);
        submitBtn.setVisibility(View.INVISIBLE);
        videoTimeTv.setVisibility(View.VISIBLE);
        videoTimeTv.setText("00:00");
        // First tick one second from now. invalidateSelf keeps rescheduling itself while status
        // stays 1.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Finished layout for status 2: only cancel and submit remain visible.
     */
    void initViewVideoAfter() {
        closeBtn.setVisibility(View.INVISIBLE);
        partyModeBtn.setVisibility(View.GONE);

        startBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.VISIBLE);
        videoTimeTv.setVisibility(View.INVISIBLE);
    }

    InvalidationHandler mHandler;

    @Override
    public void invalidateSelf(int what) {
        // Message 0 is the per-second tick. It only acts while recording and stops itself once
        // status leaves 1.
        if (what == 0) { //video time
            if (status == 1) {
                long time = System.currentTimeMillis() - mMediaRecorderStartTImes;
                // The handler stops the recording itself at 60,000 ms, alongside the recorder's
                // own max-duration limit. For example, 61,200 ms elapsed sets status 2 and stops,
                // while 42,300 ms shows 00:42 and schedules the next tick.
                if (time >= ONE_MINUTE_TIME) {//一分钟结束
                    status = 2;
                    initViewVideoAfter();
                    stopMediarecorder();
                } else {
                    say(time);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        } else if (what == 1) { //大文件提示
            Toast.makeText(MediaRecorderActivity.this, R.string.greater_than_50m, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single listener for all six buttons, dispatched on view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.party_mode_btn:
                    switchCamera();
                    break;
                case R.id.flash_btn:
                    flashLightToggle();
                    break;
                case R.id.clear_iBtn:
                    // Cancel deletes the recorded file when a path exists, then returns to the
                    // idle layout so a new recording can start.
                    if (outString != null && !"".equals(outString)) {
                        FileUtils.deleteFile(outString);
                        outString = "";
                    }

                    status = 0;
                    initViewVideoBefore();
                    break;
                case R.id.submit_iBtn:
                    submitHandler();
                    break;
                case R.id.close_btn:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.video_SE_iBtn:
                    // The record button starts when idle and stops when recording. In status 2 it
                    // is hidden, and a press there would do nothing.
                    if (status == 0) {
                        start();
                    } else if (status == 1) {
                        status = 2;
                        initViewVideoAfter();
                        stopMediarecorder();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shows a modal loading dialog, then compresses the recording on a new thread so the UI thread
     * stays free during compression.
     */
    void submitHandler() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
        }

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        mLoadingDialog.setMsg(getResources()
                .getString(R.string.in_compressed_video));


        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local shadows the field. The field is the raw recording, and the local is
                // the compressed result from VideoCompressor.
                String outString = VideoCompressor.compressVideo(MediaRecorderActivity.this, MediaRecorderActivity.this.outString, FileUtils.DCIM);
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                // The limit is 50 * 1024 * 1024 = 52,428,800 bytes. A larger result only posts
                // message 1 for a toast, and the screen stays open with no result set.
                if (FileUtils.fileLength(outString) > 50 * 1024 * 1024) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Media_path", outString);
                    MediaRecorderActivity.this.setResult(MEDIARRESULT, intent);
                    AppManager.getAppManager().finishActivity();
                }
            }
        }).start();
    }

    public static final int FLASH_MODE_OFF = 0; // Flash mode off.
    public static final int FLASH_MODE_ON = 1; // Flash mode on.
    /**
     * Static, so the value outlives this activity; initCamera sets it from the opened camera's
     * flash mode.
     */
    public static int flashType = 0;

    /**
     * Toggles between torch and off based on the static flashType, not on the camera's current
     * mode. Any failure is printed and the state is left unchanged.
     */
    private void flashLightToggle() {
        try {
            if (mCamera == null) return;

            Camera.Parameters parameters = mCamera.getParameters();
            if (flashType == FLASH_MODE_ON) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                flashType = FLASH_MODE_OFF;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
                flashType = FLASH_MODE_ON;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps videoType to a default recording size. Any value other than 1 to 3 falls back to
     * 480x320.
     */
    private void initData() {

        if (videoType == 1) {
            WIDTH_DEF = 1920;
            HEIGHT_DEF = 1080;
        } else if (videoType == 2) {
            WIDTH_DEF = 1280;
            HEIGHT_DEF = 720;
        } else if (videoType == 3) {
            WIDTH_DEF = 640;
            HEIGHT_DEF = 480;
        } else {
            WIDTH_DEF = 480;
            HEIGHT_DEF = 320;
        }
    }

    /**
     * Orientation hint for the back camera, in degrees. It starts at 90 for a phone held upright.
     */
    int rotationRecord = 90;
    /**
     * Device orientation bucket last seen, used to skip reassigning rotationRecord when the bucket
     * has not changed.
     */
    int rotationFlag = 0;

    /**
     * 获取屏幕角度
     *
     */
    OrientationEventListener orientationEventListener;

    /**
     * Tracks how the phone is held so start can tag the video with the right rotation.
     */
    void orientationEventListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // While recording the values are frozen, so the orientation hint matches the one
                // set at start.
                if (status != 1) {
                    // Near 0 degrees (upright) gives 90, 230 to 310 gives 0, and 31 to 94 gives
                    // 180. For example, orientation 270 sets rotationRecord 0 and rotationFlag 90.
                    // Readings in 95 to 229 or 311 to 329 leave both values as they were.
                    if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330)) {
                        if (rotationFlag != 0) {
                            rotationRecord = 90;
                            rotationFlag = 0;
                        }
                    } else if (((orientation >= 230) && (orientation <= 310))) {
                        if (rotationFlag != 90) {
                            rotationRecord = 0;
                            rotationFlag = 90;
                        }
                    } else if ((orientation > 30) && (orientation < 95)) {
                        if (rotationFlag != 270) {
                            rotationRecord = 180;
                            rotationFlag = 270;
                        }
                    }
                }
                KLog.e("onOrientationChanged rotationRecord=" + rotationRecord + " rotationFlag=" + rotationFlag);
            }
        };
        orientationEventListener.enable();
    }

    int cameraPosition = 1;//0代表前置摄像头，1代表后置摄像头
    /**
     * Replaced by the opened camera's index in switchCameraLogic. start compares it with
     * CAMERA_FACING_FRONT to choose the orientation hint.
     */
    int cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
    int status = 0; //状态，0未录制，1录制中，2录制结束


    /**
     * Both are filled by frontCameraRotate. frontRotate is the preview rotation, and frontOri is
     * the sensor's mounting angle that start uses.
     */
    int frontRotate;
    int frontOri;

    private Camera mCamera;


    /**
     * 获取摄像头实例
     *
     * @return 打开失败时返回 null
     */
    public Camera getCameraInstance() {
        // Opens the camera whose id equals the facing constant for cameraPosition. On failure it
        // frees any camera, finishes the activity and returns null.
        Camera c = null;
        try {
            if (cameraPosition == 1) {
                // 尝试开启后置摄像头
                c = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);// 后置
            } else {
                // 试图打开前置摄像头
                c = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);// 前置
            }

        } catch (Exception e) {
            KLog.e("设备初始化失败");
            releaseCamera();
            this.finish();
        }
        return c;// returns null if camera is unavailable
    }

    /**
     * Converts the display's Surface rotation constant into degrees. An unrecognised value counts
     * as 0.
     */
    private int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Computes the preview rotation for the front camera with mirror compensation.
     */
    private void frontCameraRotate() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        int rotation = getDisplayRotation(this);
        int degrees = rotation;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: sensor orientation 270 with display rotation 0 gives (270 + 0) % 360 = 270,
            // then (360 - 270) % 360 = 90, so frontRotate is 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        frontOri = info.orientation;
        frontRotate = result;
    }

    /**
     * 初始化摄像头设备
     */
    @SuppressWarnings("deprecation")
    public void initCamera() {

        // Called from surfaceCreated. When no camera opens it closes the screen; otherwise it
        // configures parameters and starts the preview, and any later failure is only printed.
        try {
            mCamera = getCameraInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCamera == null) {
            KLog.e("无设备可用");
            releaseCamera();
            this.finish();
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            String flashMode = parameters.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                flashType = FLASH_MODE_ON;
            } else {
                flashType = FLASH_MODE_OFF;
            }

            // Logs every supported preview size to help diagnose per-device resolution problems.
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            //这里输出所有支持的预览尺寸，可以清晰的看到，每一款Android 设备支持的预览尺寸都是不一样的
            String prev = "supported Preview sizes:";
            for (int k = 0; k < supportedPreviewSizes.size(); k++) {
                prev += supportedPreviewSizes.get(k).width + "*" + supportedPreviewSizes.get(k).height + " ";
            }
            KLog.e(prev);

            Camera.Size previewSize = null;
            Display display = getWindowManager().getDefaultDisplay();
            // Display height is passed before width because camera sizes are landscape while this
            // screen is portrait.
            previewSize = MyCamPara.getInstance().getPreviewSize(supportedPreviewSizes, display.getHeight(), display.getWidth());
            if (previewSize != null) {
                WIDTH_DEF = previewSize.width;// 真正的相机分辨率是反的 （长宽） <设备的坐标系统和绘图的坐标系统不同>
                HEIGHT_DEF = previewSize.height;
                KLog.e("previewSize :" + previewSize.width + "*" + previewSize.height);
            }

            // actually setting the preview also enables this recording hint
            parameters.setRecordingHint(true);
            // Preview fps range values are frames per second times 1000, so 30000 to 30000 pins
            // the preview at 30 fps.
            parameters.setPreviewFpsRange(30000, 30000);

            parameters.setPreviewSize(WIDTH_DEF, HEIGHT_DEF);

            boolean supportedFocus = false;
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {

                // Continuous-video focus is set only when the device lists it; otherwise the
                // default focus mode stays.
                supportedFocus = focusModes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) >= 0;
            }
            if (supportedFocus) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e("参数错误，已结束本次录像");
                releaseCamera();
                finish();
            }

            // The back camera is rotated 90 for portrait, and the front camera uses the
            // mirror-compensated value.
            mCamera.setPreviewDisplay(surfaceHolder);
            if (cameraPosition == 0) {
                frontCameraRotate();
                mCamera.setDisplayOrientation(frontRotate);
            } else {
                mCamera.setDisplayOrientation(90);
            }

            mCamera.cancelAutoFocus();
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换摄像头
     */
    @SuppressWarnings("deprecation")
    void switchCamera() {
        // Walks the camera list and switches to the first camera facing the other way. If there is
        // none, nothing changes.
        Camera.CameraInfo info = new Camera.CameraInfo();
        // 点击前置摄像头后判断手机是否存在前置摄像头
        int cameraCount = 0;

        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, info);
            if (cameraPosition == 1) {
                // 现在是后置，变更为前置
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraRotate();
                    switchCameraLogic(camIdx, 0, frontRotate);// 切换前置摄像头
                    break;
                }

            } else {
                // 现在是前置 变更为后置
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    switchCameraLogic(camIdx, 1, 90);
                    break;
                }
            }
        }
    }

    /**
     * 切换摄像头逻辑
     *
     * @param cameraId
     */
    @SuppressWarnings("deprecation")
    private void switchCameraLogic(int cameraId, int cameraPosition, int displayOrientation) {
        // Reopens the camera at cameraId with a new preview size and parameters, points it at the
        // same surface, and records its position and index.
        if (mCamera != null) {
            mCamera.lock();// 锁定摄像头
        }
        releaseCamera();// 释放

        mCamera = Camera.open(cameraId);
        Display display = getWindowManager().getDefaultDisplay();
        Camera.Size previewSize = MyCamPara.getInstance().getPreviewSize(mCamera.getParameters().getSupportedPreviewSizes(), display.getHeight(), display.getWidth());
        if (previewSize != null) {
            WIDTH_DEF = previewSize.width;
            HEIGHT_DEF = previewSize.height;
        }
        initParameters();
        if (mCamera == null) {
            return;
        }

        try {
            mCamera.setDisplayOrientation(displayOrientation);
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.cameraPosition = cameraPosition;
        mCamera.cancelAutoFocus();
        mCamera.startPreview();// 开启预览效果
        this.cameraType = cameraId;
        // Unlocked so MediaRecorder can take the camera; start locks and unlocks it again before
        // setCamera.
        mCamera.unlock();// 解锁, 让MediaRecorder能操作Camera
    }

    /**
     * Same parameter set as initCamera: recording hint, fixed 30 fps, the WIDTH_DEF by HEIGHT_DEF
     * preview, and continuous-video focus if supported. On failure it frees the camera and
     * finishes.
     */
    void initParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        // actually setting the preview also enables this recording hint
        parameters.setRecordingHint(true);
        parameters.setPreviewFpsRange(30000, 30000);

        parameters.setPreviewSize(WIDTH_DEF, HEIGHT_DEF);

        boolean supportedFocus = false;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {

            supportedFocus = focusModes.indexOf(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) >= 0;

        }

        if (supportedFocus) {
            parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("参数错误，已结束本次录像");
            releaseCamera();
            finish();

        }

    }

    /**
     * Listeners are cleared before stop so no onInfo or onError callback fires during teardown. If
     * stop throws RuntimeException, a fresh recorder takes its place so reset and release
     * still run on a usable object.
     */
    private void stopMediarecorder() {
        // A null field makes a second call do nothing, as happens when onDestroy follows a stop.
        if (mediarecorder != null) {
            mediarecorder.setOnErrorListener(null);
            mediarecorder.setOnInfoListener(null);
            mediarecorder.setPreviewDisplay(null);

            try {
                mediarecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mediarecorder = null;
                mediarecorder = new MediaRecorder();
            }
            mediarecorder.reset();
            mediarecorder.release();
            KLog.e("release()  mediarecorder.release();");
            // After release the file is complete, so it is handed to the media scanner.
            fileScan(outString);
            mediarecorder = null;
        }
    }

    /**
     * Configures a new recording and starts it. Any exception on the way resets status to 0, frees
     * the camera and closes the screen.
     */
    private void start() {
        if (mediarecorder == null) {
            mediarecorder = new MediaRecorder();
        }
        status = 1;


        try {

            // The preview stops and the camera is unlocked before setCamera so the recorder can
            // own it.
            if (mCamera != null) {
                mCamera.lock();
                mCamera.stopPreview();
                mCamera.unlock();
                mediarecorder.setCamera(mCamera);
            }
            KLog.e("mCamera != null");

            // MediaRecorder requires this order: sources, then output format, then size, rate and
            // encoders, then output file, then prepare and start.
            mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录制音频源为麦克风
            mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置录制视频源为Camera(相机)
            KLog.e("设置音频采集方式");
            // Non-null whenever mediarecorder exists, which is guaranteed just above.
            CamcorderProfile mCamcorderProfile = customMediaRecorder();
            if (mCamcorderProfile != null) {
                mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediarecorder.setVideoFrameRate(mCamcorderProfile.videoFrameRate);// 设置每秒帧数
                mediarecorder.setVideoSize(WIDTH_DEF, HEIGHT_DEF);// 设置分辨率
                // 设置视频码率

                if (videoType == 1) {
                    // Bit rate scales the profile's rate. For videoType 3 a profile rate of
                    // 2,000,000 becomes 1,400,000, while types 1 and 2 get 1.03 times.
                    mediarecorder.setVideoEncodingBitRate((int) (mCamcorderProfile.videoBitRate * 1.03));

                } else if (videoType == 2) {
                    mediarecorder.setVideoEncodingBitRate((int) (mCamcorderProfile.videoBitRate * 1.03));

                } else if (videoType == 3) {
                    mediarecorder.setVideoEncodingBitRate((int) (mCamcorderProfile.videoBitRate * 0.7));
                } else {
                    mediarecorder.setVideoEncodingBitRate(mCamcorderProfile.videoBitRate);
                }
                mediarecorder.setVideoEncoder(mCamcorderProfile.videoCodec);

                // 延时摄影档位不录制音频
                if (mCamcorderProfile.quality < CamcorderProfile.QUALITY_TIME_LAPSE_LOW || mCamcorderProfile.quality > CamcorderProfile.QUALITY_TIME_LAPSE_QVGA) {
                    // Audio is set only for non-time-lapse qualities. getBestCamcorderProfile
                    // picks only regular qualities, so this branch runs on that path.
                    mediarecorder.setAudioEncodingBitRate(mCamcorderProfile.audioBitRate);// 设置音频码率
                    mediarecorder.setAudioChannels(mCamcorderProfile.audioChannels);//设置声道
                    mediarecorder.setAudioSamplingRate(mCamcorderProfile.audioSampleRate);//设置采样率
                    mediarecorder.setAudioEncoder(mCamcorderProfile.audioCodec);//设置编码格式
                }
            } else {
                mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 设置录制视频文件的格式
                mediarecorder.setVideoFrameRate(30);// 设置每秒帧数
                mediarecorder.setVideoSize(WIDTH_DEF, HEIGHT_DEF);// 设置分辨率
                // 设置视频码率
                if (videoType == 1) {
                    // Fixed fallback rates used when no profile exists: about 17.5, 9.3, 3.2 or
                    // 1.3 Mbit/s by videoType, with H.264 video and 48 kHz stereo AAC audio.
                    mediarecorder.setVideoEncodingBitRate(17510000);

                } else if (videoType == 2) {
                    mediarecorder.setVideoEncodingBitRate(9270000);

                } else if (videoType == 3) {
                    mediarecorder.setVideoEncodingBitRate(3150000);

                } else {
                    mediarecorder.setVideoEncodingBitRate(1344000);

                }

                mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                mediarecorder.setAudioEncodingBitRate(128000);// 设置音频码率
                mediarecorder.setAudioChannels(2);//设置声道
                mediarecorder.setAudioSamplingRate(48000);//设置采样率,这里设置为48KHz
                mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置编码格式
            }

            mediarecorder.setOnErrorListener(this);
            mediarecorder.setOnInfoListener(this);

            // Makes the recorder fire onInfo with MAX_DURATION_REACHED at 60,000 ms.
            mediarecorder.setMaxDuration(ONE_MINUTE_TIME); //可设置最大录像时长发生onInfo回调
            KLog.e("maxDuration=" + ONE_MINUTE_TIME);

            mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());

            // Hint for the front camera, built from the sensor angle. Example: with frontOri 270,
            // rotationRecord 90 gives 270 and rotationRecord 0 gives 0.
            int frontRotation = 0;

            if (rotationRecord == 180) {
                frontRotation = 180;
            } else if (rotationRecord == 0) {
                frontRotation = 270 - frontOri;
            } else {
                frontRotation = frontOri;
            }
            KLog.e("mediarecorder setOrientationHint cameraType=" + cameraType + "  frontRotation=" + frontRotation + " rotationRecord=" + rotationRecord);
            // The back camera uses rotationRecord directly.
            mediarecorder.setOrientationHint(cameraType != Camera.CameraInfo.CAMERA_FACING_FRONT ? rotationRecord : frontRotation);
            KLog.e("mediarecorder setOrientationHint ");

            // Reset first so each recording times from its own start.
            mMediaRecorderStartTImes = 0;
            if (mMediaRecorderStartTImes <= 0) {
                mMediaRecorderStartTImes = System.currentTimeMillis();
            }

            // A new output path per recording. The cancel button deletes this file, and submit
            // compresses it.
            outString = Utils.getVideoPath();
            mediarecorder.setOutputFile(outString);
            checkSpace();
            // prepare must follow setOutputFile and precede start, or the recorder throws.
            mediarecorder.prepare();
            KLog.e("mediarecorder()  mediarecorder.prepare()");
            mediarecorder.start(); // Recording is now started
            KLog.e("mediarecorder()  mediarecorder.start()");
            // First check after 30 s, then every 30 s. The task cancels the static timer once
            // mediarecorder is null.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mediarecorder == null) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        } else {
                            checkBarrery();
                        }
                    }
                }, 30000, 30000);
            }
        } catch (Exception e) {
            // On failure the session is abandoned instead of leaving a half-configured recorder.
            e.printStackTrace();
            KLog.e("Exception 录制出错，已经结束本次录制");
            status = 0;
            releaseCamera();
            finish();

        }
        // Runs after the catch too, which starts the tick even when setup failed and finish is
        // pending.
        initViewVideoIng();
    }

    //电量情况,电量小于3%,结束录制视频
    private void checkBarrery() {
        // At 2 percent or less the activity finishes, and onDestroy stops and saves the recording.
        // This runs on the Timer's thread.
        if (getBattery() <= 2) {
            KLog.e("电量不足，即将结束本次录制");
            finish();
        }
    }

    /**
     * 获取电池当前的电量
     *
     * @return
     */
    int getBattery() {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage, 0 to 100.
        BatteryManager manager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * 输出剩余存储空间
     */
    private void checkSpace() {
        // Bytes divided by 1024 twice gives megabytes: 3,221,225,472 bytes logs 3072. It only logs
        // and never blocks recording.
        long sapceKSize = FileUtils.getAvailableExternalSize(parentString) / 1024
                / 1024;
        KLog.e("删除文件前：检测剩余空间" + sapceKSize + "M");
    }

    /**
     * Runtime errors during stop or release are swallowed, and the finally block always nulls
     * mCamera, so callers can invoke this repeatedly.
     */
    private void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();// 首先停止预览效果
                mCamera.setPreviewCallback(null);
                // 释放摄像头
                mCamera.release();
                KLog.e("release() mCamera.release()");
            }
        } catch (RuntimeException e) {
        } finally {
            mCamera = null;
        }
    }

    /**
     * Formats elapsed milliseconds as MM:SS, or HH:MM:SS from one hour up, on the timer label, and
     * logs a readable duration.
     */
    private void say(long time) {
        String str = "";
        if (time >= ONE_HOUR_TIME) {
            int hour = (int) (time / ONE_HOUR_TIME);
            long temp = time - (hour * ONE_HOUR_TIME);
            int minute = (int) (temp / ONE_MINUTE_TIME);
            temp = temp - (minute * ONE_MINUTE_TIME);
            int second = (int) (temp / 1000);
            videoTimeTv.setText(String.format("%02d:%02d:%02d", hour, minute, second));
            str += hour + "小时" + minute + "分钟";
            if (second > 0) {
                str += second + "秒";
            }
            KLog.e("摄像结束，本次摄像时长" + str);
        } else if (time >= ONE_MINUTE_TIME) {
            // Example: 75,500 ms gives minute 1, remainder 15,500, second 15, shown as 01:15.
            int minute = (int) (time / ONE_MINUTE_TIME);
            long temp = time - (minute * ONE_MINUTE_TIME);
            int second = (int) (temp / 1000);
            videoTimeTv.setText(String.format("%02d:%02d", minute, second));
            str += minute + "分钟";
            if (second > 0) {
                str += second + "秒";
            }
            KLog.e("摄像结束，本次摄像时长" + str);
        } else {
            videoTimeTv.setText(String.format("%02d:%02d", 0, (time / 1000)));
            str += (time / 1000) + "秒";
            KLog.e("摄像结束，本次摄像时长" + str);
        }

    }

    /**
     * 扫描视频文件
     *
     * @param videoPath
     */
    public void fileScan(String videoPath) {
        // Asks the media scanner, by broadcast, to index the file at this path so it shows up in
        // media apps.
        Uri data = Uri.parse("file:///" + videoPath);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
        KLog.e("扫描完成" + videoPath + ":");
        FileUtils.fileLength(videoPath);
    }

    /**
     * 获取录制用的 CamcorderProfile，MediaRecorder 未创建时返回 null
     *
     * @return CamcorderProfile
     */
    public CamcorderProfile customMediaRecorder() {
        // Returns null when the recorder has not been created; start creates it before calling.
        CamcorderProfile mProfile = null;
        if (mediarecorder != null) {
            mProfile = getBestCamcorderProfile();
        }
        return mProfile;
    }

    /**
     * 此作用在于 在此未知的手机上 根据机型动态配置拍摄录像文件大小，达到比较稳定，不卡顿。
     *
     * @return
     */
    private CamcorderProfile getBestCamcorderProfile() {
        // Uses 1080p, 720p or 480p when videoType asks for it and the device has that profile; any
        // other case uses CIF. The initial QUALITY_LOW is always overwritten.
        int quality = CamcorderProfile.QUALITY_LOW;

        if (videoType == 1 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            quality = CamcorderProfile.QUALITY_1080P;
        } else if (videoType == 2 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            quality = CamcorderProfile.QUALITY_720P;
        } else if (videoType == 3 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            quality = CamcorderProfile.QUALITY_480P;
        } else {
            quality = CamcorderProfile.QUALITY_CIF;
        }


        return CamcorderProfile.get(quality);
    }

    /**
     * Cancels the shared static timer so no battery check runs after this activity is destroyed.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
