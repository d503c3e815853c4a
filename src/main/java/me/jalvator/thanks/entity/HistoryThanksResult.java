package me.jalvator.thanks.entity;

/**
 * Result of thanks/get_history_thanks_list: error "0" on success, msg for the user, list with one
 * page of the thanks exchanged with a member.
 */
public class HistoryThanksResult {
    private String error;
    private String msg;
    private HistoryThanksList list;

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

    public HistoryThanksList getList() {
        return list;
    }

    public void setList(HistoryThanksList list) {
        this.list = list;
    }
}
