package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_exchange_list: error "0" on success, msg for the user, list with one
 * page of exchanges.
 */
public class PointExchangeResult {
    private String error;
    private String msg;
    private PointExchangeList list;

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

    public PointExchangeList getList() {
        return list;
    }

    public void setList(PointExchangeList list) {
        this.list = list;
    }
}
