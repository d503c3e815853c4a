package me.jalvator.thanks.entity;

/**
 * Result of members/profile: error "0" on success, msg for the user, list with the member's profile.
 */
public class ProfileResult {
    private String error;
    private String msg;
    private Assistant list;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Assistant getList() {
        return list;
    }

    public void setList(Assistant list) {
        this.list = list;
    }
}
