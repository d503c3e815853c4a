/*
 * Shows the diary list screen by inflating its layout after BaseFragmentActivity's shared setup.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;

import me.jalvator.thanks.R;

public class DiaryListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diarylist_layout);
    }
}
