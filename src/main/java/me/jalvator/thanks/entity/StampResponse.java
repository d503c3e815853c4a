/*
 * Wraps a single StampResult, reached only through its getter and setter.
 */
package me.jalvator.thanks.entity;

public class StampResponse {
	private StampResult result;

	public StampResult getResult() {
		return result;
	}

	public void setResult(StampResult result) {
		this.result = result;
	}
}
