package me.jalvator.thanks.entity;

/**
 * Result of the sent thanks calls: error "0" on success, msg for the user, list with one page of
 * sent thanks.
 */
public class SendThanksResult {
    private String error;
    private String msg;
    private SendThanksList list;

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

    public SendThanksList getList() {
        return list;
    }

    public void setList(SendThanksList list) {
        this.list = list;
    }
}
