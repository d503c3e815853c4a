/*
 * Shows the screen opened when adding a team needs further verification: a titled header plus one
 * button that returns home. BaseActivity builds both views through its onCreateHeader and
 * onCreateContent hooks, and they share one click listener.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;

public class AddTeamRecognizedActivity extends BaseActivity {
    Button gohomeBtn;

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent because BaseActivity.onCreate attaches it to the
        // content container.
        View contentView = inflater.inflate(R.layout.dialog_addteam_layout, null);
        gohomeBtn = (Button) contentView.findViewById(R.id.btn_gohome);
        gohomeBtn.setOnClickListener(mOnClickListener);
        return contentView;
    }
    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View headerView = inflater.inflate(R.layout.header_back_text, container, false);
        // leftBtn is assigned so that BaseActivity's theme refresh can restyle this back button.
        leftBtn = (ImageButton) headerView.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);

        TextView titleView = (TextView) headerView.findViewById(R.id.title);
        titleView.setText(R.string.mail_validation_title);

        return headerView;
    }
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.btn_gohome:
                    // Back calls finishActivity, but this button passes MainActivity.class to
                    // AppManager, which tracks every BaseActivity added in onCreate.
                    AppManager.getAppManager().finishAllActivityforInstance(MainActivity.class);
                    break;
            }
        }
    };

}
