package me.jalvator.thanks.entity;

/**
 * Result of thanks/get_recall_info: error "0" on success, msg for the user, list with the recall
 * theme and the members to thank.
 */
public class RecallResult {
    private String error;
    private String msg;
    private RecallList list;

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

    public RecallList getList() {
        return list;
    }

    public void setList(RecallList list) {
        this.list = list;
    }
}
