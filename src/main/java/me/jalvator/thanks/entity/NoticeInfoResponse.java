/*
 * Wraps one NoticeInfoResult under the name result.
 */
package me.jalvator.thanks.entity;

public class NoticeInfoResponse {
    private NoticeInfoResult result;

    public NoticeInfoResult getResult() {
        return result;
    }

    public void setResult(NoticeInfoResult result) {
        this.result = result;
    }
}
