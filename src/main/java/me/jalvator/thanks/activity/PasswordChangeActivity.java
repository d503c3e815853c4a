/*
 * Shows the password change screen by setting its layout on the shared fragment activity base.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;

import me.jalvator.thanks.R;

public class PasswordChangeActivity extends BaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordchange_layout);
    }
}
