/*
 * Hosts the login screen by setting its fragment layout on top of the base fragment activity's
 * setup.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;

import me.jalvator.thanks.R;

public class LoginFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
    }
    
}
