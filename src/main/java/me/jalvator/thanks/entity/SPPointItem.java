/*
 * Mutable bean for one SP point trade entry: the member id and name, their profile image URL, the
 * traded point amount and its date-time, all kept as Strings.
 */
package me.jalvator.thanks.entity;

public class SPPointItem {

    /**
     * The fields are public as well as having getters and setters, so any class can read or change
     * them directly without the accessors.
     */
    public String member_id;
    public String member_name;
    public String profile_img_url;
    /**
     * trade_point and trade_datetime are Strings, so numeric or date handling needs parsing by the
     * caller.
     */
    public String trade_point;
    public String trade_datetime;
    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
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

    public String getTrade_point() {
        return trade_point;
    }

    public void setTrade_point(String trade_point) {
        this.trade_point = trade_point;
    }

    public String getTrade_datetime() {
        return trade_datetime;
    }

    public void setTrade_datetime(String trade_datetime) {
        this.trade_datetime = trade_datetime;
    }

    /**
     * Prints every field with member_id last; an unset field appears as 'null' inside its quotes.
     */
    @Override
    public String toString() {
        return "SPPointItem{" +
                "member_name='" + member_name + '\'' +
                ", profile_img_url='" + profile_img_url + '\'' +
                ", trade_point='" + trade_point + '\'' +
                ", trade_datetime='" + trade_datetime + '\'' +
                ", member_id='" + member_id + '\'' +
                '}';
    }
}
