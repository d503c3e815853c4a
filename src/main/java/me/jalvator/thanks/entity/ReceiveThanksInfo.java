/*
 * Mutable bean describing one thanks message: sender and target ids, stamp, message text, send and
 * read times, status, reply flag, shop and point fields, extending ImageUrlInfo. Identity rests on
 * thanks_id alone, because equals and hashCode both use only that field. Two instances with the
 * same id are therefore equal even when every other field differs, and a HashSet keeps at most one
 * of them. Times and point amounts are held as Strings, so callers parse them before doing
 * arithmetic or comparisons.
 */
package me.jalvator.thanks.entity;

public class ReceiveThanksInfo extends ImageUrlInfo {
	private String profile_img_url;
	private String thanks_id;
	private String target_id;
	private String send_time;
	private String status;
	private String read_time;
	private String member_name;
	private String thanks_msg;
	private String stamp_image_url;
	private String from_member_status;
	private String stamp_id;
	private String from_id;
	private String reply_flg;

	private String shop_id;
	/**
	 * This flag is an int and reads as 0 when never set, while the String fields read as null.
	 */
	private int receive_sp_point_flg;
	private String send_sp_point;
	private String to_member_id;

	public String getTo_member_id() {
		return to_member_id;
	}

	public void setTo_member_id(String to_member_id) {
		this.to_member_id = to_member_id;
	}

	public String getSend_sp_point() {
		return send_sp_point;
	}

	public void setSend_sp_point(String send_sp_point) {
		this.send_sp_point = send_sp_point;
	}

	public int getReceive_sp_point_flg() {
		return receive_sp_point_flg;
	}

	public void setReceive_sp_point_flg(int receive_sp_point_flg) {
		this.receive_sp_point_flg = receive_sp_point_flg;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getReply_flg() {
		return reply_flg;
	}

	public void setReply_flg(String reply_flg) {
		this.reply_flg = reply_flg;
	}

	public String getThanks_id() {
		return thanks_id;
	}

	public void setThanks_id(String thanks_id) {
		this.thanks_id = thanks_id;
	}

	public String getStamp_id() {
		return stamp_id;
	}

	public void setStamp_id(String stamp_id) {
		this.stamp_id = stamp_id;
	}

	public String getThanks_msg() {
		return thanks_msg;
	}

	public void setThanks_msg(String thanks_msg) {
		this.thanks_msg = thanks_msg;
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

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRead_time() {
		return read_time;
	}

	public void setRead_time(String read_time) {
		this.read_time = read_time;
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

	public String getFrom_member_status() {
		return from_member_status;
	}

	public void setFrom_member_status(String from_member_status) {
		this.from_member_status = from_member_status;
	}

	public String getStamp_image_url() {
		return stamp_image_url;
	}

	public void setStamp_image_url(String stamp_image_url) {
		this.stamp_image_url = stamp_image_url;
	}

	/**
	 * Equality is by thanks_id only; the getClass check means a subclass instance never equals a
	 * ReceiveThanksInfo, even with the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()) {
			return false;
		}
		ReceiveThanksInfo temp = (ReceiveThanksInfo) obj;
		// Null-safe comparison: two instances whose thanks_id are both null are equal, while one
		// null and one non-null id are not.
		if (this.thanks_id != null
			        ? !this.thanks_id.equals(temp.thanks_id) : temp.thanks_id != null) {
			return false;
		}
		return true;
	}

	/**
	 * Kept consistent with equals: the same thanks_id always gives the same hash, and a null id
	 * hashes to 0.
	 */
	@Override
	public int hashCode() {
		return thanks_id != null ? thanks_id.hashCode() : 0;
	}
}
