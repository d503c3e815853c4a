/*
 * Wraps a single RecallResult, reached only through its getter and setter.
 */
package me.jalvator.thanks.entity;

public class RecallResponse {
	RecallResult result;

	public RecallResult getResult() {
		return result;
	}

	public void setResult(RecallResult result) {
		this.result = result;
	}

}
