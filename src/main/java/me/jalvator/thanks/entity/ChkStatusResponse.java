/*
 * Outer object of the status and version check replies.
 */
package me.jalvator.thanks.entity;

/**
 * Wraps one ChkStatusResult.
 */
public class ChkStatusResponse {
    private ChkStatusResult result;

    public ChkStatusResult getResult() {
        return result;
    }
}
