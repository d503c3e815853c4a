package me.jalvator.thanks.entity;

/**
 * Result of point/get_sp_point_history_list: error "0" on success, msg for the user, list with one
 * page of SP point trades.
 */
public class SPPointItemResult {
    private String error;
    private String msg;
    private SPPointItemList list;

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

    public SPPointItemList getList() {
        return list;
    }

    public void setList(SPPointItemList list) {
        this.list = list;
    }
}
