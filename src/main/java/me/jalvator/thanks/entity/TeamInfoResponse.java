/*
 * Wraps a single TeamInfoResult, reached only through its getter and setter.
 */
package me.jalvator.thanks.entity;

public class TeamInfoResponse {
	private TeamInfoResult result;

	public TeamInfoResult getResult() {
		return result;
	}

	public void setResult(TeamInfoResult result) {
		this.result = result;
	}

}
