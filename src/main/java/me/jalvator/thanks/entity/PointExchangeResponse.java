/*
 * Wraps one PointExchangeResult under the name result.
 */
package me.jalvator.thanks.entity;

public class PointExchangeResponse {
    private PointExchangeResult result;

    public PointExchangeResult getResult() {
        return result;
    }

    public void setResult(PointExchangeResult result) {
        this.result = result;
    }
}
