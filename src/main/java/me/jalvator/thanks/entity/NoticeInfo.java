package me.jalvator.thanks.entity;

/**
 * One notice row. from_id and member_name name the member it is about; profile_img_url is a
 * relative image path; send_time is the notice's date-time text; diary_id names the diary a notice
 * is about, empty for others.
 */
public class NoticeInfo {
    private String from_id;
    private String member_name;
    private String profile_img_url;
    private String notice_msg;
    private String send_time;
    private String diary_id;

    public String getFrom_id() {
        return from_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public String getNotice_msg() {
        return notice_msg;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getDiary_id() {
        return diary_id;
    }
}
