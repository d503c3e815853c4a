package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_item_list: error "0" on success, msg for the user, list with one page
 * of exchange items.
 */
public class PointItemResult {
    private String error;
    private String msg;
    private PointItemList list;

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

    public PointItemList getList() {
        return list;
    }

    public void setList(PointItemList list) {
        this.list = list;
    }
}
