/*
 * Wraps a single RankingResult, reached only through its plain getter and setter.
 */
package me.jalvator.thanks.entity;

public class RankingResponse {
	private RankingResult result;

	public RankingResult getResult() {
		return result;
	}

	public void setResult(RankingResult result) {
		this.result = result;
	}

}
