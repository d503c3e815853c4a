/*
 * Holds a member's ids, status and notification settings, with plain getters and setters that
 * store input unchanged.
 */
package me.jalvator.thanks.entity;

public class MemberInfo {
    /**
     * member_id and shop_id are Strings and are not checked for null or format here.
     */
    private String member_id;
    private String shop_id;
    /**
     * status is free text here; no allowed values are enforced.
     */
    private String status;
    /**
     * The three notice flags are Strings, while point_sp_flg below is an int that defaults to 0
     * until it is set.
     */
    private String thanks_notice_flg;
    private String birthday_notice_flg;
    private String diary_notice_flg;
    private int point_sp_flg;//SP日記利用権

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public int getPoint_sp_flg() {
        return point_sp_flg;
    }

    public void setPoint_sp_flg(int point_sp_flg) {
        this.point_sp_flg = point_sp_flg;
    }

    public String getThanks_notice_flg() {
        return thanks_notice_flg;
    }

    public void setThanks_notice_flg(String thanks_notice_flg) {
        this.thanks_notice_flg = thanks_notice_flg;
    }

    public String getBirthday_notice_flg() {
        return birthday_notice_flg;
    }

    public void setBirthday_notice_flg(String birthday_notice_flg) {
        this.birthday_notice_flg = birthday_notice_flg;
    }

    public String getDiary_notice_flg() {
        return diary_notice_flg;
    }

    public void setDiary_notice_flg(String diary_notice_flg) {
        this.diary_notice_flg = diary_notice_flg;
    }
}
