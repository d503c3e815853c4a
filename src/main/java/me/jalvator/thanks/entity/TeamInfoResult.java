package me.jalvator.thanks.entity;

/**
 * Result of team/get_team_list: error "0" on success, msg for the user, list with the member's
 * teams.
 */
public class TeamInfoResult {
    private String error;
    private String msg;
    private TeamInfoList list;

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

    public TeamInfoList getList() {
        return list;
    }

    public void setList(TeamInfoList list) {
        this.list = list;
    }
}
