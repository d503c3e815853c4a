/*
 * Wraps a single StaffListResult; toString embeds the result's own toString, or prints null when
 * the result is unset.
 */
package me.jalvator.thanks.entity;

public class StaffListResponse {
	private StaffListResult result;

	public StaffListResult getResult() {
		return result;
	}

	public void setResult(StaffListResult result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "StaffListResponse{" +
				"result=" + result +
				'}';
	}
}
