/*
 * Holds one page of PointExchange records and the total page count, both set through plain
 * accessors.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class PointExchangeList {
    /**
     * Null until setPoint_exchange_list is called.
     */
    private ArrayList<PointExchange> point_exchange_list;
    private int total_page;

    public ArrayList<PointExchange> getPoint_exchange_list() {
        return point_exchange_list;
    }

    public void setPoint_exchange_list(ArrayList<PointExchange> point_exchange_list) {
        this.point_exchange_list = point_exchange_list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
