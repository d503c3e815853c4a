/*
 * Plays one video named by the "Media_path" extra, and can save it to the DCIM folder when it is a
 * remote URL under the fixed storage prefix. initVideo chooses the source: a local path is used as
 * is; a remote URL whose file name already exists in DCIM plays that copy; otherwise the URL is
 * streamed. Preparation enables the play button and starts playback, while a Handler runnable
 * copies the position into the seek bar and time label every 500 ms. Saving runs DOWNLOAD on a
 * background thread that shares the volatile iscancel flag with the loading dialog. It reports
 * back by sending messages 0 or 1 to mInvalidationHandler, which match the success and failure
 * keys that invalidateSelf toasts for.
 */
package me.jalvator.thanks.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.BaseActivity;
import me.jalvator.thanks.adapter.InvalidationHandler;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.FileUtils;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.video.PlayView;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.LoadingDialog;

/**
 * 播放Activity
 */

public class VideoShowActivity extends Activity{

    LoadingDialog mLoadingDialog;
    /**
     * Volatile because the dialog's dismiss listener writes it on the UI thread while the download
     * thread reads it after each chunk.
     */
    volatile boolean iscancel = false;

    public VolleyRequest mVolleyRequest;

    InvalidationHandler mInvalidationHandler;
    String mediaPath = "";

    PlayView mvideoView;
    ImageButton playBtn;
    ImageButton clear_iBtn;
    TextView durationTv,CurrentTv;
    SeekBar seekBar;
    /**
     * Stays -1 until the first onPause saves a position; duration stays -1 until onPrepared runs.
     */
    private long playPostion = -1;
    private long duration = -1;
    Button saveBtn;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_iBtn:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.play_btn:
                    play();
                    break;
                case R.id.save_iBtn:
                    // If the permission check returns false, saving is retried from
                    // onRequestPermissionsResult once a grant arrives for the same request code.
                    if (BaseActivity.isReadStoragePermission(VideoShowActivity.this, BaseActivity.MY_PERMISSIONS_REQUEST_STORAGE_CODE)) {
                        saveIBtnHandler();
                    }
                    break;
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds because play() sets the bar's max to getDuration(), so
            // the value can be passed straight to seekTo.
            int i = seekBar.getProgress();
            mvideoView.seekTo(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        setContentView(R.layout.activity_videoshow_layout);

        mediaPath = getIntent().getStringExtra("Media_path");
        KLog.e("mediaPath=" + mediaPath);

        initView();
        mInvalidationHandler = new InvalidationHandler(this);
        initVideo();
    }

