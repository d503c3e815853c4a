/*
 * Broadcast receiver that registers itself on its context for ACTION_THEMEINFO as soon as it is
 * built. On each matching broadcast, such as the ones ThemeTool.getThemeInfoData sends, it calls
 * the handler's dataRefreshHandle. The owner must call unregister on the same context when done.
 */
package me.jalvator.thanks.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ThemeInfoReceiver extends BroadcastReceiver{
	public static final String ACTION_THEMEINFO = "themeinfo.refresh";
	Context mContext;
	ThemeInfoRefreshHandle themeInfoRefreshHandle;
	public ThemeInfoReceiver(Context mContext,ThemeInfoRefreshHandle themeInfoRefreshHandle){
		this.mContext=mContext;
		this.themeInfoRefreshHandle=themeInfoRefreshHandle;
		register();
	}
	public void unregister(){
		mContext.unregisterReceiver(this);
	}
	public void register(){
		mContext.registerReceiver(this,new IntentFilter(ACTION_THEMEINFO));
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(themeInfoRefreshHandle!=null){
			themeInfoRefreshHandle.dataRefreshHandle();
		}
	}

}
