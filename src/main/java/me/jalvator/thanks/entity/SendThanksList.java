/*
 * Holds one page of sent thanks, reusing ReceiveThanksInfo as the element type, along with the
 * total page count.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class SendThanksList {
	/**
	 * Package-private, so classes in this package can reach the list without the getter.
	 */
	ArrayList<ReceiveThanksInfo> send_thanks_list;

	//总页数
	private int total_page;

	public ArrayList<ReceiveThanksInfo> getSend_thanks_list() {
		return send_thanks_list;
	}

	public void setSend_thanks_list(ArrayList<ReceiveThanksInfo> send_thanks_list) {
		this.send_thanks_list = send_thanks_list;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}

}
