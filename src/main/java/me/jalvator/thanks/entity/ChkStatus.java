package me.jalvator.thanks.entity;

/**
 * A member's status from members/status_chk. status: "0" profile missing, "1" team missing, "2"
 * registered, "9" deleted. All values are Strings, compared as text.
 */
public class ChkStatus {
    private String status;
    private String shop_id;
    private String thanks_notice_flg;
    private String valid_team_cnt;
    private String current_team_status;

    public String getStatus() {
        return status;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getThanks_notice_flg() {
        return thanks_notice_flg;
    }

    public String getValid_team_cnt() {
        return valid_team_cnt;
    }

    public String getCurrent_team_status() {
        return current_team_status;
    }
}
