package me.jalvator.thanks.entity;

/**
 * Wraps one LoginResult, which is null until set.
 */
public class LoginResponse {
    private LoginResult result;

    public LoginResult getResult() {
        return result;
    }

    public void setResult(LoginResult result) {
        this.result = result;
    }
}
