package me.jalvator.thanks.entity;

/**
 * Result of thanks/get_thanks_stamp_list: error "0" on success, msg for the user, list with the
 * stamp categories.
 */
public class StampResult {
    private String error;
    private String msg;
    private StampListInfo list;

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

    public StampListInfo getList() {
        return list;
    }

    public void setList(StampListInfo list) {
        this.list = list;
    }
}
