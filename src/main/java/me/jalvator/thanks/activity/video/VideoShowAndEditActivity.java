/*
 * Plays the media path passed in the launching intent's "Media_path" extra in a PlayView, with a
 * custom play/pause button, elapsed and total time labels and a seek bar. onCreate builds the
 * views before wiring the video, because the player callbacks and the screen-off check use those
 * views. Once the player is prepared, the video is sized and started. play() toggles playback and
 * posts a Handler task that copies the current position into the seek bar and label every 500 ms.
 * onPause records the position in playPostion, and onResume seeks back to it while keeping
 * playback paused.
 */
package me.jalvator.thanks.activity.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.video.PlayView;
import me.jalvator.thanks.volley.VolleyRequest;

/**
 * 视屏播放
 */
public class VideoShowAndEditActivity extends Activity {
    String mediaPath = "";

    /**
     * The close and play buttons share this listener. Closing goes through AppManager's
     * finishActivity, the same call that back and touch-up use.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_iBtn: {
                    AppManager.getAppManager().finishActivity();
                    break;
                }

                case R.id.play_btn: {
                    play();
                    break;
                }
            }
        }
    };
    PlayView mvideoView;
    ImageButton clear_iBtn;
    ImageButton playBtn;
    TextView durationTv;
    TextView CurrentTv;
    SeekBar seekBar;
    public VolleyRequest mVolleyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        setContentView(R.layout.activity_videoshow_layout);
        mediaPath = getIntent().getStringExtra("Media_path");
        KLog.e("mediaPath=" + mediaPath);
        // initView must run first, because initVideo can call pauseVideo at once, and its
        // listeners use playBtn, durationTv and the seek bar, which would otherwise still be null.
        initView();
        initVideo();
    }

    void initVideo() {

        mvideoView.setVideoPath(mediaPath);
        MediaController mediaController = new MediaController(this);
        mvideoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(mvideoView);
        mvideoView.requestFocus();

        mvideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                mvideoView.seekTo(1);
                startVideo();

            }
        });
        // Runs when the media is ready. The video's own width and height go to PlayView before a
        // layout pass is requested, the play button disabled in initView is enabled, the total
        // time is shown and playback starts through play().
        mvideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                int width = mp.getVideoWidth();
                int height = mp.getVideoHeight();
                mvideoView.setSizeH(height);
                mvideoView.setSizeW(width);
                mvideoView.requestLayout();
                duration = mp.getDuration();
                playBtn.setEnabled(true);
                durationTv.setText(Utils.time(mvideoView.getDuration()));
                play();
            }
        });
        mvideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }

        });
        // After play() toggles the state, a short toast is shown. Returning false leaves the error
        // unhandled, so MediaPlayer goes on to call the completion listener.
        mvideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                play();
                Toast.makeText(VideoShowAndEditActivity.this, "play error", 0).show();
                return false;
            }
        });

        // If the screen is already off when the activity starts, playback is held paused and the
        // button shows the play icon.
        PowerManager manager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (!manager.isScreenOn()) {
            pauseVideo();
        }
    }

    void initView() {

        mvideoView = (PlayView) this.findViewById(R.id.videoView);

        clear_iBtn = (ImageButton) findViewById(R.id.clear_iBtn);
        playBtn = (ImageButton) findViewById(R.id.play_btn);

        durationTv = (TextView) findViewById(R.id.play_total_tv);
        CurrentTv = (TextView) findViewById(R.id.playing_time_tv);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        playBtn.setOnClickListener(mOnClickListener);
        playBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // The button stays disabled until onPrepared enables it, so play() cannot run before the
        // duration is known.
        playBtn.setEnabled(false);
        clear_iBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that lifts on an area no child view consumed closes the screen.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AppManager.getAppManager().finishActivity();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Position in ms saved by onPause. It stays -1 until the first pause, and onResume treats that
     * as no saved position.
     */
    private long playPostion = -1l;// 当前播放进度
    /**
     * Total length in ms, set in onPrepared. onResume uses it to reject a saved position at or
     * past the end.
     */
    private long duration = -1L;// 总时间
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            int progress = seekBar.getProgress();
            // The seek happens only on release and only while playing; a drag made while paused is
            // dropped. Progress is in ms because play() sets the seek bar's max to the duration.
            if (mvideoView.isPlaying()) {
                mvideoView.seekTo(progress);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {

        }
    };
    private Handler handler = new Handler();
    /**
     * Re-posts itself every 500 ms whether or not the video is playing, and only onDestroy removes
     * it. While playing, it copies the position in ms to the seek bar and the elapsed-time label.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (mvideoView.isPlaying()) {
                int position = mvideoView.getCurrentPosition();
                seekBar.setProgress(position);
                CurrentTv.setText(Utils.time(mvideoView.getCurrentPosition()));
            }
            handler.postDelayed(runnable, 500);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (playPostion > 0) {
            pauseVideo();
        }
        // Seeks to the saved position only when it lies strictly between 0 and the duration, and
        // otherwise to 1 ms. For example, playPostion 4000 with duration 10000 seeks to 4000,
        // while the initial -1 seeks to 1.
        mvideoView.seekTo((int) ((playPostion > 0 && playPostion < duration) ? playPostion : 1));

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Playback is stopped and the poll task removed, so the task no longer touches the player
        // after the activity is gone.
        mvideoView.stopPlayback();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mvideoView.pause();
        // Read after pausing, so onResume can return to the same spot.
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
     * Toggles playback. Starting from the very end, where the position equals the duration,
     * rewinds to 0 first. The seek bar's max is set to the duration so that one unit of progress
     * is one ms, and the poll task is posted at once.
     */
    private void play() {
        if (mvideoView.isPlaying()) {
            pauseVideo();
        } else {
            if (mvideoView.getCurrentPosition() == mvideoView.getDuration()) {
                mvideoView.seekTo(0);
            }
            seekBar.setMax(mvideoView.getDuration());
            handler.postDelayed(runnable, 0);
            startVideo();
        }
    }

}
