package me.jalvator.thanks.entity;

/**
 * Result of a point exchange request: error "0" on success, msg for the user, list with the
 * exchange outcome.
 */
public class ExchangeResultResult {
    private String error;
    private String msg;
    private ExchangeResult list;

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

    public ExchangeResult getList() {
        return list;
    }

    public void setList(ExchangeResult list) {
        this.list = list;
    }
}