    void initVideo(){

        // Only URLs with this prefix are treated as remote; any other string is passed to
        // setVideoPath unchanged.
        if(!mediaPath.startsWith("https://videos.storage.example/")){
            mvideoView.setVideoPath(mediaPath);
        }else {
            if(isNetWorkFileExit()){
                mvideoView.setVideoPath(getFilePath());
            }else {
                mvideoView.setVideoURI(Uri.parse(mediaPath));
            }
        }

        MediaController controller = new MediaController(this);
        // The system controller stays hidden; the custom play button and seek bar drive playback
        // instead.
        controller.setVisibility(View.INVISIBLE);
        mvideoView.setMediaController(controller);
        controller.setMediaPlayer(mvideoView);
        mvideoView.requestFocus();

        // 设置播放视频的宽高
        mvideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int width = mp.getVideoWidth();
                int height = mp.getVideoHeight();
                // The video's own dimensions are handed to PlayView, and requestLayout makes the
                // next measure pass see them.
                mvideoView.setSizeH(height);
                mvideoView.setSizeW(width);
                mvideoView.requestLayout();
                duration = mp.getDuration();
                // initView leaves this button disabled, so play cannot be tapped before the player
                // is prepared.
                playBtn.setEnabled(true);
                durationTv.setText(Utils.time(mvideoView.getDuration()));
                play();
            }
        });

        mvideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds and shows the play icon; the polling runnable keeps running but updates
                // nothing while the video is stopped.
                mvideoView.seekTo(0);
                playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }
        });

        mvideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer also invoke the completion listener, which
                // rewinds the video and resets the icon.
                play();
                Toast.makeText(VideoShowActivity.this, "動画が再生できません", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the screen is already off while the activity is being created, playback is paused
        // straight away.
        if (!pm.isScreenOn()) {//锁屏暂停
            pauseVideo();
        }

    }

    /**
     * The dialog is dismissed first, which also fires its dismiss listener and sets iscancel; that
     * is harmless because the download has already ended. Key 0 shows the success toast and key 1
     * the failure toast; any other key only dismisses the dialog.
     */
    public void invalidateSelf(int key) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (key) {
            case 0:
                Utils.toast(VideoShowActivity.this, getString(R.string.video_save_suc));
                break;
            case 1:
                Utils.toast(VideoShowActivity.this, getString(R.string.video_save_fail));
                break;

        }
    }

    /**
     * True only for a prefixed URL whose file name, as extracted by FileUtils.GetFileName, already
     * exists directly under FileUtils.DCIM.
     */
    boolean isNetWorkFileExit(){

        if(mediaPath.startsWith("https://videos.storage.example/")){
            String fileName = FileUtils.GetFileName(mediaPath);
            if(FileUtils.Exists(FileUtils.DCIM + File.separator + fileName)){
                return true;
            }
        }

        return false;
    }

    /**
     * The same path serves for the existence check, the download target, the cleanup deletion and
     * the media scan, so all four must stay in step.
     */
    String getFilePath(){

        String fileName = FileUtils.GetFileName(mediaPath);

        return FileUtils.DCIM+ File.separator + fileName;

    }

    void initView() {
        mvideoView = (PlayView) findViewById(R.id.videoView);
        clear_iBtn = (ImageButton) findViewById(R.id.clear_iBtn);
        playBtn = (ImageButton) findViewById(R.id.play_btn);
        durationTv = (TextView) findViewById(R.id.play_total_tv);
        CurrentTv = (TextView) findViewById(R.id.playing_time_tv);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        playBtn.setOnClickListener(mOnClickListener);
        playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playBtn.setEnabled(false);
        clear_iBtn.setOnClickListener(mOnClickListener);
        saveBtn = (Button) findViewById(R.id.save_iBtn);
        saveBtn.setOnClickListener(mOnClickListener);

        // Saving is offered only for remote URLs, since a local path is already on the device.
        if(!mediaPath.startsWith("https://videos.storage.example/")){
            saveBtn.setEnabled(false);
        }else {
            saveBtn.setEnabled(true);
        }

    }

    void saveIBtnHandler() {

        if(!mediaPath.startsWith("https://videos.storage.example/")){
            return;
        }
        // An existing copy counts as already saved, so the success toast is shown without
        // downloading again.
        if(isNetWorkFileExit()){
            Toast.makeText(this,R.string.video_save_suc,Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset before each download, because dismissing the previous dialog left the flag true.
        iscancel = false;
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
        // Dismissing the dialog by any route sets the cancel flag, and the download loop then
        // stops and deletes its partial file.
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 取消下载
                iscancel = true;
            }
        });

        Utils.getVideoPath(FileUtils.GetFileName(mediaPath));

        // The download runs on a separate thread because Android does not allow network I/O on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DOWNLOAD();
            }
        }).start();


    }

    private void DOWNLOAD() {
        InputStream inputStream = null;
        OutputStream os = null;
        try {
            URL u = new URL(mediaPath);
            inputStream = u.openConnection().getInputStream();
            // Data is copied in 1 KB chunks, and the cancel flag is checked after each write, so
            // at most one more chunk is written before the partial file is deleted.
            byte[] buffer = new byte[1024];
            int len = 0;
            os = new FileOutputStream(getFilePath());
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                if (iscancel) {
                    os.close();
                    inputStream.close();
                    FileUtils.deleteFile(getFilePath());
                    mInvalidationHandler.sendEmptyMessage(1);
                    return;
                }
            }
            KLog.e("download-finish");
            os.close();
            inputStream.close();
            // The media scanner broadcast makes the new file visible to other apps, such as the
            // gallery.
            Uri uri = Uri.parse("file:///" + getFilePath());
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            mInvalidationHandler.sendEmptyMessage(0);

        } catch (Exception e) {
            // On any exception both streams are closed quietly, the partial file is deleted, and
            // failure key 1 is reported.
            e.printStackTrace();
            KLog.e("e.getMessage() --- " + e.getMessage());
            FileUtils.closeQuietly(os);
            FileUtils.closeQuietly(inputStream);
            FileUtils.deleteFile(getFilePath());
            mInvalidationHandler.sendEmptyMessage(1);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        AppManager.getAppManager().finishActivity();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from pause the video stays paused at its saved spot: a pause at 5000 ms of a
        // 60000 ms clip seeks to 5000. A position of -1, or one at or past the end, seeks to 1 ms
        // instead, as happens on the first resume, when both values are still -1.
        if (playPostion > 0)
            pauseVideo();

        mvideoView.seekTo((int) ((playPostion <= 0 || playPostion >= duration) ? 1 : playPostion));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling runnable must be removed here, because it reposts itself forever and would
        // otherwise outlive the activity.
        mvideoView.stopPlayback();
        handler.removeCallbacks(runnable);

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mvideoView.pause();
        // The position is read after pausing, so the value saved here is the one onResume seeks
        // back to.
        playPostion = mvideoView.getCurrentPosition();
        pauseVideo();

    }

    private void pauseVideo() {
        mvideoView.pause();
        playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
    }

    private void startVideo() {
        mvideoView.start();
        playBtn.setImageResource(R.drawable.ic_pause_black_24dp);
    }

    /**
     * Toggles playback: a playing video is paused; otherwise it is restarted, and rewound first if
     * it sits exactly at its end.
     */
    private void play() {
        if (mvideoView.isPlaying()) {
            pauseVideo();
        } else {
            if (mvideoView.getCurrentPosition() == mvideoView.getDuration())
                mvideoView.seekTo(0);
            // The seek bar's max is reset to the duration in milliseconds on each start, matching
            // the units of the progress values set by the runnable.
            seekBar.setMax(mvideoView.getDuration());
            handler.postDelayed(runnable, 0);
            startVideo();
        }
    }

    //定时器
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mvideoView.isPlaying()) {
                int position = mvideoView.getCurrentPosition();
                seekBar.setProgress(position);
                CurrentTv.setText(Utils.time(mvideoView.getCurrentPosition()));
            }
            // Reposts itself every 500 ms whether or not the video is playing, until onDestroy
            // removes it.
            handler.postDelayed(runnable, 500);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The save is retried only when the first requested permission has been granted; a denial
        // leaves nothing saved and shows no message.
        if (requestCode == BaseActivity.MY_PERMISSIONS_REQUEST_STORAGE_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveIBtnHandler();
        }
    }
}
