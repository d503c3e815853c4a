package me.jalvator.thanks.entity;

/**
 * Result of the received thanks calls: error "0" on success, msg for the user, list with one page
 * of received thanks and the unread count.
 */
public class ReceiveThanksResult {
    private String error;
    private String msg;
    private ReceiveThanksInfoList list;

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

    public ReceiveThanksInfoList getList() {
        return list;
    }

    public void setList(ReceiveThanksInfoList list) {
        this.list = list;
    }
}
