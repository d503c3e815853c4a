/*
 * Callback that ThemeInfoReceiver runs when a theme refresh broadcast arrives.
 */
package me.jalvator.thanks.theme;

public interface ThemeInfoRefreshHandle {
	public void dataRefreshHandle();
}
