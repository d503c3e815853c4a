/*
 * Shows the sending ranking list screen by setting its layout after the base activity's setup.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;

import me.jalvator.thanks.R;

/**
 * 送信排行表画面
 */
public class RankingListActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_layout);
    }
}
