package me.jalvator.thanks.entity;

/**
 * Result of the notice list call: error "0" on success, msg for the user, list with one page of
 * notices.
 */
public class NoticeInfoResult {
    private String error;
    private String msg;
    private NoticeInfoList list;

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

    public NoticeInfoList getList() {
        return list;
    }

    public void setList(NoticeInfoList list) {
        this.list = list;
    }
}
