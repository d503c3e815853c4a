/*
 * Describes one thanks tied to a diary entry: the ids involved, the stamp and message, the send
 * time, the other party and SP-related values. It extends ImageUrlInfo, so it also carries the ten
 * image URL slots and the list built by getImgUrlList, and it is Serializable through that parent.
 * Every field declared here is a plain value whose setter stores input unchanged.
 */
package me.jalvator.thanks.entity;

/**
 * Because this class inherits from ImageUrlInfo rather than holding one, the image fields sit
 * directly on this object and share its lazily built list cache.
 */
public class DiaryThanksInfo extends ImageUrlInfo{
    private String thanks_id;// ありがとうID
    private String member_name;// 会員の氏名
    private String profile_img_url;//会員のプロフ画像

    /**
     * All ids in this class are Strings, so comparing them needs equals rather than ==.
     */
    private String diary_id;
    private String target_id;
    private String from_id;// Fromid
    private String shop_id;// 店舗id
    private String stamp_id;
    private String stamp_image_url;
    private String thanks_msg;//ありがとうコメント
    /**
     * Kept as a String, unlike the int flags in sibling classes; no values are interpreted here.
     */
    private String thanks_cnt_color_flg;
    private String send_time;//送信時間

    /**
     * The to_ fields describe the other party apart from member_name and profile_img_url; nothing
     * here checks that the two differ.
     */
    private String to_member_id;//相手のmember_id
    private String to_member_name;//ありがとうを送った先の氏名
    private String to_avatar_url;// ありがとうを送った先のアバターURL
    /**
     * send_sp_point is a String while receivable_flg is an int; neither is parsed or checked in
     * this class.
     */
    private String send_sp_point; //SP日記関連
    private int receivable_flg; //SP日記関連

    public String getThanks_id() {
        return thanks_id;
    }

    public void setThanks_id(String thanks_id) {
        this.thanks_id = thanks_id;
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

    public String getDiary_id() {
        return diary_id;
    }

    public void setDiary_id(String diary_id) {
        this.diary_id = diary_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getStamp_id() {
        return stamp_id;
    }

    public void setStamp_id(String stamp_id) {
        this.stamp_id = stamp_id;
    }

    public String getStamp_image_url() {
        return stamp_image_url;
    }

    public void setStamp_image_url(String stamp_image_url) {
        this.stamp_image_url = stamp_image_url;
    }

    public String getThanks_msg() {
        return thanks_msg;
    }

    public void setThanks_msg(String thanks_msg) {
        this.thanks_msg = thanks_msg;
    }

    public String getThanks_cnt_color_flg() {
        return thanks_cnt_color_flg;
    }

    public void setThanks_cnt_color_flg(String thanks_cnt_color_flg) {
        this.thanks_cnt_color_flg = thanks_cnt_color_flg;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getTo_member_id() {
        return to_member_id;
    }

    public void setTo_member_id(String to_member_id) {
        this.to_member_id = to_member_id;
    }

    public String getTo_member_name() {
        return to_member_name;
    }

    public void setTo_member_name(String to_member_name) {
        this.to_member_name = to_member_name;
    }

    public String getTo_avatar_url() {
        return to_avatar_url;
    }

    public void setTo_avatar_url(String to_avatar_url) {
        this.to_avatar_url = to_avatar_url;
    }

    public String getSend_sp_point() {
        return send_sp_point;
    }

    public void setSend_sp_point(String send_sp_point) {
        this.send_sp_point = send_sp_point;
    }

    public int getReceivable_flg() {
        return receivable_flg;
    }

    /**
     * Stores any int as given; 0 is the value before this setter runs.
     */
    public void setReceivable_flg(int receivable_flg) {
        this.receivable_flg = receivable_flg;
    }
}
