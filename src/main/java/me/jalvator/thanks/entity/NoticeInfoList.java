/*
 * Holds one page of received notices with an unread count and the total page count.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class NoticeInfoList {
    private ArrayList<NoticeInfo> receive_notice_list;
    /**
     * Set independently of receive_notice_list, so it need not match the number of unread items in
     * the list held here.
     */
    private int unread_notice_count;
    private int total_page;

    public ArrayList<NoticeInfo> getReceive_notice_list() {
        return receive_notice_list;
    }

    public void setReceive_notice_list(ArrayList<NoticeInfo> receive_notice_list) {
        this.receive_notice_list = receive_notice_list;
    }

    public int getUnread_notice_count() {
        return unread_notice_count;
    }

    public void setUnread_notice_count(int unread_notice_count) {
        this.unread_notice_count = unread_notice_count;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
