/*
 * Pairs an error String with a MaintenanceInfo msg, each stored and returned unchanged through its
 * accessors.
 */
package me.jalvator.thanks.entity;

public class MaintenanceResult {
    private String error;
    private MaintenanceInfo msg;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public MaintenanceInfo getMsg() {
        return msg;
    }

    public void setMsg(MaintenanceInfo msg) {
        this.msg = msg;
    }
}
