/*
 * Gives theme callers the answer's result, which is null when the answer has none.
 */
package me.jalvator.thanks.entity;

/**
 * Wraps one ThemeInfoResult.
 */
public class ThemeInfoResponse {
    private ThemeInfoResult result;

    public ThemeInfoResult getResult() {
        return result;
    }
}
