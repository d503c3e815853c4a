package me.jalvator.thanks.entity;

/**
 * Wraps one ThemeInfoResult, which is null until set.
 */
public class ThemeInfoResponse {
    private ThemeInfoResult result;

    public ThemeInfoResult getResult() {
        return result;
    }

    public void setResult(ThemeInfoResult result) {
        this.result = result;
    }
}
