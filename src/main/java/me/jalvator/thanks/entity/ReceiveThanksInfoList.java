/*
 * Holds one page of received thanks plus page-level counters: total pages, unread count, and a
 * received-point sum with its show flag. Nothing is computed here; every field is set and read as
 * given.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class ReceiveThanksInfoList {

	private ArrayList<ReceiveThanksInfo> receive_thanks_list;

	//总页数
	private int total_page;

	//未读Thanks件数
	private int unread_thanks_count;

	/**
	 * Both int fields default to 0 when never set, so a missing show flag reads the same as an
	 * explicit 0, and the list starts as null.
	 */
	private int receive_point_sum_show_flg;
	private int receive_point_sum;

	public ArrayList<ReceiveThanksInfo> getReceive_thanks_list() {
		return receive_thanks_list;
	}

	public void setReceive_thanks_list(ArrayList<ReceiveThanksInfo> receive_thanks_list) {
		this.receive_thanks_list = receive_thanks_list;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}

	public int getUnread_thanks_count() {
		return unread_thanks_count;
	}

	public void setUnread_thanks_count(int unread_thanks_count) {
		this.unread_thanks_count = unread_thanks_count;
	}

	public int getReceive_point_sum_show_flg() {
		return receive_point_sum_show_flg;
	}

	public void setReceive_point_sum_show_flg(int receive_point_sum_show_flg) {
		this.receive_point_sum_show_flg = receive_point_sum_show_flg;
	}

	public int getReceive_point_sum() {
		return receive_point_sum;
	}

	public void setReceive_point_sum(int receive_point_sum) {
		this.receive_point_sum = receive_point_sum;
	}
}
