/*
 * Wraps a single DiaryInfoListResult under the name result, with a getter, a setter and a toString
 * that prints it.
 */
package me.jalvator.thanks.entity;

public class DiaryInfoResponse {
    private DiaryInfoListResult result;

    public DiaryInfoListResult getResult() {
        return result;
    }

    public void setResult(DiaryInfoListResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DiaryInfoResponse{" +
                "result=" + result +
                '}';
    }
}
