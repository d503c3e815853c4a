package me.jalvator.thanks.entity;

/**
 * Result of common/get_theme_info: error "0" on success, msg for the user, list with the shop's
 * theme.
 */
public class ThemeInfoResult {
    private String error;
    private String msg;
    private ThemeInfo list;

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

    public ThemeInfo getList() {
        return list;
    }

    public void setList(ThemeInfo list) {
        this.list = list;
    }
}
