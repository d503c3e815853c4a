package me.jalvator.thanks.entity;

import java.util.ArrayList;

/**
 * Holds the staff rows of a staff list answer and, for the paged calls, the page count.
 */
public class StaffInfoList {
    private ArrayList<StaffInfo> staff_list;
    private int total_page;

    public ArrayList<StaffInfo> getStaff_list() {
        return staff_list;
    }

    public int getTotal_page() {
        return total_page;
    }

    @Override
    public String toString() {
        return "StaffInfoList{" +
                "staff_list=" + staff_list +
                ", total_page=" + total_page +
                '}';
    }
}
