/*
 * Holds one page of point trade records together with the total page count, as a mutable bean
 * whose getters and setters read and replace the two fields directly.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class PointTradeList {

    private ArrayList<PointTrade> point_trade_list;

    //总页数
    private int total_page;

    public ArrayList<PointTrade> getPoint_trade_list() {
        return point_trade_list;
    }

    public void setPoint_trade_list(ArrayList<PointTrade> point_trade_list) {
        this.point_trade_list = point_trade_list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
