/*
 * Mutable bean for one team entry: team name, active flag, member id, shop id and an unread count.
 * active_flg is a String, so compare it as text; unread_count is an int that reads 0 when never
 * set.
 */
package me.jalvator.thanks.entity;

public class TeamInfo {

	private String team_name;
	private String active_flg;
	private String member_id;
	private String shop_id;
	private int unread_count;

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getActive_flg() {
		return active_flg;
	}

	public void setActive_flg(String active_flg) {
		this.active_flg = active_flg;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public int getUnread_count() {
		return unread_count;
	}

	public void setUnread_count(int unread_count) {
		this.unread_count = unread_count;
	}

}
