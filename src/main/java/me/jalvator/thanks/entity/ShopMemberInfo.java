/*
 * Serializable bean for one shop member: id, name, profile image URL, a stamp id and stamp image
 * URL, plus a public isSended flag.
 */
package me.jalvator.thanks.entity;

import java.io.Serializable;

public class ShopMemberInfo implements Serializable{
	private String member_id;
	private String member_name;
	private String profile_img_url;
	private String stamp_id;
	private String stamp_image_url;
    /**
     * Public, with no accessor, and starts false; because it is not transient, its current value
     * is written out along with the other fields when the object is serialized.
     */
    public boolean isSended = false;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getProfile_img_url() {
		return profile_img_url;
	}

	public void setProfile_img_url(String profile_img_url) {
		this.profile_img_url = profile_img_url;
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

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
}
