/*
 * Holds the login answer's result object; getResult returns that field as is.
 */
package me.jalvator.thanks.entity;

/**
 * Wraps one LoginResult.
 */
public class LoginResponse {
    /**
     * Stays null when the answer has no result object.
     */
    private LoginResult result;

    public LoginResult getResult() {
        return result;
    }
}
