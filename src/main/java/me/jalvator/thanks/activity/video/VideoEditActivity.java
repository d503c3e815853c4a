package me.jalvator.thanks.activity.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.BaseActivity;
import me.jalvator.thanks.log.KLog;

/**
 * Shows the video picked in VideoListActivity and confirms it. Confirming answers RESULT_OK with
 * the same path under "Media_path"; back answers nothing.
 */
public class VideoEditActivity extends BaseActivity {

    String mediaPath;
    VideoView mVideoView;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.btn_video_confirm: {
                    Intent intent = new Intent();
                    intent.putExtra("Media_path", mediaPath);
                    setResult(RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the content that plays it.
        mediaPath = getIntent().getStringExtra("Media_path");
        KLog.e("mediaPath=" + mediaPath);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText(R.string.logic_video_edit_title);
        return view;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_edit_layout, container, false);
        mVideoView = (VideoView) view.findViewById(R.id.vv_video_edit);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_video_confirm);
        confirmBtn.setOnClickListener(mOnClickListener);

        if (mediaPath != null) {
            MediaController mediaController = new MediaController(this);
            mVideoView.setMediaController(mediaController);
            mVideoView.setVideoPath(mediaPath);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoView.start();
                }
            });
        }
        return view;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }
}
