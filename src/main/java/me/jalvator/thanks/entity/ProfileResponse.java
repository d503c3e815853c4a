/*
 * Wraps a single ProfileResult, reached only through its plain getter and setter.
 */
package me.jalvator.thanks.entity;

public class ProfileResponse {
	private ProfileResult result;

	public ProfileResult getResult() {
		return result;
	}

	public void setResult(ProfileResult result) {
		this.result = result;
	}

}
