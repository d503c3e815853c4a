/*
 * A FragmentTabHost whose touch-mode change callback is overridden with an empty body, so entering
 * or leaving touch mode triggers nothing here.
 */
package me.jalvator.thanks.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class XFragmentTabHost extends FragmentTabHost {

	public XFragmentTabHost(Context context) {
		super(context);
	}
	
	public XFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {
		// touch mode changes are ignored
	}
}
