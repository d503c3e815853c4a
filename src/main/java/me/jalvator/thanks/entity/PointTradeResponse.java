/*
 * Wraps a single PointTradeResult, reached only through its plain getter and setter.
 */
package me.jalvator.thanks.entity;

public class PointTradeResponse {
	private PointTradeResult result;

	public PointTradeResult getResult() {
		return result;
	}

	public void setResult(PointTradeResult result) {
		this.result = result;
	}

}
