/*
 * Returns the Android release string and device model from Build.
 */
package me.jalvator.thanks.util;

import android.os.Build;

public class SystemUtil {
	/** 获得系统版本号 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 获得系统型号 */
	public static String getSystemModel() {
		return Build.MODEL;

	}
}
