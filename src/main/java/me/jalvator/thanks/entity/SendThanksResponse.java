/*
 * Wraps a single SendThanksResult, reached only through its getter and setter.
 */
package me.jalvator.thanks.entity;

public class SendThanksResponse {
	SendThanksResult result;

	public SendThanksResult getResult() {
		return result;
	}

	public void setResult(SendThanksResult result) {
		this.result = result;
	}

}
