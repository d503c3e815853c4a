/*
 * Holds one member's profile as read from the server, with its field names matching the reply's
 * JSON keys, and lets part of it outlive the request. There are only getters. Save writes thirteen
 * of the fields into ConfigInfo, and Read loads the same thirteen back, pairing each field with
 * one key. The two methods have to change together, or Read will put a value into the wrong field.
 */
package me.jalvator.thanks.entity;

import java.io.Serializable;

import me.jalvator.thanks.util.ConfigInfo;

/**
 * A member's profile from members/profile. Serializable: it travels as the "user" extra to the edit
 * form. birthday and service_start_day are "yyyy-MM-dd" or empty; the counts and days are text.
 * icon_flg: 1 new, 2 long service, 3 birthday. The notice flags are "0" when on.
 */
public class Assistant implements Serializable {
    private String member_id;
    private String member_name;
    private String profile_img_url;
    private String final_login_time;
    private String birthday;
    private String service_start_day;
    /**
     * service_days, like the two thanks counts, arrives as text and stays text in the preferences
     * too.
     */
    private String service_days;
    private String receive_thanks_cnt;
    private String send_thanks_cnt;
    private String self_introduction;
    private String interest;
    private int icon_flg;
    private int point_sp_flg;// SP日記利用権
    private int thanks_level;
    private float thanks_level_percent;
    /**
     * Only holding_sp_points is saved; holding_points, the level values and the two point statuses
     * live only in the fetched object.
     */
    private int holding_points;
    private int holding_sp_points;// SP日記保有ポイント
    private int point_status;
    private int point_exchange_status;
    /**
     * The four notice flags are not saved, so a profile filled by Read on a fresh object has them
     * null.
     */
    private String thanks_notice_flg;
    private String birthday_notice_flg;
    private String diary_notice_flg;
    private String batch_notice_flg;

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public String getFinal_login_time() {
        return final_login_time;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getService_start_day() {
        return service_start_day;
    }

    public String getService_days() {
        return service_days;
    }

    /**
     * Getters hand back fields as received, with no parsing or defaults, so a text count may be
     * null or empty.
     */
    public String getReceive_thanks_cnt() {
        return receive_thanks_cnt;
    }

    public String getSend_thanks_cnt() {
        return send_thanks_cnt;
    }

    public String getSelf_introduction() {
        return self_introduction;
    }

    public String getInterest() {
        return interest;
    }

    public int getIcon_flg() {
        return icon_flg;
    }

    public int getPoint_sp_flg() {
        return point_sp_flg;
    }

    public int getThanks_level() {
        return thanks_level;
    }

    public float getThanks_level_percent() {
        return thanks_level_percent;
    }

    public int getHolding_points() {
        return holding_points;
    }

    public int getHolding_sp_points() {
        return holding_sp_points;
    }

    public int getPoint_status() {
        return point_status;
    }

    public int getPoint_exchange_status() {
        return point_exchange_status;
    }

    public String getThanks_notice_flg() {
        return thanks_notice_flg;
    }

    public String getBirthday_notice_flg() {
        return birthday_notice_flg;
    }

    public String getDiary_notice_flg() {
        return diary_notice_flg;
    }

    public String getBatch_notice_flg() {
        return batch_notice_flg;
    }

    /**
     * Keeps the profile in the preferences, so Read can show it when members/profile can't be
     * reached. member_id goes under key_user_id: key_member_id stays the login's own.
     */
    public void Save(ConfigInfo configInfo) {
        // Each value goes under its own key; a null field is handed to putString unchanged.
        configInfo.putString(ConfigInfo.KEY_USER_ID, member_id);
        configInfo.putString(ConfigInfo.KEY_MEMBER_NAME, member_name);
        configInfo.putString(ConfigInfo.KEY_PROFILE_IMG_URL, profile_img_url);
        configInfo.putString(ConfigInfo.KEY_FINAL_LOGIN_TIME, final_login_time);
        configInfo.putString(ConfigInfo.KEY_BIRTHDAY, birthday);
        configInfo.putString(ConfigInfo.KEY_SERVICE_START_DAY, service_start_day);
        configInfo.putString(ConfigInfo.KEY_SERVICE_DAYS, service_days);
        configInfo.putString(ConfigInfo.KEY_RECEIVE_THANKS_CNT, receive_thanks_cnt);
        configInfo.putString(ConfigInfo.KEY_SEND_THANKS_CNT, send_thanks_cnt);
        // The key constant is spelled KET_SELF_INTRODUCTION here and in Read; both must name the
        // same constant or the introduction will not come back.
        configInfo.putString(ConfigInfo.KET_SELF_INTRODUCTION, self_introduction);
        configInfo.putString(ConfigInfo.KEY_INTEREST, interest);
        // The two SP diary ints go through putInt, so Read has to use getInt on the same keys.
        configInfo.putInt(ConfigInfo.KEY_POINT_SP_FLG, point_sp_flg);
        configInfo.putInt(ConfigInfo.KEY_SSPOINT, holding_sp_points);
    }

    /**
     * Fills this profile from what Save kept. Values Save does not keep stay 0 or null.
     */
    public void Read(ConfigInfo configInfo) {
        // Only the thirteen saved fields are assigned. On a fresh object the rest stay 0 or null,
        // but on one already filled from the server they keep their earlier values, so the result
        // can mix both sources.
        member_id = configInfo.getString(ConfigInfo.KEY_USER_ID);
        member_name = configInfo.getString(ConfigInfo.KEY_MEMBER_NAME);
        profile_img_url = configInfo.getString(ConfigInfo.KEY_PROFILE_IMG_URL);
        final_login_time = configInfo.getString(ConfigInfo.KEY_FINAL_LOGIN_TIME);
        birthday = configInfo.getString(ConfigInfo.KEY_BIRTHDAY);
        service_start_day = configInfo.getString(ConfigInfo.KEY_SERVICE_START_DAY);
        service_days = configInfo.getString(ConfigInfo.KEY_SERVICE_DAYS);
        receive_thanks_cnt = configInfo.getString(ConfigInfo.KEY_RECEIVE_THANKS_CNT);
        send_thanks_cnt = configInfo.getString(ConfigInfo.KEY_SEND_THANKS_CNT);
        self_introduction = configInfo.getString(ConfigInfo.KET_SELF_INTRODUCTION);
        interest = configInfo.getString(ConfigInfo.KEY_INTEREST);
        point_sp_flg = configInfo.getInt(ConfigInfo.KEY_POINT_SP_FLG);
        holding_sp_points = configInfo.getInt(ConfigInfo.KEY_SSPOINT);
    }
}
