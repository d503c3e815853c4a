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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getThanks_notice_flg() {
        return thanks_notice_flg;
    }

    public void setThanks_notice_flg(String thanks_notice_flg) {
        this.thanks_notice_flg = thanks_notice_flg;
    }

    public String getValid_team_cnt() {
        return valid_team_cnt;
    }

    public void setValid_team_cnt(String valid_team_cnt) {
        this.valid_team_cnt = valid_team_cnt;
    }

    public String getCurrent_team_status() {
        return current_team_status;
    }

    public void setCurrent_team_status(String current_team_status) {
        this.current_team_status = current_team_status;
    }

    @Override
    public String toString() {
        return "ChkStatus{" +
                "status='" + status + '\'' +
                ", shop_id='" + shop_id + '\'' +
                ", thanks_notice_flg='" + thanks_notice_flg + '\'' +
                ", valid_team_cnt='" + valid_team_cnt + '\'' +
                ", current_team_status='" + current_team_status + '\'' +
                '}';
    }
}
