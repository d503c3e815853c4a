/*
 * Wraps one PointItemInfoResult under the name result.
 */
package me.jalvator.thanks.entity;

public class PointItemInfoResponse {
    private PointItemInfoResult result;

    public PointItemInfoResult getResult() {
        return result;
    }

    public void setResult(PointItemInfoResult result) {
        this.result = result;
    }
}
