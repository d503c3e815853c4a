/*
 * Sets activity_register2_layout as the content view after the base class's onCreate and adds
 * nothing else.
 */
package me.jalvator.thanks.activity;

import android.os.Bundle;

import me.jalvator.thanks.R;

public class Register2Activity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2_layout);
    }

}
