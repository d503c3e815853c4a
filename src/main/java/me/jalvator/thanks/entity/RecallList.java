/*
 * Pairs one RecallInfo with a list of ShopMemberInfo entries; since it implements Serializable,
 * serializing it succeeds only if the referenced objects are serializable too.
 */
package me.jalvator.thanks.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecallList implements Serializable{

	/**
	 * Both fields are package-private, so classes in this package can read them without the
	 * getters.
	 */
	RecallInfo recall_info;
	ArrayList<ShopMemberInfo> shop_member_info;

	public RecallInfo getRecall_info() {
		return recall_info;
	}

	public void setRecall_info(RecallInfo recall_info) {
		this.recall_info = recall_info;
	}

	public ArrayList<ShopMemberInfo> getShop_member_info() {
		return shop_member_info;
	}

	public void setShop_member_info(ArrayList<ShopMemberInfo> shop_member_info) {
		this.shop_member_info = shop_member_info;
	}

}
