/*
 * Holds stamp categories as a list of category names and a list of per-category stamp lists, with
 * lookups that take a category index i and a stamp index j.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class StampListInfo {
	private ArrayList<String> category_name;
	private ArrayList<ArrayList<StampInfo>> category_list;

	public ArrayList<String> getCategory_name() {
		return category_name;
	}

	public void setCategory_name(ArrayList<String> category_name) {
		this.category_name = category_name;
	}

	public ArrayList<ArrayList<StampInfo>> getCategory_list() {
		return category_list;
	}

	public void setCategory_list(ArrayList<ArrayList<StampInfo>> category_list) {
		this.category_list = category_list;
	}

	/**
	 * Returns "" only when the outer list is null or empty; otherwise i must be a valid category
	 * index and j a valid stamp index within that category, or get throws
	 * IndexOutOfBoundsException.
	 */
	public String getStampImgUrl(int i, int j) {
		if (category_list != null && category_list.size() > 0) {
			return category_list.get(i).get(j).getImage_url();
		}
		return "";
	}

	/**
	 * Uses the same guard and index rules as getStampImgUrl, but returns the stamp id instead of
	 * the image URL.
	 */
	public String getStampId(int i, int j) {
		if (category_list != null && category_list.size() > 0) {
			return category_list.get(i).get(j).getStamp_id();
		}
		return "";
	}

	@Override
	public String toString() {
		return "StampListInfo{" +
				"category_name=" + category_name +
				",category_name.size=" + category_name.size() +
				", category_list=" + category_list +
				",category_list.size=" + category_list.size() +
				'}';
	}
}
