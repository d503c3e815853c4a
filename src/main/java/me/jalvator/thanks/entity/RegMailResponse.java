/*
 * Wraps a single RegMailResult; toString embeds the result's own toString, or prints null when the
 * result is unset.
 */
package me.jalvator.thanks.entity;

public class RegMailResponse {

	private RegMailResult result;

	public RegMailResult getResult() {
		return result;
	}

	public void setResult(RegMailResult result) {
		this.result = result;
	}
	@Override
	public String toString() {
		return "RegMailResponse{" +
				"result=" + result +
				'}';
	}
}
