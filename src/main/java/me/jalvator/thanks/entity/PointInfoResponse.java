/*
 * Wraps one PointInfoResult under the name result.
 */
package me.jalvator.thanks.entity;

public class PointInfoResponse {
    private PointInfoResult result;

    public PointInfoResult getResult() {
        return result;
    }

    public void setResult(PointInfoResult result) {
        this.result = result;
    }

}
