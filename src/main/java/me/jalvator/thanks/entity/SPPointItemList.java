/*
 * Holds one page of SP point trade items, the total page count and a reset-point value kept as a
 * String. toString renders the list through ArrayList.toString, which in turn calls each
 * SPPointItem's toString.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class SPPointItemList {

    private ArrayList<SPPointItem> sp_point_trade_list;
    private int total_page;
    private String point_sp_reset_point;

    public ArrayList<SPPointItem> getSp_point_trade_list() {
        return sp_point_trade_list;
    }

    public void setSp_point_trade_list(ArrayList<SPPointItem> sp_point_trade_list) {
        this.sp_point_trade_list = sp_point_trade_list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public String getPoint_sp_reset_point() {
        return point_sp_reset_point;
    }

    public void setPoint_sp_reset_point(String point_sp_reset_point) {
        this.point_sp_reset_point = point_sp_reset_point;
    }

    /**
     * A null list prints as null, while a filled one prints as [item, item]; total_page shows 0
     * when never set.
     */
    @Override
    public String toString() {
        return "SPPointItemList{" +
                "sp_point_trade_list=" + sp_point_trade_list +
                ", total_page=" + total_page +
                ", point_sp_reset_point='" + point_sp_reset_point + '\'' +
                '}';
    }
}
