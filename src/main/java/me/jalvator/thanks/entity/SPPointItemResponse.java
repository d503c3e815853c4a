/*
 * Wraps a single SPPointItemResult, reached only through its setter and getter.
 */
package me.jalvator.thanks.entity;

public class SPPointItemResponse {

    private SPPointItemResult result;

    public void setResult(SPPointItemResult result) {
        this.result = result;
    }

    public SPPointItemResult getResult() {
        return result;
    }
}
