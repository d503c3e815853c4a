/*
 * Wraps one ExchangeResultResult as result.
 */
package me.jalvator.thanks.entity;

public class ExchangeResultResponse {
    /**
     * Package-private, so same-package code can bypass the accessors.
     */
    ExchangeResultResult result;

    public ExchangeResultResult getResult() {
        return result;
    }

    public void setResult(ExchangeResultResult result) {
        this.result = result;
    }
}
