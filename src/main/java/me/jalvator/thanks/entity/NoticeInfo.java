package me.jalvator.thanks.entity;

/**
 * One notice row. from_id and member_name name the member it is about; profile_img_url is a
 * relative image path; send_time is the notice's date-time text.
 */
public class NoticeInfo {
    private String from_id;
    private String member_name;
    private String profile_img_url;
    private String notice_msg;
    private String send_time;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public String getNotice_msg() {
        return notice_msg;
    }

    public void setNotice_msg(String notice_msg) {
        this.notice_msg = notice_msg;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }
}
