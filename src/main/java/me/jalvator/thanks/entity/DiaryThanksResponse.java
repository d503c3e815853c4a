/*
 * Wraps one DiaryThanksResult under the name result, which is read and replaced through its getter
 * and setter.
 */
package me.jalvator.thanks.entity;

public class DiaryThanksResponse {
    private DiaryThanksResult result;

    public DiaryThanksResult getResult() {
        return result;
    }

    public void setResult(DiaryThanksResult result) {
        this.result = result;
    }

}
