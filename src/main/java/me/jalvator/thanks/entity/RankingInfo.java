/*
 * Mutable bean holding one ranking entry: a member id, name, profile image URL and received-thanks
 * value, each stored and returned unchanged.
 */
package me.jalvator.thanks.entity;

public class RankingInfo {
	private String member_id;
	private String member_name;
	/**
	 * thanks_receives is a String, so any numeric ordering or arithmetic on it needs the caller to
	 * parse it first.
	 */
	private String thanks_receives;
	private String profile_img_url;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getThanks_receives() {
		return thanks_receives;
	}

	public void setThanks_receives(String thanks_receives) {
		this.thanks_receives = thanks_receives;
	}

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

}
