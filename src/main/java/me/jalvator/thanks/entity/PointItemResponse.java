/*
 * Wraps one PointItemResult under the name result.
 */
package me.jalvator.thanks.entity;

public class PointItemResponse {
    private PointItemResult result;

    public PointItemResult getResult() {
        return result;
    }

    public void setResult(PointItemResult result) {
        this.result = result;
    }
}
