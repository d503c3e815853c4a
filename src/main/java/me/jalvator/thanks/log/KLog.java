/*
 * Static log helpers that write under the tag "thanks". Each one passes its message to the
 * matching android.util.Log level only while sIsDebug is true, and since sIsDebug is the constant
 * false, none of them output anything.
 */
package me.jalvator.thanks.log;

import android.util.Log;

public class KLog {

	private static final String TAG = "thanks";

    private static final boolean sIsDebug = false;

    public static boolean isIsDebug() {
        return sIsDebug;
    }

    public static void d(String msg){
  		if(sIsDebug){
            Log.d(TAG, msg);
          }
   	}
    
    public static void i(String msg){
        if(sIsDebug){
            Log.i(TAG, msg);
          }
    }
    
    public static void w(String msg){
        if(sIsDebug){
            Log.w(TAG, msg);
          }
    }
    
    public static void e(String msg){
        if(sIsDebug){
            Log.e(TAG, msg);
          }
    }
    
}
