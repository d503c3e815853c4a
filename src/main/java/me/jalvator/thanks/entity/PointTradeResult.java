package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_trade_list: error "0" on success, msg for the user, list with one page
 * of monthly point summaries.
 */
public class PointTradeResult {
    private String error;
    private String msg;
    private PointTradeList list;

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

    public PointTradeList getList() {
        return list;
    }

    public void setList(PointTradeList list) {
        this.list = list;
    }
}
