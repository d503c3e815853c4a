/*
 * Wraps one HistoryThanksResult in a package-private field named result.
 */
package me.jalvator.thanks.entity;

public class HistoryThanksResponse {
    HistoryThanksResult result;

    public HistoryThanksResult getResult() {
        return result;
    }

    public void setResult(HistoryThanksResult result) {
        this.result = result;
    }
}
