/*
 * Shows the first registration layout and passes results on to its fragments. Activity results go
 * to every non-null fragment and, through handleResult, depth-first to all nested child fragments.
 * Permission results go only to the top-level fragments.
 */
package me.jalvator.thanks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.jalvator.thanks.R;

public class Register1Activity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Regisiter1Activity", "onActivityResult  requestCode=" + requestCode + " resultCode=" + resultCode);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns early when the manager reports no fragment list, so the loop below never sees
        // null.
        if (fragmentManager.getFragments() == null) {
            return;
        }
        List<Fragment> lists = fragmentManager.getFragments();
        if (lists == null) {
            return;
        }
        // Null entries in the fragment list are skipped rather than passed on.
        for (Fragment fragment : lists) {
            if (fragment == null) {
                continue;
            }
            handleResult(fragment, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment asks through ActivityCompat, so the answer arrives here: hand it on.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Delivers the result to this fragment, then repeats for each child fragment, covering any
     * depth. The masked code keeps only the low 16 bits, for example 0x10005 reaches the fragment
     * as 5.
     */
    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Keep only the low 16 bits of the request code before passing it to the fragment
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> lists = fragment.getChildFragmentManager().getFragments();
        if (lists == null) {
            return;
        }
        for (Fragment fragment1 : lists) {
            if (fragment1 == null) {
                continue;
            }
            handleResult(fragment1, requestCode, resultCode, data);
        }
    }

}
