package me.jalvator.thanks.widget;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.jalvator.thanks.R;

/**
 * The loading box with a bar from 0 to 100, used by the video upload (thumbnail 5 to 25, video
 * from 30 on).
 */
public class LoadingProgressDialog extends LoadingDialog {

    private TextView mPercentTv;
    private ProgressBar mProgressBar;

    public LoadingProgressDialog(Context context) {
        super(context, R.layout.dialog_loading_progress_layout);
        mPercentTv = (TextView) findViewById(R.id.progress_percent_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * progress in percent (0 to 100).
     */
    public void setProgressBar(int progress) {
        mProgressBar.setProgress(progress);
        mPercentTv.setText(progress + "%");
    }
}
