package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_item_info: error "0" on success, msg for the user, list with the one
 * item.
 */
public class PointItemInfoResult {
    private String error;
    private String msg;
    private PointItem list;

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

    public PointItem getList() {
        return list;
    }

    public void setList(PointItem list) {
        this.list = list;
    }
}
