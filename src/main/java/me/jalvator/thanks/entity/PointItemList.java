/*
 * Holds one page of PointItem entries and the total page count.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class PointItemList {
    /**
     * Null until set; total_page is not derived from its size.
     */
    private ArrayList<PointItem> point_item_list;
    private int total_page;

    public ArrayList<PointItem> getPoint_item_list() {
        return point_item_list;
    }

    public void setPoint_item_list(ArrayList<PointItem> point_item_list) {
        this.point_item_list = point_item_list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
