/*
 * Wraps a single ReceiveThanksResult, reached only through its getter and setter.
 */
package me.jalvator.thanks.entity;

public class ReceiveThanksResponse {
	ReceiveThanksResult result;

	public ReceiveThanksResult getResult() {
		return result;
	}

	public void setResult(ReceiveThanksResult result) {
		this.result = result;
	}

}
