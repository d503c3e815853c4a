/*
 * Entry screen with register and login actions that open their own activities. Pressing back here
 * exits the whole app through AppManager.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.util.ConfigInfo;
import me.jalvator.thanks.volley.VolleyRequest;

public class TopActivity extends BaseFragmentActivity{
    ConfigInfo mConfigInfo;
    VolleyRequest mVolleyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfigInfo = ThanksApplication.getConfigInfo();
        mVolleyRequest = ThanksApplication.getVolleyRequest();

        setContentView(R.layout.activity_top_layout);
    }

    /**
     * Public, with a View parameter, so it fits an android:onClick binding in the layout. The same
     * holds for login.
     */
    public void register(View view){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void login(View view){
        Intent intent = new Intent(this, LoginFragmentActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Exits the app instead of returning to a previous screen; consuming the event stops
            // the default back handling.
            AppManager.getAppManager().appExit();
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
