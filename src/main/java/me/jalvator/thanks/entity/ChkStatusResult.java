package me.jalvator.thanks.entity;

import java.util.ArrayList;

/**
 * Result of members/status_chk and common/version_chk: error "0" on success, msg for the user,
 * list with the member's status (status_chk only; a JSON array).
 */
public class ChkStatusResult {
    private String error;
    private String msg;
    private ArrayList<ChkStatus> list;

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

    public ArrayList<ChkStatus> getList() {
        return list;
    }

    public void setList(ArrayList<ChkStatus> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ChkStatusResult{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                ", list=" + list +
                '}';
    }
}
