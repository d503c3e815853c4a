package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_info: error "0" on success, msg for the user, list with the member's
 * points.
 */
public class PointInfoResult {
    private String error;
    private String msg;
    private PointInfo list;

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

    public PointInfo getList() {
        return list;
    }

    public void setList(PointInfo list) {
        this.list = list;
    }
}
