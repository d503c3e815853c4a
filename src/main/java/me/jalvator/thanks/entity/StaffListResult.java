package me.jalvator.thanks.entity;

/**
 * Result of the staff list calls: error "0" on success, msg for the user, list with the staff and
 * the page count.
 */
public class StaffListResult {
    private String error;
    private String msg;
    private StaffInfoList list;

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

    public StaffInfoList getList() {
        return list;
    }

    public void setList(StaffInfoList list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "StaffListResult{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                ", list=" + list +
                '}';
    }
}
