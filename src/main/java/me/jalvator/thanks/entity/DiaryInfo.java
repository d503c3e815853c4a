/*
 * Carries one diary as mapped from the server's JSON and gives it an identity by diary_id alone.
 * The getters only read. equals and hashCode both look at nothing but diary_id, so they agree, and
 * a refetched copy with a new thanks count still matches one already stored in a hash set or map.
 * toString prints every field this class declares.
 */
package me.jalvator.thanks.entity;

import java.util.Objects;

/**
 * One diary. Extending ImageUrlInfo makes it Serializable (it travels as the "data" extra) and
 * gives it img_url to img_url_9. media_type 1 shows the images, 2 the video (thumb_url, video_url).
 * thanks_cnt and send_sp_point are text; thanks_cnt_color_flg (the viewer's thanks colour, 0 = not
 * thanked yet) and diary_thanks_cnt_color_flg index the 9 thanks colours.
 */
public class DiaryInfo extends ImageUrlInfo {
    /**
     * The only field that equals and hashCode read; it has no setter, so a diary's hash stays
     * fixed while it sits in a hash set.
     */
    private String diary_id;
    private String member_id;
    private String member_name;
    private String profile_img_url;
    private String insert_time;
    private String diary_contents;
    private String stamp_id;
    private String stamp_image_url;
    private int media_type;// 1:画像 2:動画
    private String thumb_url;
    private String video_url;
    /**
     * Kept as text, so any arithmetic on the count needs a parse first.
     */
    private String thanks_cnt;
    private String first_thanks_name;
    private String first_thanks_avatar;
    private int thanks_cnt_color_flg;
    private int diary_thanks_cnt_color_flg;
    private String to_member_id;// 相手のmember_id
    private String to_member_name;
    private String to_avatar_url;
    private String send_sp_point;// SP日記関連
    private int receivable_flg;// SP日記関連

    public String getDiary_id() {
        return diary_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public String getDiary_contents() {
        return diary_contents;
    }

    public String getStamp_id() {
        return stamp_id;
    }

    public String getStamp_image_url() {
        return stamp_image_url;
    }

    public int getMedia_type() {
        return media_type;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getThanks_cnt() {
        return thanks_cnt;
    }

    public String getFirst_thanks_name() {
        return first_thanks_name;
    }

    public String getFirst_thanks_avatar() {
        return first_thanks_avatar;
    }

    public int getThanks_cnt_color_flg() {
        return thanks_cnt_color_flg;
    }

    public int getDiary_thanks_cnt_color_flg() {
        return diary_thanks_cnt_color_flg;
    }

    public String getTo_member_id() {
        return to_member_id;
    }

    public String getTo_member_name() {
        return to_member_name;
    }

    public String getTo_avatar_url() {
        return to_avatar_url;
    }

    public String getSend_sp_point() {
        return send_sp_point;
    }

    public int getReceivable_flg() {
        return receivable_flg;
    }

    /**
     * Diaries are equal by diary_id alone, so list contains/indexOf/remove find a diary again after
     * it was fetched anew. Two diaries with a null diary_id are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Same instance: equal at once, without reading diary_id.
        if (this == obj)
            return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // DiaryInfo even with the same diary_id, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass())
            return false;
        DiaryInfo other = (DiaryInfo) obj;
        // Objects.equals compares without throwing: "12" and "12" match, while "12" and null do
        // not.
        return Objects.equals(diary_id, other.diary_id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, so all null-id diaries, being equal to each
        // other, also share a hash; any field added to equals must be added here too.
        return Objects.hashCode(diary_id);
    }

    @Override
    public String toString() {
        // Lists only this class's fields, not img_url to img_url_9 from ImageUrlInfo. Text fields
        // are quoted, so a missing id prints as diary_id='null', while ints print bare, as
        // media_type=2.
        return "DiaryInfo{" +
                "diary_id='" + diary_id + '\'' +
                ", member_id='" + member_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", profile_img_url='" + profile_img_url + '\'' +
                ", insert_time='" + insert_time + '\'' +
                ", diary_contents='" + diary_contents + '\'' +
                ", stamp_id='" + stamp_id + '\'' +
                ", stamp_image_url='" + stamp_image_url + '\'' +
                ", media_type=" + media_type +
                ", thumb_url='" + thumb_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", thanks_cnt='" + thanks_cnt + '\'' +
                ", first_thanks_name='" + first_thanks_name + '\'' +
                ", first_thanks_avatar='" + first_thanks_avatar + '\'' +
                ", thanks_cnt_color_flg=" + thanks_cnt_color_flg +
                ", diary_thanks_cnt_color_flg=" + diary_thanks_cnt_color_flg +
                ", to_member_id='" + to_member_id + '\'' +
                ", to_member_name='" + to_member_name + '\'' +
                ", to_avatar_url='" + to_avatar_url + '\'' +
                ", send_sp_point='" + send_sp_point + '\'' +
                ", receivable_flg=" + receivable_flg +
                '}';
    }
}
