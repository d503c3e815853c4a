package me.jalvator.thanks.entity;

import java.util.ArrayList;

/**
 * Result of thanks/get_ranking_list: error "0" on success, msg for the user, list with the ranking
 * rows (a JSON array).
 */
public class RankingResult {
    private String error;
    private String msg;
    private ArrayList<RankingInfo> list;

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

    public ArrayList<RankingInfo> getList() {
        return list;
    }

    public void setList(ArrayList<RankingInfo> list) {
        this.list = list;
    }
}
