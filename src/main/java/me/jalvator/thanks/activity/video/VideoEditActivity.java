/*
 * Lets the user check a picked video before it goes back to the screen that asked for it. onCreate
 * stores the path first. The header and content builders then attach one shared listener to the
 * back button, the frame and the confirm button. Every branch of that listener reads mediaPath, so
 * the path has to be in place before any view exists.
 */
package me.jalvator.thanks.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.BaseActivity;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.video.MediaUtil;

/**
 * Shows the video picked in VideoListActivity: its first frame, which plays it in
 * VideoShowAndEditActivity when tapped, and the button that confirms it. Confirming answers
 * RESULT_OK with the same path under "Media_path"; back answers nothing.
 */
public class VideoEditActivity extends BaseActivity {

    /**
     * Null when the intent has no "Media_path" extra; then the thumbnail is asked for a null path
     * and both outgoing intents carry null.
     */
    String mediaPath;

    /**
     * Tells the three views apart by id; a click from any other id does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // finishActivity() closes whichever screen AppManager added last, so this
                    // relies on this screen being on top of its stack.
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.iv_video_edit: {
                    // This screen stays open under the player, so the user can still confirm on
                    // return.
                    Intent intent = new Intent(VideoEditActivity.this, VideoShowAndEditActivity.class);
                    intent.putExtra("Media_path", mediaPath);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_video_confirm: {
                    Intent intent = new Intent();
                    intent.putExtra("Media_path", mediaPath);
                    // The result is set before the screen is finished, so the caller's
                    // onActivityResult receives RESULT_OK together with the path.
                    setResult(RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the content that shows it.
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
        titleTv.setText(R.string.video_edit_title);
        return view;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_edit_layout, container, false);
        ImageView thumbIv = (ImageView) view.findViewById(R.id.iv_video_edit);
        // The shown frame comes from MediaUtil.getVideoThumb for the same path that both intents
        // carry.
        thumbIv.setImageBitmap(MediaUtil.getVideoThumb(mediaPath));
        thumbIv.setOnClickListener(mOnClickListener);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_video_confirm);
        confirmBtn.setOnClickListener(mOnClickListener);
        return view;
    }
}
