/*
 * Bean for one staff member, built from an id, name, image URL and a selection flag, with icon
 * flag, days counts, insert time, birthday and service start day set afterwards through setters.
 * Equality and hashing use member_id alone, so two instances with the same id are equal even if
 * their selection state or other fields differ. toString prints every field except isSelected.
 */
package me.jalvator.thanks.entity;

import java.util.Objects;

public class StaffInfo {
	private String member_id;
	private String member_name;
	private String profile_img_url;
	private int icon_flg;
	private String service_days;
    private String sign_days;
    private String insert_time;
    private String birthday;
    private String service_start_day;

	/**
	 * Only four values are set here; icon_flg stays 0 and the remaining String fields stay null
	 * until their setters run.
	 */
	public StaffInfo(String member_id, String member_name, String profile_img_url,
			                boolean isSelected) {
		this.member_id = member_id;
		this.member_name = member_name;
		this.profile_img_url = profile_img_url;
		// Assigns the public isSelected field declared further down; its initializer to false runs
		// before this constructor body, so the argument's value is the one kept.
		this.isSelected = isSelected;
	}

    public String getSign_days() {
        return sign_days;
    }

    public void setSign_days(String sign_days) {
        this.sign_days = sign_days;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    //获得生日
    public String getBirthday() {
        return birthday;
    }

    @Override
    public String toString() {
        return "StaffInfo{" +
                "member_id='" + member_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", profile_img_url='" + profile_img_url + '\'' +
                ", icon_flg=" + icon_flg +
                ", service_days='" + service_days + '\'' +
                ", sign_days='" + sign_days + '\'' +
                ", insert_time='" + insert_time + '\'' +
                ", birthday='" + birthday + '\'' +
                ", service_start_day='" + service_start_day + '\'' +
                '}';
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getService_start_day() {
        return service_start_day;
    }

    public void setService_start_day(String service_start_day) {
        this.service_start_day = service_start_day;
    }

    public String getService_days() {
        return service_days;
    }

    public void setService_days(String service_days) {
        this.service_days = service_days;
    }

    /**
     * Public and mutable with no accessor; it takes no part in equals or hashCode, so toggling it
     * leaves an instance's hash and equality unchanged.
     */
    public boolean isSelected = false;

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

	public int getIcon_flg() {
		return icon_flg;
	}

	public void setIcon_flg(int icon_flg) {
		this.icon_flg = icon_flg;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The getClass check makes a subclass instance unequal to a StaffInfo, even with the same
		// member_id.
		if (getClass() != obj.getClass())
			return false;
		StaffInfo other = (StaffInfo) obj;
		// Objects.equals treats two null member_ids as equal.
		return Objects.equals(member_id, other.member_id);
	}

	@Override
	public int hashCode() {
		// Objects.hash wraps the id in a one-element array, so a null id hashes to 31 (31 * 1 + 0)
		// rather than 0.
		return Objects.hash(member_id);
	}

}
